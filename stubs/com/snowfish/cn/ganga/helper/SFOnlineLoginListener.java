/*
 * Stand-in for the Yijie channel SDK's login listener (com.snowfish.cn.ganga.helper), written from
 * YijieChannelAPI, which implements it.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
    void onLoginSuccess(SFOnlineUser user, Object customParam);

    void onLoginFailed(String reason, Object customParam);

    void onLogout(Object customParam);
}
