/*
 * Bridges native game code to JoyAudioLib and the speech recognizer. Static methods called from
 * native code package their arguments in a Bundle and post a message to a singleton Handler, and
 * handleMessage does the work on that handler's thread. Recording goes through the SpeechReconize
 * instance, and a completion message makes JoyAudioLib encode the recorded file. Results come back
 * through NativeNotify, which queues each native callback onto the Cocos2d-x GL thread.
 * initFromJava must run on the shared instance first, because it supplies the recognizer, the
 * activity and the notifier that later messages use.
 */
package audio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevio.jni.usersystem.ProductInfo;
import com.veltevio.utils.UtilsHelper;
import com.jalvero.hxty.libvoice.SpeechReconize;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

public class JoyAudioLibJNIWrapper extends Handler implements JoyAudioConfig {
    
    /**
     * Created lazily by sharedInstance. A Handler binds to the looper of the thread that
     * constructs it, so the first caller decides which thread runs handleMessage.
     */
    private static JoyAudioLibJNIWrapper sWrapper = null;
    static Activity sActivity = null;
    /**
     * Null until initFromJava runs; an init message handled before then passes null as the
     * callback.
     */
    static NativeNotify sNativeNotify;
    SpeechReconize reconize;
    
    public static boolean downloadVoiceFile(String questId, String savePath,String voiceId,String roleInfo)
    {
    	try {
    		// Role data arrives as one JSON string, and a parse failure is logged and returns
    		// false. Trailing newlines are stripped from the voice id before sending, so "abc\n\n"
    		// becomes "abc".
    		ProductInfo.RoleInfo roleI = ProductInfo.RoleInfo.parse(roleInfo);
    		
    		// 去掉结尾的换行符
    		while(voiceId.endsWith("\n"))
    		{
    			voiceId = voiceId.substring(0, voiceId.length()-1);
    		}
    		
    		return JoyAudioLib.downloadVoiceFile(questId, savePath, voiceId,
    				roleI.userID,
    				roleI.serverID,
    				roleI.roleName,
    				roleI.roleLevel);
    	
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
		
    	return false;
    }
    
    public static void initFromNative(String uploadUrl,String downloadUrl,String gameVer,String agentCode)
    {
        Bundle data = new Bundle();
        data.putString("upUrl", uploadUrl);
        data.putString("downUrl", downloadUrl);
        data.putString("gameVer", gameVer);
        data.putString("agentCode", agentCode);
        // The arguments are copied into a Bundle because the work runs later on the handler
        // thread; these keys must match the ones read in handleMessage.
        invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeInit, data);
    }
    
    protected static void invokeMainThreadMethod(JoyAudioNativeInterface jani, Bundle data)
    {
        JoyAudioLibJNIWrapper wrapper = sharedInstance();
        Message msg = wrapper.obtainMessage();
        // The enum ordinal travels as msg.what, and handleMessage maps it back through values(),
        // so both sides rely on the same enum order.
        msg.what = jani.ordinal();
        msg.obj = data;
        wrapper.sendMessage(msg);
    }
    
    static native void nativeDownloadStatusNotify(String taskID, int  retCode, String responseData);
    static native void nativeUploadStatusNotify(String taskID, int  retCode, String responseData);
    static native void nativePlayStatusNotify(boolean bSuccess, String  reason);
    static native void nativeRecordStatusNotify(boolean bSuccess, String  reason);
    
    public static JoyAudioLibJNIWrapper sharedInstance()
    {
        if(sWrapper == null)
        {
            sWrapper = new JoyAudioLibJNIWrapper();
        }
        return sWrapper;
    }
    
    /**
     * start play
     * @param playFile the file to play
     * @return play status
     */
    public static boolean startPlay(String playFile)
    {
    	//init player.
    	boolean result = JoyAudioLib.initPlay(playFile);
    	// Only the path is stored now; playback starts later on the handler thread.
    	if (result)
		{
	    	//Success, notify the main handler.
			invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStartPlay, null);
		}
		else
    	{
	    	//failed
    		Log.d("cocos2d-x debug","startPlay failed! " + playFile);
    	}
    	
    	return result;
    }
    
    /**
     * start record
     * @param recordFile the file to record
     * @return record status
     */
    public static boolean startRecord(String recordFile)
    {
    	// JoyAudioLib's encoded file is recordFile plus the gy suffix, while the recognizer gets
    	// recordFile itself. stopRecordNew later reads the path from reconize.getFullPath() and
    	// writes to the suffixed path.
    	boolean result = JoyAudioLib.initRecord(recordFile+"gy");
    	if (result)
		{
	    	//Success, notify the main handler.
	    	Bundle data = new Bundle();
	        data.putString("fullPath", recordFile);
			invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStartRecord, data);
		}
		else
    	{
	    	//failed
    		Log.d("cocos2d-x debug","startRecord failed! " + recordFile);
    	}
    	
        return result;
    }
    
    /**
     * stop play
     */
    public static void stopPlay()
    {
    	// Stop requests go through the same queue as starts, so they run after any earlier start
    	// message.
    	invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStopPlay, null);
    }
    
    /**
     * stop record
     */
    public static void stopRecord()
    {
    	invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStopRecord, null);
    }
    
    /**
     * @brief 上传音频文件(http)
     * @param strRequestID 当前请求ID
     * @param filePath 录音文件路径
     * @param roleInfo 玩家信息
     * @return 是否可以正常投递任务, false=投递失败(参数不完整、格式不符合)
     */
    public static boolean uploadVoiceFile(String strRequestID,String filePath,String roleInfo)
    {
    	try {
    		// Only the role string is parsed here; the argument checks happen in
    		// JoyAudioLib.uploadVoiceFile.
    		ProductInfo.RoleInfo roleI = ProductInfo.RoleInfo.parse(roleInfo);
			return JoyAudioLib.uploadVoiceFile(strRequestID, filePath,
					roleI.userID,
					roleI.serverID,
					roleI.roleName,
					roleI.roleLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // msg.obj is null for play, stop-play and stop-record messages; the init and start-record
        // messages carry a Bundle.
        JoyAudioNativeInterface jani = JoyAudioNativeInterface.values()[msg.what];
        Bundle data = (Bundle)msg.obj;
        switch (jani) {
            case kJoyAudioNativeInit:
            {
            	String upUrl = data.getString("upUrl");
            	String downUrl = data.getString("downUrl");
            	String gameVer = data.getString("gameVer");
            	String agentCode = data.getString("agentCode");
            	// The channel joins the app channel ID and the agent code with #; for example,
            	// channel ch1 and agent 42 give ch1#42.
            	String channelID = UtilsHelper.getChannelID() + "#" + agentCode;
            	JoyAudioLib.init(
            			sNativeNotify, 
            			sActivity,
            			upUrl,
            			downUrl,
            			gameVer,
            			channelID);
            }
           	break;
        case kJoyAudioNativeStartRecord:
        {
        	String fileName = data.getString("fullPath");
        	// Recording is done by the recognizer; JoyAudioLib.startRecord is not called on this
        	// path.
        	reconize.starListening(fileName);
        }
        	break;
        case kJoyAudioNativeStopRecord:
        {
        	reconize.stopListening();
        }
        	break;
        case kJoyAudioNativeStartPlay:
        {
        	JoyAudioLib.startPlay();
        }
        	break;
        case kJoyAudioNativeStopPlay:
        {
        	JoyAudioLib.stopPlay();
        }
        	break;
        // Carries the recognizer's end reason and text; stopRecordNew reports success with the
        // text when the reason is empty, and failure with the reason otherwise.
        case VOICE_RECONIZE_COMPLETE:{
        	String strEnd = data.getString("strRecReason");
        	String strContent = data.getString("content");
        	JoyAudioLib.stopRecordNew(reconize.getFullPath(),strEnd,strContent);
        }
        	break;
            	
        default:
            Log.e("JoyAudio", "unsupported method: " + jani.name());
            break;
        }
    }
    
    public JoyAudioLibJNIWrapper(){ 
    }
    
    /**
     * Must be called on the instance that receives messages; passing this gives the recognizer
     * this handler.
     */
    public void initFromJava(Activity act)
    {
        sActivity = act; 
        sNativeNotify = new NativeNotify();
        reconize = SpeechReconize.getInstance();
        reconize.initFromJave(sActivity, this);
    }
    
    /**
     * Each callback copies its arguments into final locals and queues the native call with
     * queueEvent, so native code is entered on the GL thread rather than on the recording,
     * playback or HTTP thread that reported.
     */
    public static class NativeNotify implements ProcessResultNotify
    {
		@Override
		public void HttpDownloadResult(final String questID, final int retCode,final String responseData) {
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	JoyAudioLibJNIWrapper.nativeDownloadStatusNotify(questID, retCode,responseData);
	            }
	        });
		}

		@Override
		public void HttpUploadResult(final String questID, final int retCode,final String responseData) {
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	JoyAudioLibJNIWrapper.nativeUploadStatusNotify(questID, retCode,responseData);
	            }
	        });
		}

		@Override
		public void PlayStatusNotfiy(final boolean bSuccess, final String strReason) {
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	JoyAudioLibJNIWrapper.nativePlayStatusNotify(bSuccess, strReason);
	            }
	        });
		}

		@Override
		public void RecordStatusNotify(final boolean bSuccess, final String strReason) {
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	JoyAudioLibJNIWrapper.nativeRecordStatusNotify(bSuccess, strReason);
	            }
	        });
		}
    }
}
