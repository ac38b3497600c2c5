/*
 * Forwards log lines and string or boolean custom keys straight to the static Crashlytics calls.
 * The constructor ignores its Context, so instances hold no state and any number can share the
 * same report.
 */
package valvadex.ai_xenom_apps.SpeechToText.data;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Event logger that hands every event to Crashlytics.
 */
public class AnalyticsEventLogger implements EventLogger {

    public AnalyticsEventLogger(Context context) {
    }

    @Override
    public void log(String message) {
        Crashlytics.log(message);
    }

    @Override
    public void setCustomKey(String key, String value) {
        Crashlytics.setString(key, value);
    }

    @Override
    public void setCustomKey(String key, boolean value) {
        Crashlytics.setBool(key, value);
    }
}
