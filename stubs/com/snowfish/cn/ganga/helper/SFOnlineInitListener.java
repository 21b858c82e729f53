/*
 * Stand-in for the Yijie channel SDK's init listener (com.snowfish.cn.ganga.helper), written from
 * YijieChannelAPI's use: the answer to SFOnlineHelper.onCreate, type "success" or "fail".
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
    void onResponse(String type, String message);
}
