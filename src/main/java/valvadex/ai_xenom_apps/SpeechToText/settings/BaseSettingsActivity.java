package valvadex.ai_xenom_apps.SpeechToText.settings;

import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;

/**
 * PreferenceActivity that offers its action bar in the support library's form.
 */
public abstract class BaseSettingsActivity extends PreferenceActivity {

    public ActionBar getSupportActionBar() {
        // Null when the window has no action bar; otherwise a new wrapper on each call.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
