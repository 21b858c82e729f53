/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib). The real engine loads the
 * native game and runs it on a GL surface; this plain stand-in keeps the activity, gives a GL view
 * whose events run on the main looper, and posts NATIVE_LOADER_FINISH after onCreate, as the native
 * loader does when it is done.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sActivity = null;
    private static Cocos2dxGLSurfaceView sGLView = null;

    public static Cocos2dxGLSurfaceView getGLView() {
        return sGLView;
    }

    static Cocos2dxActivity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        sGLView = new Cocos2dxGLSurfaceView();
        // a new engine instance starts with no listeners of an earlier activity
        Cocos2dxNotificationCenter.getInstance().removeAllEventListeners();
        // the native loader finishes after onCreate has registered its listeners
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Cocos2dxNotificationCenter.getInstance().postNotification("NATIVE_LOADER_FINISH");
            }
        });
    }

    /**
     * Called once native loading is done; the engine would start its renderer here.
     */
    public void realInit() {
    }
}
