/*
 * Drives the text-to-speech page, page 1 of MainActivity's pager, against Robolectric's
 * TextToSpeech shadow. start() registers a voice-data checker, opens page 1 and answers the page's
 * ACTION_CHECK_TTS_DATA request with the given result. On a pass it also completes engine init,
 * then drains the main looper. The "en US" and "fr FR" voices are added before each test. The
 * tests then cover the spinners, speaking with a language and rate, reset, saving WAV files and
 * restoring positions after a restart.
 */
package valvadex.ai_xenom_apps.SpeechToText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech.Engine;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {
    private MainActivity activity;
    private TextToSpeech page;

    @Before
    public void voices() {
        // Saving writes under external storage, so it is marked mounted for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The engine's voices are named variants, so asking for a language and country without a
        // variant answers LANG_COUNTRY_AVAILABLE.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "voice"));
        // French is added the same way, so the language spinner has a "French (France)" entry to
        // select.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "FR", "voice"));
    }

    /** Starts MainActivity, selects the text-to-speech page and answers its voice data check. */
    private void start(int checkResult) throws Exception {
        // Without a handler for ACTION_CHECK_TTS_DATA, startup only toasts tts_error, as the error
        // test shows.
        Host.install(Engine.ACTION_CHECK_TTS_DATA, null, null);
        activity = Host.start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        page = Host.page(activity, 1);
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        shadowOf(activity).receiveResult(check.intent, checkResult, new Intent());
        // Init is completed by hand, and only after a passing check, so failed checks never reach
        // a ready engine.
        if (checkResult == Engine.CHECK_VOICE_DATA_PASS) {
            engine().getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        }
        // Runs anything posted during init before the test reads the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks French up by its display name because its position depends on the engine's locale
     * list; -1 means it is absent.
     */
    private int french() {
        Spinner languages = spinner(R.id.spinner_tts_language);
        for (int i = 0; i < languages.getCount(); i++) {
            if ("French (France)".equals(languages.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    private Spinner spinner(int id) {
        return (Spinner) page.getView().findViewById(id);
    }

    private EditText text() {
        return (EditText) page.getView().findViewById(R.id.edittext_speak);
    }

    /**
     * Always the most recently created engine, which after a second start() belongs to the new
     * activity.
     */
    private ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void passedVoiceCheckFillsTheSpinners() throws Exception {
        start(Engine.CHECK_VOICE_DATA_PASS);
        Spinner languages = spinner(R.id.spinner_tts_language);
        assertEquals(activity.getString(R.string.set_default), languages.getItemAtPosition(0));
        // localeList matches the spinner position for position, the default entry included, so the
        // spinner index of French gives Locale.FRANCE.
        assertEquals(Locale.FRANCE, page.localeList.get(french()));
        assertEquals(languages.getCount(), page.localeList.size());
        // Six rate choices, with position 2 selected at first.
        assertEquals(6, spinner(R.id.spinner_tts_rate).getCount());
        assertEquals(2, spinner(R.id.spinner_tts_rate).getSelectedItemPosition());
    }

    @Test
    public void voiceCheckErrorsOpenTheInstallerOrSaySo() throws Exception {
        activity = Host.start();
        // Without a check handler, plain startup already toasts tts_error.
        assertEquals(activity.getString(R.string.tts_error), ShadowToast.getTextOfLatestToast());

        start(Engine.CHECK_VOICE_DATA_FAIL);
        assertEquals(activity.getString(R.string.tts_error), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts lets the null check below prove the installer path shows none.
        ShadowToast.reset();
        Host.install(Engine.ACTION_INSTALL_TTS_DATA, null, null);
        // With an installer registered, a failed check starts ACTION_INSTALL_TTS_DATA instead of
        // toasting.
        start(Engine.CHECK_VOICE_DATA_FAIL);
        assertEquals(Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakUsesTheChosenLanguageAndRate() throws Exception {
        start(Engine.CHECK_VOICE_DATA_PASS);
        text().setText("bonjour");
        spinner(R.id.spinner_tts_language).setSelection(french());
        spinner(R.id.spinner_tts_rate).setSelection(5);
        page.getView().findViewById(R.id.fab_tts).performClick();
        assertEquals("bonjour", engine().getLastSpokenText());
        assertEquals(Locale.FRANCE, engine().getCurrentLanguage());
        // Rate position 5 reaches the engine as a KEY_PARAM_RATE of 400; position 0 gives 10
        // below.
        assertEquals(400, rate());

        spinner(R.id.spinner_tts_rate).setSelection(0);
        // The plain speak button speaks like the floating button, now with the rate from position
        // 0.
        page.getView().findViewById(R.id.button_tts_speak).performClick();
        assertEquals(10, rate());
    }

    private int rate() {
        // The rate is read by reflection from the engine's private mParams Bundle, where the
        // page's speech parameters end up.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        return params.getInt(Engine.KEY_PARAM_RATE);
    }

    @Test
    public void resetClearsTheText() throws Exception {
        start(Engine.CHECK_VOICE_DATA_PASS);
        text().setText("words");
        page.getView().findViewById(R.id.button_tts_reset).performClick();
        assertEquals("", text().getText().toString());
        assertEquals(activity.getString(R.string.reset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveSynthesizesTheTextToANamedWavFile() throws Exception {
        start(Engine.CHECK_VOICE_DATA_PASS);
        text().setText("saved speech");
        spinner(R.id.spinner_tts_language).setSelection(french());
        // The page adds ".wav" and synthesizes into the "Speech synthesis" folder, using the
        // language selected at that moment.
        Host.saveAs(page.getView().findViewById(R.id.button_tts_save), "speech");
        File wav = new File(Environment.getExternalStorageDirectory(), "Speech To Text/Speech synthesis/speech.wav");
        assertEquals(wav.getAbsolutePath(), engine().getLastSynthesizeToFile().getAbsolutePath());
        assertEquals("saved speech", engine().getLastSynthesizeToFileText());
        assertEquals(Locale.FRANCE, engine().getCurrentLanguage());
    }

    @Test
    public void saveRefusesBlankTextBlankNamesAndExistingFiles() throws Exception {
        start(Engine.CHECK_VOICE_DATA_PASS);
        // Whitespace-only text is refused with empty_textbox before any name dialog opens.
        text().setText(" ");
        page.getView().findViewById(R.id.button_tts_save).performClick();
        assertEquals(activity.getString(R.string.empty_textbox), ShadowToast.getTextOfLatestToast());

        text().setText("words");
        Host.saveAs(page.getView().findViewById(R.id.button_tts_save), " ");
        assertEquals(activity.getString(R.string.invalid_filename), ShadowToast.getTextOfLatestToast());

        File taken = new File(Environment.getExternalStorageDirectory(), "Speech To Text/Speech synthesis/taken.wav");
        taken.getParentFile().mkdirs();
        // An existing file with the chosen name is refused, and no synthesis to a file takes
        // place.
        taken.createNewFile();
        Host.saveAs(page.getView().findViewById(R.id.button_tts_save), "taken");
        assertEquals(activity.getString(R.string.file_exits), ShadowToast.getTextOfLatestToast());
        assertNull(engine().getLastSynthesizeToFile());
    }

    @Test
    public void chosenPositionsComeBackOnTheNextStart() throws Exception {
        start(Engine.CHECK_VOICE_DATA_PASS);
        int french = french();
        spinner(R.id.spinner_tts_language).setSelection(french);
        spinner(R.id.spinner_tts_rate).setSelection(4);
        // Lets the posted selection callbacks run and store both positions before the next start.
        shadowOf(Looper.getMainLooper()).idle();

        start(Engine.CHECK_VOICE_DATA_PASS);
        // The voices are the same for both starts, so French sits at the same index and the stored
        // position points to it again.
        assertEquals(french, spinner(R.id.spinner_tts_language).getSelectedItemPosition());
        assertEquals(4, spinner(R.id.spinner_tts_rate).getSelectedItemPosition());
    }
}
