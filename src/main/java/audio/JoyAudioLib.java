/*
 * Records microphone audio at 8 kHz, 16-bit mono on a worker thread. Each PCM buffer passes
 * through VoiceProcessor.Encode and is appended to the path set by initRecord. Playback decodes a
 * whole file with VoiceProcessor.Decode and streams it to an AudioTrack on a second thread. Start
 * and stop calls meet only through static flags (isRecording, isPlaying) and reason strings, which
 * the workers read and report through the ProcessResultNotify given to init. init must run before
 * transfers or status callbacks, and initRecord or initPlay must set the file path before the
 * matching start call. Uploads and downloads turn role data into query parameters and hand the
 * request to HttpProcessor.
 */
package audio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyAudioLib {
	
	
	// log前缀
	private static String TAG = "cocos2d-x debug(java)";
	// 是否正在录音
	private static boolean isRecording = false;  
	// 是否正在放音
	private static boolean isPlaying = false;
	/**
	 * Non-null while a recording worker runs; startRecord refuses a second recording while it is
	 * set, and the worker clears it when it finishes.
	 */
	private static Thread recordThread = null; 
	/**
	 * Non-null while a playback worker runs; startPlay does nothing while it is set.
	 */
	private static Thread playThread = null;
	
	// 录音器
	private static AudioRecord mAudioRecord = null;  
	// 放音器
	private static AudioTrack audioTrack = null;
	
	// 播放的音频流类型
	private static final int mStreamType = AudioManager.STREAM_MUSIC;
	// 录放音的采样率(=8k,等同于通话,MIC输入)
	private static final int mSampleRateInHz = 8000;
	private static final int mMode = 1;
	// 录放音的位宽
	private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

	// 录音结束的原因, 默认值"",可能原因:(max=超过最大时间,stop=停止录,error=录音失败)
	private static String strRecReason = "";
	// 播放结束的原因,默认值"",可能原因:(end=播放完成,stop=停止播)
	private static String strPlayReason = "";
	
	// 时间计时器
	private static Timer mRecordTimer;
	/**
	 * Enforces the 60-second limit on one recording; stopRecord cancels both the timer and the
	 * task and nulls them, so the next recording creates fresh ones.
	 */
	private static TimerTask mRecordTimerTask;
	
	// 传送结果回调
	private static ProcessResultNotify callbackNotifier = null;
	
	// 上传、下载所需参数
	public static String strUploadUrl = "";
	/**
	 * The parameter string from HttpProcessor.makeHttpParams is appended directly to these URLs.
	 */
	public static String strDownloadUrl = "";
	public static String strGameVersion = "";
	public static String strChannel = "";
	
	// 玩家信息
	public static String strAccount = "";
	public static String strPlayerServer = "";
	public static String strCharacterName = "";
	/**
	 * Stays -1 until an upload or download call passes its argument check and stores a level.
	 */
	public static int nPlayerLevel = -1;
	
	/**
	 * Output path for the recording worker and stopRecordNew; set only through initRecord.
	 */
	private static String encodedFile="";
	/**
	 * Read whole by the playback worker; set only through initPlay.
	 */
	private static String decodedFile="";
	
	/*
	 * @brief 初始化
	 * @param callback 传送结果回调
	 * @param upUrl 上传语音URL
	 * @param downUrl 下载语音URL
	 * @param gameVer 游戏版本号
	 */
	public static void init(ProcessResultNotify callback,Activity act,String upUrl,String downUrl,String gameVer,String channelID){
		// HttpProcessor gets the same callback, so transfer results and record and play status all
		// reach one listener.
		callbackNotifier = callback;
		HttpProcessor.getInstance().init(callback, act);
		strUploadUrl = upUrl;
		strDownloadUrl = downUrl;
		strGameVersion = gameVer;
		strChannel = channelID;
	}
	
	/**
	 * @brief 初始化录音
	 */
	public static boolean initRecord(String encodedFile)
	{
		// Only stores the path and always returns true; the file itself is written later by the
		// recording worker or stopRecordNew.
		JoyAudioLib.encodedFile=encodedFile;
		return true;
	}
	
	/**
	 * @brief 初始化放音
	 * @param decodedFile 要播放的编码文件
	 */
	public static boolean initPlay(String decodedFile)
	{
		JoyAudioLib.decodedFile=decodedFile;
		return true;
	}
	
	/**
	 * @brief 开始录音,录入PCM数据,编码并保存到文件
	 */
	public static void startRecord()
	{
		if (recordThread != null)
		{
			Log.e(TAG,"Alread in recording, record request canceled!");
			return;
		}
		
		//创建一个线程,用于录音和编码
		recordThread = new Thread(new Runnable() 
		{
			public void run() {
				try
				{
					// The reason is reset so a value left from an earlier recording is not
					// reported again; isRecording must be true before the loop, or the loop would
					// exit at once.
					strRecReason = "";
					isRecording = true;
					//创建录音器
					int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz,AudioFormat.CHANNEL_IN_MONO,mAudioFormat);
	                // The recorder and the read buffer both use the platform minimum buffer size
	                // for 8 kHz 16-bit mono, so each read delivers at most minBufferSize bytes.
	                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz, AudioFormat.CHANNEL_IN_MONO,mAudioFormat,minBufferSize);
	                // A recorder that fails to initialize is released and reported as a failure,
	                // and both static handles are cleared so startRecord can be called again.
	                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED)
	                {
	                	//初始化失败
	                	mAudioRecord.release();
	                	isRecording = false;
	                	if(callbackNotifier != null) 
	                	{ 
	                		callbackNotifier.RecordStatusNotify(false, "Init recorder failed!");  
	                	} 
	                	mAudioRecord = null;
	    				recordThread = null;
	                	return;
	                }
	                //创建录音缓冲区
	                byte[] buffer = new byte[minBufferSize];
	                //开始计时
	                mRecordTimer=new Timer();
	        		// Runs on the timer thread after 60000 ms. stopRecord sets the reason to stop
	        		// and ends the loop, and then the reason is overwritten with max, so a
	        		// recording cut off by the limit reports max.
	        		mRecordTimerTask= new TimerTask()
	        		{
	        			@Override
	        			public void run() 
	        			{
	        				stopRecord();
        					strRecReason = "max";
	        			}
	        		};
	                mRecordTimer.schedule(mRecordTimerTask, 60000);
	                //开始录音
	                mAudioRecord.startRecording();
	                //创建输出文件
	                File file = new File(encodedFile);
	            	// The old file is deleted first because the stream below opens in append mode;
	            	// without the delete, a new recording would be appended to the previous one.
	            	if(file.exists())
	            	{
	            		file.delete();
	            	}
	            	FileOutputStream fos = new FileOutputStream(file,true);
		            // Runs until stopRecord clears isRecording or read returns
		            // ERROR_INVALID_OPERATION. A buffer is appended only when Encode returns
		            // data.
		            while(isRecording)
					{
		            	//获取PCM数据
		            	if(AudioRecord.ERROR_INVALID_OPERATION == mAudioRecord.read(buffer,0,minBufferSize))
		            	{
		            		//录音失败
		            		strRecReason = "error";
		            		break;
		            	}
		            	// A null result from Encode writes nothing for this buffer.
		            	byte[] frameData = VoiceProcessor.Encode(20,buffer);
		            	if (frameData != null)
		            	{
		            		//输出到文件
		            		fos.write(frameData, 0, frameData.length);
		            	}
					}
		            // The file is closed before the listener is told. The success flag is true for
		            // any normal loop exit, including a read error; the reason string (stop, max
		            // or error) tells these cases apart.
		            fos.close();
	            	mAudioRecord.stop();
	            	mAudioRecord.release();
					mAudioRecord = null;
					recordThread = null;
					isRecording = false;
					if(callbackNotifier != null) 
                	{ 
						callbackNotifier.RecordStatusNotify(true, strRecReason);
                	}
					mAudioRecord = null;
					recordThread = null;
				}
				catch(Throwable t)
				{
				    Log.e(TAG,"Record Error");
					// Any throwable, such as a file error, cancels the time limit and reports
					// failure with the reason Record error.
					strRecReason = "Record error";
					if (mRecordTimerTask != null)
					{
					    mRecordTimerTask.cancel();
					    mRecordTimerTask = null;
					}
					
					if (mRecordTimer != null)
					{
					    mRecordTimer.cancel();
					    mRecordTimer = null;
					}
					
					mAudioRecord.stop();
                	mAudioRecord.release();
					mAudioRecord = null;
					recordThread = null;
					isRecording = false;
					if(callbackNotifier != null) 
                	{ 
	            		callbackNotifier.RecordStatusNotify(false, strRecReason);  
                	}
				}
			}
		});
		recordThread.start();
	}
	
	/**
	 * @brief 开始放音
	 */
	public static void startPlay()
	{
		//创建一个线程,用于解码并播放
		if (playThread == null)
		{
			playThread = new Thread(new Runnable() 
			{
				public void run()
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);//设定当前线程优先级低于UI线程,防止线程影响UI操作
					try 
					{
						// stopPlay clears isPlaying from another thread to end playback early; in
						// that case strPlayReason is left as stop.
						isPlaying = true;
						//创建播放器
						int minBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz,AudioFormat.CHANNEL_OUT_MONO,mAudioFormat);
						//播放缓冲区大小
						int playbackSize = (minBufferSize*2/800+1)*800;
						//创建audiotrack进行播放
						audioTrack = new AudioTrack(mStreamType,
								 					mSampleRateInHz,
								 					AudioFormat.CHANNEL_OUT_MONO, 
								 					mAudioFormat, 
								 					minBufferSize,
								 					AudioTrack.MODE_STREAM);
						audioTrack.setStereoVolume(1.0f, 1.0f);//设置当前音量大小
						// This is the default reason when the loop runs to the end; stopPlay
						// replaces it with stop.
						strPlayReason = "end";
						int bytesSend = 0;
						File file = new File(decodedFile); 
						FileInputStream fin = new FileInputStream(file);  
						// The whole file goes into one array sized from its length, in a single
						// read call.
						byte[] bytes = new byte[(int) file.length()];
						fin.read(bytes, 0, (int) file.length());
						fin.close();
			            // Decoding produces the whole PCM stream at once, and the loop then
			            // streams slices of it.
			            byte[] buf = VoiceProcessor.Decode(20,1,bytes);
			            // Each write sends playbackSize bytes, which is twice the minimum buffer
			            // rounded up past the next multiple of 800. For example, a minBufferSize
			            // of 1000 gives (2000/800+1)*800 = 2400, and 400 gives (800/800+1)*800 =
			            // 1600. A decoded buffer shorter than that goes out in one write.
			            int toSend = playbackSize > buf.length?buf.length:playbackSize;
			            boolean bStart=false;
						while(isPlaying)
						{
							// For the last slice, toSend is trimmed to the remainder and the loop
							// ends after this write. With a 5000-byte buffer and 2400-byte slices,
							// the loop writes 2400 and then 2400; next 2400+4800 >= 5000, so the
							// final write is 200 bytes. An empty buffer gives toSend 0 and a
							// single zero-length write.
							if(toSend + bytesSend >= buf.length)
							{
								//最后一段数据
								isPlaying = false;
								toSend = buf.length - bytesSend;
							}
							int count = audioTrack.write(buf,bytesSend,toSend);
							// play() is called only after the first write, so the track already
							// holds data when output begins.
							if (!bStart){
								audioTrack.play();
								bStart=true;
							}
							if(AudioTrack.ERROR_INVALID_OPERATION == count)
							{
								break;
							}
							// bytesSend advances by the requested size, not by the returned count.
							bytesSend += toSend;
						}
						//加上delay时间保证播放完全
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
						playThread = null;
						if (callbackNotifier!=null){
							callbackNotifier.PlayStatusNotfiy(true,strPlayReason);
						}
					}catch(Throwable t) 
					{
						// Any failure, such as a missing file, reports error before the track is
						// released.
						if (callbackNotifier!=null){
							callbackNotifier.PlayStatusNotfiy(false,"error");
						}
						audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
						playThread = null;
						
					}
				}
			});
			playThread.start();
		}
	}
	
	/**
	 * @brief 停止录音
	 */
	public static void stopRecord()
	{
		// Only sets flags and cancels the limit timer; the recording worker sees isRecording false
		// after its current read, then closes the file and reports. The reason is set first so the
		// worker reports stop.
		strRecReason = "stop";
		isRecording = false;
		if (mRecordTimer != null)
		{
		    mRecordTimer.cancel();
		    mRecordTimer = null;
		}
		
		if (mRecordTimerTask != null)
		{
		    mRecordTimerTask.cancel();
		    mRecordTimerTask = null;
		}
	}
	
	/**
	 * @brief 停止录音
	 */
	public static void stopRecordNew(String fullPath,String strEnd,String strContent)
	{
		// Encodes the finished recording at fullPath in one pass and writes the result to
		// encodedFile, replacing any old file. The input array is one byte longer than the file,
		// so Encode sees a trailing zero byte. An empty strEnd reports success with strContent;
		// otherwise it reports failure with strEnd. An IO exception is only logged, and no status
		// is reported.
		File file = new File(fullPath); 
		try {
			FileInputStream fin = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()+1];
			fin.read(bytes);
			fin.close();
			byte[] bOut=VoiceProcessor.Encode(20,bytes);
			file = new File(encodedFile);
        	if(file.exists())
        	{
        		file.delete();
        	}
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			fos.write(bOut,0,bOut.length);
			fos.close();
			if(callbackNotifier != null) 
        	{ 
				if (strEnd.equals("")){
					callbackNotifier.RecordStatusNotify(true, strContent);
				}else{
					callbackNotifier.RecordStatusNotify(false, strEnd);
				}
        	}
		}catch(FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @brief 停止放音
	 */
	public static void stopPlay()
	{
		// The playback worker finishes its current write and skips the rest. It still waits and
		// then reports success with the reason stop.
		strPlayReason = "stop";
		isPlaying = false;
	}
	
	/**
	 * @brief 上传音频文件(http)
	 * @param strRequestID 当前请求ID
	 * @param filePath 录音文件路径
	 * @param strAccount 当前登陆账号
	 * @param strPlayerServer 当前服务器名称
	 * @param strCharacterName 当前角色名称
	 * @param nPlayerLevel 当前角色等级
	 * @return 是否可以正常投递任务, false=投递失败(参数不完整、格式不符合)
	 */
	public static boolean uploadVoiceFile(String strRequestID,String filePath,String strAccount,String strPlayerServer,String strCharacterName,int nPlayerLevel)
	{
		// 参数验证
		if ( strRequestID == null || filePath == null || strAccount == null || 
			 strPlayerServer == null || strCharacterName == null ||
			 strRequestID.length() == 0 || filePath.length() == 0 || strAccount.length() == 0 || 
			 strPlayerServer.length() == 0 || strCharacterName.length() == 0 )
		{
			// Any null or empty string argument rejects the call before any static field changes;
			// the level is not checked.
			return false;
		}
		
		JoyAudioLib.strAccount = strAccount;
		JoyAudioLib.strPlayerServer = strPlayerServer;
		JoyAudioLib.strCharacterName = strCharacterName;
		JoyAudioLib.nPlayerLevel = nPlayerLevel;
		// 格式化请求参数
		JSONObject jsonParams = new JSONObject();
		try {
			// The role fields go under the fixed keys shown, and the level is sent as a string.
			jsonParams.put("28", strAccount);
			jsonParams.put("29", strPlayerServer);
			jsonParams.put("30", strCharacterName);
			jsonParams.put("31", "" + nPlayerLevel);
		}  catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		String strRequestParams = HttpProcessor.getInstance().makeHttpParams(jsonParams);
		// 上传
		HttpProcessor.getInstance().httpPostFile(strUploadUrl+strRequestParams, filePath, strRequestID);
		return true;
	}
	
	/**
	 * @brief 下载音频文件
	 * @param strQuestID 任务id
	 * @param downFilePath 文件路径
	 * @param strVoicePath 语音id
	 * @param strAccount 当前登陆账号
	 * @param strPlayerServer 当前服务器名称
	 * @param strCharacterName 当前角色名称
	 * @param nPlayerLevel 当前角色等级
	 * @return 返回是否可以正常投递任务, false=投递失败(参数不完整、格式不符合)
	 */
	public static boolean downloadVoiceFile(String strQuestID,String downFilePath,String strVoicePath,String strAccount,String strPlayerServer,String strCharacterName,int nPlayerLevel)
	{
		// 参数验证
		if (strQuestID == null || downFilePath == null || strVoicePath == null || strAccount == null || strPlayerServer == null || strCharacterName == null 
				|| strQuestID.length() == 0 || downFilePath.length() == 0 || strVoicePath.length() == 0 || strAccount.length() == 0 || strPlayerServer.length() == 0 || strCharacterName.length() == 0)
		{
			return false;
		}
		
		JoyAudioLib.strAccount = strAccount;
		JoyAudioLib.strPlayerServer = strPlayerServer;
		JoyAudioLib.strCharacterName = strCharacterName;
		JoyAudioLib.nPlayerLevel = nPlayerLevel;
		// 格式化请求参数
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("28", strAccount);
			jsonParams.put("29", strPlayerServer);
			jsonParams.put("30", strCharacterName);
			jsonParams.put("31", "" + nPlayerLevel);
			// Download sends the same role parameters as upload, plus the voice id under its own
			// key.
			jsonParams.put("96", strVoicePath);
		}  catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		String strRequestParams = HttpProcessor.getInstance().makeHttpParams(jsonParams);
		// 下载
		HttpProcessor.getInstance().httpDownload(strDownloadUrl+strRequestParams, downFilePath, strQuestID);
		return true;
	}
}
