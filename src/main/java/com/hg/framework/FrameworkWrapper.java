/*
 * Keeps the game's Activity in a static field, set by GameActivity.onCreate, and builds helpers on
 * it. The helpers read settings with defaults from a module's string map, keep an installation ID
 * in the Activity's private preferences, and check the current thread. Modules reach the Activity
 * through getActivity, so it must be set before any of them is made.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Holds the game's Activity and the helpers that every module uses: reading settings, the
 * installation identifier and thread information.
 */
public class FrameworkWrapper
{

    private static final String PREFERENCES_NAME = "com.hg.framework";
    private static final String PREFERENCES_KEY_INSTALLATION_ID = "installation.id";

    private static Activity sActivity;

    /**
     * Called by the game's Activity when it is created, before any module is made.
     */
    public static void setActivity(Activity activity)
    {
        sActivity = activity;
    }

    public static Activity getActivity()
    {
        return sActivity;
    }

    public static String getStringProperty(String key, HashMap<String, String> data, String defaultValue)
    {
        // A missing key and a key mapped to null both give defaultValue; data itself must not be
        // null.
        String value = data.get(key);
        return value != null ? value : defaultValue;
    }

    public static boolean getBooleanProperty(String key, HashMap<String, String> data, boolean defaultValue)
    {
        String value = getStringProperty(key, data, null);
        // parseBoolean is true only for "true" in any letter case, so "yes" or "1" gives false,
        // not the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * Made on first use and kept in the app's preferences, so it stays the same for the
     * installation.
     */
    public static String getUniqueInstallationID()
    {
        // Reads sActivity, so calling this before setActivity throws a NullPointerException.
        SharedPreferences preferences = sActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String identifier = preferences.getString(PREFERENCES_KEY_INSTALLATION_ID, null);
        if(identifier == null)
        {
            identifier = UUID.randomUUID().toString();
            preferences.edit().putString(PREFERENCES_KEY_INSTALLATION_ID, identifier).commit();
        }
        return identifier;
    }

    public static String getThreadInfo()
    {
        return Thread.currentThread().getName() + "/" + Thread.currentThread().getId();
    }

    public static boolean isRunningOnMainThread()
    {
        // A thread without a Looper gets null from myLooper and so counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
