package com.veltevio.jni.usersystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data the game passes as JSON text.
 */
public class ProductInfo {
    /**
     * The player's role, as the voice calls receive it.
     */
    public static class RoleInfo {
        public String userID;
        public String serverID;
        public String roleName;
        public int roleLevel;

        /**
         * Throws when the text is not a JSON object or lacks one of the four keys.
         */
        public static RoleInfo parse(String json) throws JSONException {
            JSONObject obj = new JSONObject(json);
            RoleInfo info = new RoleInfo();
            info.userID = obj.getString(UserSystemConfig.KEY_USER_ID);
            info.serverID = obj.getString(UserSystemConfig.KEY_SERVER_ID);
            info.roleName = obj.getString(UserSystemConfig.KEY_ROLE_NAME);
            info.roleLevel = obj.getInt(UserSystemConfig.KEY_ROLE_LEVEL);
            return info;
        }
    }
}
