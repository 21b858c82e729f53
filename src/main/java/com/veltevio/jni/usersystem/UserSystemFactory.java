/*
 * Builds the user-system back end by loading the named class and calling its no-argument
 * constructor; any failure, including a class that is not a UserSystemBase, is printed and yields
 * null.
 */
package com.veltevio.jni.usersystem;

public class UserSystemFactory implements UserSystemConfig {
    public static final String USERSYSTEM_IMPLEMENT_CLASS_NAME = "com.pelvero.usersystem.UserSystem";

    public static UserSystemBase create() {
        UserSystemBase instance = null;

        try {
            instance = (UserSystemBase) Class.forName(USERSYSTEM_IMPLEMENT_CLASS_NAME).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;

    }

}
