/*
 * Hosts the Cocos2d-x game and bridges Android callbacks to native helpers. onCreate stores the
 * static context, starts the audio, memory, camera, language and utility helpers, sets the
 * resource directory name from manifest meta-data, and registers realInit to run on the
 * NATIVE_LOADER_FINISH event. realInit then creates the message handler and wires up push
 * notifications. Picture results arrive in onActivityResult and are posted to sHandler, which
 * shows a progress dialog. After a one-second CropThread delay the picture goes to
 * CameraManager.resizeOrCrop, and a crop result or afterResize posts MSG_CROP_CALLBACK, which
 * dismisses the dialog and calls CameraManager.capturedNotify.
 */
package com.veltevio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import audio.JoyAudioLibJNIWrapper;

import com.veltevio.jni.camera.CameraManager;
import com.veltevio.jni.notification.PushNotificationCenter;
import com.veltevio.utils.Constants;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.MemoryInfoHelper;
import com.veltevio.utils.ResourceUtils;
import com.veltevio.utils.UtilsHelper;

import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxNotificationCenter;

@SuppressLint("HandlerLeak") public class GYBaseActivity extends Cocos2dxActivity implements Constants {
    /**
     * Message.what values handled only by sHandler; they are separate from the request codes
     * matched in onActivityResult.
     */
    protected static final int MSG_PHOTO_ALBUM_CALLBACK = 1;
    protected static final int MSG_CAMERA_CALLBACK = 2;
    protected static final int MSG_CROP_CALLBACK = 3;
    protected static final int MSG_CROP_SHOULD_START = 4;

    /**
     * Assigned only in initHandler, which runs from realInit, so posting to it works only after
     * the native loader has finished.
     */
    public static Handler sHandler;

    /**
     * Uri picked from the album, kept between the album callback and MSG_CROP_SHOULD_START; it is
     * set to null for camera shots.
     */
    private static Uri sCropUri = null;
    /**
     * Created once per onCreate in initHelpers; it is shown while a CropThread waits, and
     * dismissed both when the crop starts and when it ends.
     */
    private static ProgressDialog sCropDialog = null;

    protected static Context sContext = null;

    private UtilsHelper mUtilsHelper;

    private boolean isAppForeground = true;

    /**
     * Waits a moment before asking the handler to start the crop.
     */
    public class CropThread extends Thread
    {
    	/**
    	 * Runs on its own thread so the one-second wait does not block the thread that handles
    	 * sHandler messages, which is where the crop is then started.
    	 */
    	public void run()
    	{
    		try {			
    			sleep(1000);
    			sHandler.sendEmptyMessage(MSG_CROP_SHOULD_START);    
    		} catch (InterruptedException e) 
    		{
    			e.printStackTrace();
    		}
    	}
    }


    /**
     * Both getters return the activity stored in onCreate, or null before it runs.
     */
    public static Context getContext() {
        return sContext;
    }

    public static Context getStaticContext() {
        return sContext;
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread running realInit, so every
        // case below runs there.
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PHOTO_ALBUM_CALLBACK:
                        // On failure the toast appends the result code in brackets, e.g. a
                        // cancelled pick (RESULT_CANCELED, 0) shows the message followed by (0).
                        if (msg.arg1 == RESULT_OK) {
                            // succeeded getting photo from photo album has been done.

                            sCropUri = (Uri) msg.obj;
                            
                            if (sCropUri != null)
                            {
                            	Log.e("cocos2d-x debug", "Uri info:  = " + sCropUri);
                            }
                            sCropDialog.show();
                            // do resize.
                            new CropThread().start();     
                        } else {
                            // toast on failed.
                            UtilsHelper.makeToast(LanguageHelper.getString(ResourceUtils.getStringId(GYBaseActivity.this,
                                    "gy_camera_select_failed"))+"("+msg.arg1+")" , Toast.LENGTH_LONG);
                        }
                        break;

                    case MSG_CAMERA_CALLBACK:
                        if (msg.arg1 == RESULT_OK) {
                            // succeeded taking photo with the camera.
                            // do resize.
                        	sCropUri = null;
                        	// Camera shots clear sCropUri, so resizeOrCrop is later called with
                        	// null instead of an album Uri.
                        	sCropDialog.show();
                            new CropThread().start();                            
                        } else {
                            // toast on failed.
                            UtilsHelper.makeToast(LanguageHelper.getString(ResourceUtils.getStringId(GYBaseActivity.this,
                                    "gy_camera_snap_failed"))+"("+msg.arg1+")", Toast.LENGTH_LONG);
                        }
                        break;
                    case MSG_CROP_CALLBACK:
                    {
                    	// Reached both from a REQUEST_CODE_CROP result and from afterResize; the
                    	// dialog is dismissed before the native side is told the capture is done.
                    	sCropDialog.dismiss();
                    	Log.e("cocos2d-x debug", "handling MSG_CROP_CALLBACK");
                        CameraManager.capturedNotify();
                        break;
                    }
                    case MSG_CROP_SHOULD_START:
                    {
                    	// Ends the one-second wait started by the album or camera case and hands
                    	// the saved Uri, or null for the camera, to CameraManager.
                    	sCropDialog.dismiss();                    	
                    	CameraManager.resizeOrCrop(sCropUri);
                    	break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    private void initHelpers() {
        // These helpers start in onCreate, before the native side has loaded; mUtilsHelper must
        // exist before realInit, onResume and onDestroy use it.
        JoyAudioLibJNIWrapper.sharedInstance().initFromJava(this);

        MemoryInfoHelper.initFromJava(this);
        CameraManager.initFromJava(this);

        LanguageHelper.initFromJava(this);

        mUtilsHelper = new UtilsHelper(this);
        
        // The dialog takes this activity as its context, so it is rebuilt on each onCreate.
        sCropDialog = new ProgressDialog(this);

    }

    /**
     * called when image cropped.
     */
    public void afterResize() {
        // resize finished.
        sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
    }

    /**
     * Makes the push centre the Cocos2dx push delegate and gives it this activity as its context;
     * called from realInit.
     */
    public void initPush() {
        PushNotificationCenter pushNotificationCenter = PushNotificationCenter.getInstance();
        Cocos2dxHelper.setPushDelegate(pushNotificationCenter);
        pushNotificationCenter.setContext(this);
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        // Application processes running on the device.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as being in the background.
        if (appProcesses == null)
            return false;

        // Only a process whose name equals the package name and whose importance is exactly
        // IMPORTANCE_FOREGROUND counts; a merely visible process gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("pelvero", "requestCode = " + requestCode + " | data == null? " + (data == null));
        Message message;
        switch (requestCode) {
            // Any other request code is ignored.
            case REQUEST_CODE_PHOTO_ALBUM:
                message = new Message();
                message.what = MSG_PHOTO_ALBUM_CALLBACK;
                message.arg1 = resultCode;
                // data is null when the picker returns nothing, such as on cancel, and the message
                // then carries a null Uri.
                message.obj = data == null ? null : data.getData();
                sHandler.sendMessage(message);
                break;
            case REQUEST_CODE_CAMERA:
                // The camera message carries only the result code and no Uri.
                message = new Message();
                message.what = MSG_CAMERA_CALLBACK;
                message.arg1 = resultCode;
                sHandler.sendMessage(message);
                break;
            case REQUEST_CODE_CROP:
                sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so the static getters return this activity from here on.
        sContext = this;
        this.initHelpers();

        String dirname = null;
        try {
            PackageManager pm = sContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    sContext.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the DIR_PREFIX entry from the application meta-data in the manifest.
            dirname = ai.metaData.getString("DIR_PREFIX");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing package or DIR_PREFIX key falls back to gygame; e.g. with no DIR_PREFIX and
        // package p, the directory name becomes gygame_p_res.
        if (dirname == null) {
            dirname = "gygame";
            Log.e("cocos2d-x (java)---1 ", "没找到前缀，默认用gygame");
        }
        Log.e("cocos2d-x (java)路径:  ",
                String.format("%s_%s_res", dirname, getPackageName()));
        Cocos2dxHelper.setResourceDirname(String.format("%s_%s_res", dirname,
                getPackageName()));

        try {
            // realInit is looked up by reflection and registered for NATIVE_LOADER_FINISH, so the
            // handler and push setup wait until the native loader reports completion.
            Method m = GYBaseActivity.class.getMethod("realInit");
            Cocos2dxNotificationCenter.getInstance().addEventListener(this, "NATIVE_LOADER_FINISH", m);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        
    }

    @Override
    protected void onDestroy() {
        // Lets the helper release its resources before the base class tears the activity down.
        mUtilsHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mUtilsHelper.onResume();

        // Pending notifications are stopped while the game is shown; onStop tells the push centre
        // the app has gone to the background.
        PushNotificationCenter.toStopNotification(GYBaseActivity.sContext);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushNotificationCenter.getInstance().switchToBackstage();
    }

    @Override
    public void realInit() {
        // Native utilities start before the base realInit, and the handler and push wiring only
        // after it.
        mUtilsHelper.initNative();
        super.realInit();

        this.initHandler();
        this.initPush();
    }

}
