package com.veltevio.jni.usersystem;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Hands user system results to the native side on the GL thread.
 */
public class UserSystemCallback implements UserSystemConfig {
    private static UserSystemCallback sInstance = null;

    public static UserSystemCallback getInstance() {
        if (sInstance == null) {
            sInstance = new UserSystemCallback();
        }
        return sInstance;
    }

    private static native void nativeCallback(int action, int status, String msg);

    /**
     * The native side receives the ordinals of action and status.
     */
    public void nativeCallback(final USAction action, final USStatusCode status, final String msg) {
        Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeCallback(action.ordinal(), status.ordinal(), msg);
            }
        });
    }
}
