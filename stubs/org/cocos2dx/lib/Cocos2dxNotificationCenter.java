/*
 * Stand-in for the engine's Cocos2dxNotificationCenter (org.cocos2dx.lib): a post invokes each
 * listener's method on its target.
 */
package org.cocos2dx.lib;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Cocos2dxNotificationCenter {
    private static Cocos2dxNotificationCenter sInstance = null;

    private final List<Object[]> mListeners = new ArrayList<Object[]>();

    public static Cocos2dxNotificationCenter getInstance() {
        if (sInstance == null) {
            sInstance = new Cocos2dxNotificationCenter();
        }
        return sInstance;
    }

    public void addEventListener(Object target, String name, Method method) {
        mListeners.add(new Object[] { target, name, method });
    }

    public void removeAllEventListeners() {
        mListeners.clear();
    }

    public void postNotification(String name) {
        for (Object[] listener : new ArrayList<Object[]>(mListeners)) {
            if (name.equals(listener[1])) {
                try {
                    ((Method) listener[2]).invoke(listener[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
