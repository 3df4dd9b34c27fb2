/*
 * Lazily creates a single shared instance on the first getInstence call and returns that instance
 * on later calls.
 */
package com.lanvolin.squirrelaccountbook.manager;

public class SettingManager {
    private static SettingManager mManager;

    private SettingManager() {

    }

    public static SettingManager getInstence() {
        if (mManager == null)
            mManager = new SettingManager();
        return mManager;
    }
}
