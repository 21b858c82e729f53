/*
 * Stand-in for the Yijie channel SDK's pay result listener (com.snowfish.cn.ganga.helper), written
 * from YijieChannelAPI's use in pay and charge.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onSuccess(String msg);

    void onFailed(String msg);

    void onOderNo(String orderNo);
}
