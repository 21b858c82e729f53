/*
 * Holds the constants shared by the user-system bridge: the status, action and pay-type enums, pay
 * result codes, log tags, and the string keys used in Bundles and JSON passed to a back end.
 * UserSystemManager sends USAction ordinals as Message.what and maps them back, and it sizes
 * pay-type arrays by kPayTypeMaxCount.
 */
package com.veltevio.jni.usersystem;

public interface UserSystemConfig {
    public enum USStatusCode {
        kStatusSuccess,
        kStatusFail,
        kStatusCancel,
        kStatusNotInit,
    }

    /**
     * Order matters: each ordinal is the Message.what that UserSystemManager posts and decodes
     * with values(), so reordering changes what a message means. kActionHasUserCenter and
     * kActionGetPayType are answered directly, not through the handler.
     */
    public enum USAction {
        kActionLogin,
        kActionLogout,

        kActionHasUserCenter,
        kActionOpenUserCenter,
        
        kActionUpdate,

        kActionGetPayType,
        kActionPurchase,
        
        kActionExtraApi,
    }

    /**
     * kPayTypeMaxCount is a count, not a pay type: its ordinal, 8, is the length of the array
     * getSupportPayType returns, and the ordinals of the others are the values stored in it.
     */
    public enum USPayType {
        kPayTypeDefault,
        kPayTypeCoco,
        kPayTypeChinaMobile,
        kPayTypeChinaTelecom,
        kPayTypeChinaUnicom,
        kPayTypeAlipayQuick,
        kPayTypeAlipayWap,
        kPayTypeUnionPay,
        kPayTypeMaxCount,
    }

    /**
     * Codes stored under KEY_PURCHASE_RESULT; getDefaultPayJson uses SUCCESS.
     */
    public static class USPayResult {
        public static int SUCCESS = 0;
        public static int FAILED = -1;
        public static int CANCELED = -2;
    }

    public static final int CHANNEL_ID_LENGTH = 6;

    /**
     * Tags used by LogD and LogE respectively.
     */
    public static final String LOGD_TAG = "GY US Debug";
    public static final String LOGE_TAG = "GY US Error";

    /**
     * Bundle key that carries the address from UserSystemManager.update to its handler.
     */
    public static final String KEY_UPDATE_ADDRESS = "updateaddress";

    /**
     * Bundle keys for the flag and the message of an extraAPI call.
     */
    public static final String KEY_EXTRAL_FLAG = "key_extral_flag";
    public static final String KEY_EXTRAL_MSG = "key_extral_msg";


    // 自定义dict key
    public static final String KEY_DEBUG_MODE = "debug";
    public static final String KEY_CUSTOM_INFO = "custominfo";
    public static final String KEY_CUSTOM_JSON = "customjson";

    // login ret dict key
    public static final String KEY_LOGIN_US_TYPE = "us_type";
    public static final String KEY_LOGIN_AUTH_CODE = "acode";
    public static final String KEY_LOGIN_TOKEN_KEY = "tokenKey";
    public static final String KEY_LOGIN_USER_NAME = "name";
    public static final String KEY_LOGIN_UID = "uid";

    // app info dict key
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_CP_ID = "cpid";
    public static final String KEY_APP_KEY = "appkey";
    public static final String KEY_SECRET_KEY = "seckey";
    public static final String KEY_APP_PARAMS = "appparams";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_TOKEN_KEY = "tokenkey";
    public static final String KEY_SERVER_ID = "serverid";
    public static final String KEY_SERVER_NAME = "servername";
    public static final String KEY_ZONE_ID = "zoneid";
    public static final String KEY_ZONE_NAME = "zonename";
    public static final String KEY_ROLE_ID = "roleid";
    public static final String KEY_ROLE_NAME = "rolename";
    public static final String KEY_ROLE_LEVEL = "rolelevel";
    public static final String KEY_UNITSERVER_ID = "unitserverid";
    public static final String KEY_NOTIFY_URL = "notifyurl";

    // role info dict key
    public static final String KEY_ROLE_INFO = "roleinfo";

    // purchase ret dict key
    public static final String KEY_PURCHASE_RESULT = "result";
    public static final String KEY_ORDER_ID = "orderid";

    // item info dict key
    public static final String KEY_ITEM_INFO = "iteminfo";
    public static final String KEY_PRODUCT_ID = "productid";
    public static final String KEY_PRODUCT_NAME = "productname";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_GOLD = "gold";
}
