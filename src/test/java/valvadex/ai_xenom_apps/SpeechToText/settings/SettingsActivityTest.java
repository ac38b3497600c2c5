/*
 * Robolectric tests drive SettingsActivity through its preference list as a user would, tapping
 * rows by position, then check what reaches SettingsProvider, the preference summaries, Host's log
 * and the started intents. Each test calls start() first, which builds a fresh activity and
 * fetches the preference fragment it placed in android.R.id.content. The activity field keeps the
 * latest instance for later assertions. Positions 0 to 4 are, in order, the two switches, font
 * size, offline speech to text and offline text to speech.
 */
package valvadex.ai_xenom_apps.SpeechToText.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import valvadex.ai_xenom_apps.SpeechToText.Host;
import valvadex.ai_xenom_apps.SpeechToText.R;
import valvadex.ai_xenom_apps.SpeechToText.data.SettingsProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Set only by start(), so any test reading it must call start() first; a second start()
     * replaces it.
     */
    private SettingsActivity activity;

    private PreferenceFragment start() {
        // setupActivity runs the lifecycle through resume, which is why the onResume log line is
        // already present in the first test.
        activity = Robolectric.setupActivity(SettingsActivity.class);
        // The cast holds only if the activity puts a PreferenceFragment in the content container.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference at this position of the screen's list, as a user does. */
    private void tap(PreferenceFragment screen, int position) {
        ((ListView) screen.getView().findViewById(android.R.id.list)).performItemClick(null, position, position);
    }

    @Test
    public void openShowsThePreferencesUnderAnUpArrowThatFinishes() {
        PreferenceFragment screen = start();
        // Five preferences means the tap positions 0 to 4 used below cover the whole screen.
        assertEquals(5, screen.getPreferenceScreen().getPreferenceCount());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(Host.logged().contains("SettingsActivity.onResume()"));
        assertTrue(Host.logged().contains("last_activity=settings"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesAreStoredForMainActivityAndLogged() {
        PreferenceFragment screen = start();
        // Each tap toggles its switch; one tap reads true, so both switches start off in a fresh
        // test.
        tap(screen, 0);
        tap(screen, 1);
        assertTrue(new SettingsProvider(activity).isHideButtonBar());
        assertTrue(new SettingsProvider(activity).isAutoSaveOnExit());
        assertTrue(Host.logged().contains("setting_switch_hide_button_bar=true"));
        assertTrue(Host.logged().contains("setting_switch_auto_save_on_exit=true"));

        // A second tap turns the switch back off, and the last log entry shows that each change is
        // logged as it happens.
        tap(screen, 0);
        assertFalse(new SettingsProvider(activity).isHideButtonBar());
        assertEquals("setting_switch_hide_button_bar=false", Host.logged().get(Host.logged().size() - 1));
    }

    private AlertDialog openFontSize(PreferenceFragment screen) {
        tap(screen, 2);
        // Returns the most recently shown dialog, which is the one this tap opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void fontSizeIsChosenInItsDialogAndShownAsTheSummary() {
        PreferenceFragment screen = start();
        AlertDialog dialog = openFontSize(screen);
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_button_default)).isChecked());
        dialog.findViewById(R.id.radio_button_large).performClick();
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Choosing "Large" is stored as index 3, and its name is stored with it.
        assertEquals(3, new SettingsProvider(activity).getFontSizeIndex());
        assertEquals("Large", new SettingsProvider(activity).getFontSizeName());
        assertEquals("Large", screen.findPreference("pref_font_size_text").getSummary());

        // A new activity reads the saved choice back, so the summary and the checked radio button
        // both show Large.
        screen = start();
        assertEquals("Large", screen.findPreference("pref_font_size_text").getSummary());
        dialog = openFontSize(screen);
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_button_large)).isChecked());
        dialog.findViewById(R.id.radio_button_huge).performClick();
        // The negative button drops the Huge pick, so the index stays 3.
        Host.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, new SettingsProvider(activity).getFontSizeIndex());
        assertEquals("Large", screen.findPreference("pref_font_size_text").getSummary());
    }

    @Test
    public void offlineSettingsAreLoggedAndOpened() {
        PreferenceFragment screen = start();
        tap(screen, 3);
        // getNextStartedActivity takes the intent off the queue, so the call after the next tap
        // sees only that tap's intent.
        assertEquals("android.settings.VOICE_INPUT_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(Host.logged().contains("Clicked: offline speech to text"));
        tap(screen, 4);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(Host.logged().contains("Clicked: offline text to speech"));
    }

    @Test
    public void onlyThePreferenceFragmentsAreValid() {
        // Built without the lifecycle: isValidFragment needs no setup.
        SettingsActivity settings = new SettingsActivity();
        assertTrue(settings.isValidFragment(PreferenceFragment.class.getName()));
        assertTrue(settings.isValidFragment(SettingsActivity.SettingsFragment.class.getName()));
        // A plain Fragment class name is rejected.
        assertFalse(settings.isValidFragment("android.app.Fragment"));
    }
}
