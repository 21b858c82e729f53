/*
 * Stand-in for the Yijie channel SDK's exit listener (com.snowfish.cn.ganga.helper), written from
 * YijieChannelAPI's use in exit.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
    void onSDKExit(boolean isExit);

    void onNoExiterProvide();
}
