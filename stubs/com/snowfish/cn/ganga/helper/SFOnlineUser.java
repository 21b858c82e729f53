/*
 * Stand-in for the Yijie channel SDK's signed-in user (com.snowfish.cn.ganga.helper), written from
 * the getters YijieChannelAPI reads. A test builds the user that SFOnlineHelper.login signs in.
 */
package com.snowfish.cn.ganga.helper;

public class SFOnlineUser {
    private final String mChannelId;
    private final String mProductCode;
    private final String mChannelUserId;
    private final String mUserName;
    private final String mToken;

    public SFOnlineUser(String channelId, String productCode, String channelUserId, String userName, String token) {
        mChannelId = channelId;
        mProductCode = productCode;
        mChannelUserId = channelUserId;
        mUserName = userName;
        mToken = token;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getChannelUserId() {
        return mChannelUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getToken() {
        return mToken;
    }
}
