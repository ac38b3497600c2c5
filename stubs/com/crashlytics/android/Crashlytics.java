/*
 * Stand-in for the Crashlytics kit; the reporting service is not rebuilt here. What the app
 * logs through it (log lines, string and boolean keys) is written to logcat under the tag
 * "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    /**
     * Written to logcat only; Crashlytics keeps these for crash reports instead.
     */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, key + "=" + value);
    }
}
