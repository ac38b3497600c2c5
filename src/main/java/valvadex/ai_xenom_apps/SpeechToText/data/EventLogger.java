package valvadex.ai_xenom_apps.SpeechToText.data;

/**
 * Records what the user does: log lines and custom keys.
 */
public interface EventLogger {
    void log(String message);

    /**
     * Tests expect each key to appear in the Crashlytics log as key=value, e.g.
     * last_fragment=speech_to_text.
     */
    void setCustomKey(String key, String value);

    void setCustomKey(String key, boolean value);
}
