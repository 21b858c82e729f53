package prj.chameleon.channelapi;

import android.app.Activity;

import com.ijunhai.sdk.common.util.Log;

import org.json.JSONObject;

public class SingleSDKChannelAPI {

    /**
     * Base of an adapter for one channel SDK. ChannelInterface creates it by name, hands it the
     * channel config and calls initCfg before init.
     */
    public static abstract class SingleSDK {
        /**
         * Values of the channel config that the adapter reads in initCfg.
         */
        public static class Config {
            public String rate;
            public String productName;
        }

        protected Config config = new Config();
        protected UserInfo userInfo = null;
        protected IAccountActionListener accountActionListener = null;
        protected String mChannelId = "";
        JSONObject mConfigJson = null;

        public JSONObject getConfigJson() {
            return mConfigJson;
        }

        public void initCfg() {
            mChannelId = mConfigJson.optString("CHANNEL_ID");
        }

        public abstract void init(Activity activity, boolean isLandscape, IDispatcherCb cb);

        public void onCreate(Activity activity) {
        }

        /**
         * Keeps the account listener for the changes the channel reports later.
         */
        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener lis) {
            accountActionListener = lis;
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public boolean isSupportSwitchAccount() {
            return false;
        }

        /**
         * Without a switch of its own the channel answers as a failed switch.
         */
        public void switchAccount(Activity activity, IDispatcherCb cb) {
            cb.onFinished(4, null);
        }

        public abstract void charge(Activity activity, String productName, String productPrice, String uid,
                                    String productExternalID, String productCount, String productID, int payDialogStyle,
                                    int payScreenOrientation, boolean mDebug, String payCode, IDispatcherCb cb);

        public abstract void buy(Activity activity, String orderId, String roleId,
                                 String roleName, String serverId, String productName,
                                 String productId, String productDesc, int productCount,
                                 int payMoney, String notifyURL,
                                 IDispatcherCb cb);

        public void uploadUserData(Activity activity, JSONObject userData) {
        }

        /**
         * The game server's answer to the login; a single SDK needs nothing more from it.
         */
        public void onLoginRsp(String loginRsp) {
            Log.d("onLoginRsp: " + loginRsp);
        }

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void onPause(Activity activity) {
        }

        public void onResume(Activity activity, IDispatcherCb cb) {
        }

        public void onStop(Activity activity) {
        }

        public void onRestart(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }
    }
}
