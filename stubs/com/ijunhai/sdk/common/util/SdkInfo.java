/*
 * Stand-in for the Junhai SDK's info holder (com.ijunhai.sdk.common.util), written from
 * UploadTempData's call: the game id is the GAME_ID entry of the channel config that
 * ChannelInterface read.
 */
package com.ijunhai.sdk.common.util;

import prj.chameleon.channelapi.ChannelInterface;

public class SdkInfo {
    private static SdkInfo sInstance = null;

    public static SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public String getGameId() {
        return ChannelInterface.getConfigJson().optString("GAME_ID");
    }
}
