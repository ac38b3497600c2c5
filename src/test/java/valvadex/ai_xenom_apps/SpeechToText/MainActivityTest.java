/*
 * Checks MainActivity's startup in Robolectric. The pager offers two pages, speech to text then
 * text to speech. Page choices and settings appear as lines logged under the Crashlytics tag, read
 * through Host.logged. The second test writes both switches into default SharedPreferences between
 * two launches. The fresh start then picks its soft input adjust mode from the hide-button-bar
 * switch and logs both values.
 */
package valvadex.ai_xenom_apps.SpeechToText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothPagesAndSelectingOneIsLogged() {
        MainActivity activity = Host.start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Host.page(activity, 0) instanceof SpeechToText);
        assertTrue(Host.page(activity, 1) instanceof TextToSpeech);
        assertEquals("SPEECH TO TEXT", pager.getAdapter().getPageTitle(0));
        assertEquals("TEXT TO SPEECH", pager.getAdapter().getPageTitle(1));
        // The first page counts as chosen at startup, so its key is logged without any swipe.
        assertTrue(Host.logged().contains("last_fragment=speech_to_text"));

        pager.setCurrentItem(1);
        assertTrue(Host.logged().contains("Switched to fragment: text_to_speech"));
        // The key line is the newest log entry, so it is written after the "Switched to" message.
        assertEquals("last_fragment=text_to_speech", Host.logged().get(Host.logged().size() - 1));
    }

    @Test
    public void resumeFollowsTheHideButtonBarSwitch() {
        MainActivity activity = Host.start();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, softInputAdjust(activity));
        assertTrue(Host.logged().contains("setting_switch_hide_button_bar=false"));
        assertTrue(Host.logged().contains("last_activity=main"));

        // Same keys SettingsProvider reads, as if the settings screen had flipped both switches.
        // commit makes the write visible before the next start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_switch_hide_button_bar", true)
                .putBoolean("pref_switch_auto_save_on_exit", true).commit();
        activity = Host.start();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, softInputAdjust(activity));
        assertTrue(Host.logged().contains("setting_switch_hide_button_bar=true"));
        assertTrue(Host.logged().contains("setting_switch_auto_save_on_exit=true"));
    }

    private static int softInputAdjust(MainActivity activity) {
        // Keeps only the adjust bits, so state flags in softInputMode don't affect the comparison.
        return activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
    }
}
