/*
 * A singleton over the app's default SharedPreferences with typed get and set helpers. Every
 * setter commits right away, so the value is written before the call returns. Getters fall back to
 * null, false or the default that is passed in. String sets are copied both on the way in and on
 * the way out, so a caller never holds the set that the preferences own.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's default preferences. view/LockPatternUtils keeps "lock_pwd" there too, which
 * SqliteHelper.clearSp removes through this class.
 */
public class SharePreferenceHelp {

    /**
     * Created on the first getInstance and shared from then on; later calls ignore their context.
     */
    private static SharePreferenceHelp instance;
    private final SharedPreferences mPreferences;

    /**
     * The application context is kept so the singleton holds on to no Activity.
     */
    private SharePreferenceHelp(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * synchronized so two threads calling first at the same time cannot create two instances.
     */
    public static synchronized SharePreferenceHelp getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceHelp(context);
        }
        return instance;
    }

    public String getStringValue(String key) {
        // null when the key is missing.
        return mPreferences.getString(key, null);
    }

    public void setStringValue(String key, String value) {
        // commit writes synchronously and its success flag is dropped.
        mPreferences.edit().putString(key, value).commit();
    }

    public boolean getBooleanValue(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public int getIntValue(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public long getLongValue(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setLongValue(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    /**
     * Returns a copy that the caller may change (AppUploadTaskManager adds to it).
     */
    public Set<String> getStringSetValue(String key) {
        // SharedPreferences must not have its returned set changed, so the caller gets a copy; a
        // missing key gives an empty set.
        return new HashSet<String>(mPreferences.getStringSet(key, new HashSet<String>()));
    }

    public void setStringSetValue(String key, Set<String> value) {
        // Stores a copy so later changes to the caller's set do not alter what is saved.
        mPreferences.edit().putStringSet(key, new HashSet<String>(value)).commit();
    }

    /**
     * Same as remove.
     */
    public void delectValue(String key) {
        remove(key);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
