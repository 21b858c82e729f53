/*
 * Stand-in for the cocos2d-x GL view (org.cocos2dx.lib). There is no renderer: queueEvent runs the
 * event on the main looper, where the GL thread would run it.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void queueEvent(Runnable r) {
        mHandler.post(r);
    }
}
