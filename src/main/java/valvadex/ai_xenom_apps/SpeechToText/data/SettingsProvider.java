/*
 * Reads and writes the user's settings in the app's default SharedPreferences, the same store the
 * settings screen's preferences write to, so a switch flipped there is what the getters return.
 * Each getter supplies its own default for a key that was never written. Each setter commits
 * synchronously before returning.
 */
package valvadex.ai_xenom_apps.SpeechToText.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the default shared preferences, where the settings screen's switches persist
 * under their own keys.
 */
public class SettingsProvider implements Settings {
    /**
     * These key strings must match the keys the settings screen stores under; renaming one here
     * makes that setting read as its default.
     */
    private static final String KEY_HIDE_BUTTON_BAR = "pref_switch_hide_button_bar";
    private static final String KEY_AUTO_SAVE_ON_EXIT = "pref_switch_auto_save_on_exit";
    private static final String KEY_FONT_SIZE_INDEX = "pref_font_size_index";
    private static final String KEY_FONT_SIZE_NAME = "pref_font_size_name";

    private final SharedPreferences preferences;

    public SettingsProvider(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isHideButtonBar() {
        return preferences.getBoolean(KEY_HIDE_BUTTON_BAR, false);
    }

    @Override
    public boolean isAutoSaveOnExit() {
        return preferences.getBoolean(KEY_AUTO_SAVE_ON_EXIT, false);
    }

    @Override
    public int getFontSizeIndex() {
        // Index 2 is returned until a font size index is first stored.
        return preferences.getInt(KEY_FONT_SIZE_INDEX, 2);
    }

    @Override
    public void setFontSizeIndex(int index) {
        preferences.edit().putInt(KEY_FONT_SIZE_INDEX, index).commit();
    }

    @Override
    public String getFontSizeName() {
        return preferences.getString(KEY_FONT_SIZE_NAME, "Default");
    }

    @Override
    public void setFontSizeName(String name) {
        preferences.edit().putString(KEY_FONT_SIZE_NAME, name).commit();
    }
}
