/*
 * Hosts the general preferences screen and sets up crash reporting and analytics logging. onCreate
 * builds a SettingsFragment, hands it to a SettingsController along with the logger and settings
 * provider, and puts it in the activity's content area. The fragment turns switch, font-size and
 * click events into presenter calls, and the presenter sets the font-size summary. Each resume
 * logs an event and records this screen as the last activity.
 */
package valvadex.ai_xenom_apps.SpeechToText.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import valvadex.ai_xenom_apps.SpeechToText.R;
import valvadex.ai_xenom_apps.SpeechToText.data.AnalyticsEventLogger;
import valvadex.ai_xenom_apps.SpeechToText.data.EventLogger;
import valvadex.ai_xenom_apps.SpeechToText.data.SettingsProvider;

import com.crashlytics.android.a.b;
import com.crashlytics.android.Crashlytics;

public class SettingsActivity extends BaseSettingsActivity {
    /**
     * Assigned in onCreate; onResume dereferences it and relies on onCreate running first.
     */
    public EventLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up before the logger is created.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics(), new b());

        logger = new AnalyticsEventLogger(this);

        enableHomeButton();

        // dependencies.
        SettingsProvider settingsProvider = new SettingsProvider(this);


        SettingsFragment settingsFragment = new SettingsFragment();
        // The controller isn't kept here. The fragment receives its presenter only through
        // setPresenter, and its listeners and onResume dereference it, so it must be set before
        // the fragment is attached and resumed.
        new SettingsController(settingsFragment, logger, settingsProvider);

        // Replacing android.R.id.content makes the fragment fill the whole window.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger.log("SettingsActivity.onResume()");
        logger.setCustomKey("last_activity", "settings");
    }

    /* ********************************************************************************************
     * Toolbar Stuff
     */
    private void enableHomeButton() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean retValue = false;

        // The toolbar's up arrow closes this screen, and returning true marks the item as handled.
        // Any other item goes to the superclass.
        if (itemId == android.R.id.home) {
            finish();
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    /* ********************************************************************************************
     * Headers and Fragments.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment class names may be started through this activity; any other name
        // is refused.
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                SettingsFragment.class.getName().equals(fragmentName);
    }

    public static class SettingsFragment extends PreferenceFragment implements SettingsContract.SettingsView {
        private SettingsContract.SettingsPresenter presenter;
        private FontSizePreference fontSizePreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            // Switch preferences deliver a Boolean, hence the cast. Returning true lets the
            // preference store the new value.
            findPreference("pref_switch_hide_button_bar").setOnPreferenceChangeListener((preference, newValue) -> {
                presenter.onHideButtonBarChanged((boolean) newValue);
                return true;
            });

            findPreference("pref_switch_auto_save_on_exit").setOnPreferenceChangeListener((preference, newValue) -> {
                presenter.onAutoSaveOnExitChanged((boolean) newValue);
                return true;
            });

            // The XML entry for this key must be a FontSizePreference. The layout set on the next
            // line is the view that onBindDialogView casts to a RadioGroup.
            fontSizePreference = (FontSizePreference) findPreference("pref_font_size_text");
            fontSizePreference.setDialogLayoutResource(R.layout.layout_font_size_picker);
            fontSizePreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // The new value is the size name string that FontSizePreference passes after the
                // dialog is confirmed.
                presenter.onFontSizeChanged((String) newValue);
                return true;
            });

            findPreference("pref_click_offline_stt").setOnPreferenceClickListener(preference -> {
                presenter.onOfflineSpeechToTextClicked();
                // Returning false leaves the preference's default click handling in place.
                return false;
            });

            findPreference("pref_click_offline_tts").setOnPreferenceClickListener(preference -> {
                presenter.onOfflineTextToSpeechClicked();
                return false;
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            // The presenter is notified on every resume, for example so it can refresh the
            // font-size summary.
            presenter.onViewResumed();
        }

        @Override
        public void setPresenter(SettingsContract.SettingsPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void setFontSizeSummary(String summary) {
            // fontSizePreference is assigned in onCreate, so this must not be called before that.
            fontSizePreference.setSummary(summary);
        }
    }
}
