/*
 * Contract through which UserSystemManager drives one channel's user system: it hands over the
 * activity and debug flag, starts the SDK, then runs login, logout, user center, purchases, pay
 * types and flag-numbered extra calls.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;

/**
 * What a channel user system offers to UserSystemManager.
 */
public interface UserSystemInterface {
    public void gameEnd();

    public Activity getActivity();

    public void setActivity(Activity activity);

    public void setDebugMode(boolean debug);

    public void update(String updateAddress);

    public void extraAPI(int flag, String message);

    public void initSDK();

    public UserSystemConfig.USPayType[] getSupportPayType();

    public void login();

    public void logout();

    public boolean hasUserCenter();

    public void openUserCenter();

    public void purchase(String productInfo, int price);
}
