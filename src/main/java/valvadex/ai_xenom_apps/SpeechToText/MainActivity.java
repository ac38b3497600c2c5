package valvadex.ai_xenom_apps.SpeechToText;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.p;
import android.support.v4.view.ViewPager;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import valvadex.ai_xenom_apps.SpeechToText.a.ResultBuffer;
import valvadex.ai_xenom_apps.SpeechToText.b.AnalyticsEventLogger;
import valvadex.ai_xenom_apps.SpeechToText.b.EventLogger;
import valvadex.ai_xenom_apps.SpeechToText.b.HistoryStore;
import valvadex.ai_xenom_apps.SpeechToText.b.Settings;
import valvadex.ai_xenom_apps.SpeechToText.b.SettingsProvider;
import valvadex.ai_xenom_apps.SpeechToText.b.StorageHelper;
import valvadex.ai_xenom_apps.SpeechToText.c.SpeechSynthesizer;
import valvadex.ai_xenom_apps.SpeechToText.c.SpeechToTextFragment;
import valvadex.ai_xenom_apps.SpeechToText.c.SpeechToTextPresenter;
import valvadex.ai_xenom_apps.SpeechToText.d.TextToSpeechFragment;
import valvadex.ai_xenom_apps.SpeechToText.d.TextToSpeechPresenter;
import valvadex.ai_xenom_apps.SpeechToText.d.TtsController;
import valvadex.ai_xenom_apps.SpeechToText.e.LocalSettingsStore;
import valvadex.ai_xenom_apps.SpeechToText.e.SpeechController;

import java.util.Locale;

public class MainActivity extends c {

    private Context activityContext;
    private Context appContext;
    private EventLogger preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics(), new com.crashlytics.android.a.b());

        com.a.a.a.a(this);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(f());

        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        preferences = new AnalyticsEventLogger(this);
        // This runs on every onCreate, so after a restart or recreation the key reads
        // "speech_to_text" again, matching the pager's first page, until the user swipes.
        preferences.a("last_fragment", "speech_to_text");
        mViewPager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int position) {
                // Only positions 0 and 1 exist, because the adapter count is 2, so every position
                // other than 0 maps to the text-to-speech page.
                String fragmentName = position == 0 ? "speech_to_text" : "text_to_speech";
                preferences.a("Switched to fragment: " + fragmentName);
                // The page selected last is stored under the same key that onCreate sets to
                // "speech_to_text", so the value tracks the visible page.
                preferences.a("last_fragment", fragmentName);
            }

            @Override
            public void a(int state) {
            }
        });

        // These fields are assigned after setAdapter, so any adapter code that reads them runs
        // later, when the pager builds its fragments.
        activityContext = this;
        appContext = this.getApplicationContext();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Settings are read again on each resume, so a change made on another screen takes effect
        // when the user returns.
        final Settings settings = SettingsProvider.a(this);
        boolean bHideButtonBar = settings.c();
        // The soft input mode follows the hide-button-bar setting and is set on every resume.
        if (bHideButtonBar) {
            // Pan instead of resizing the layout when the keyboard is shown.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        else {
            // Resize the layout when the keyboard is shown.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Both switch values are logged on each resume, even when they have not changed.
        preferences.a("setting_switch_hide_button_bar", bHideButtonBar);
        preferences.a("setting_switch_auto_save_on_exit", settings.d());
        preferences.a("MainActivity.onResume()");
        preferences.a("last_activity", "main");
    }

    public class SectionsPagerAdapter extends p {

        public SectionsPagerAdapter(l fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {

            // Each page gets its own fresh collaborators. The two pages share no ResultBuffer,
            // HistoryStore or SpeechController instance, and the objects built here for the page
            // that is not requested are left unused.
            AnalyticsEventLogger logger = new AnalyticsEventLogger(activityContext);
            Settings settings = SettingsProvider.a(activityContext);
            HistoryStore historyStore = new HistoryStore(activityContext);
            LocalSettingsStore localSettingsStore = new LocalSettingsStore(activityContext);
            StorageHelper storageHelper = new StorageHelper(activityContext);

            ResultBuffer resultBuffer = new ResultBuffer();

            SpeechController speechController = new SpeechController(
                    activityContext,
                    localSettingsStore, historyStore,
                    resultBuffer,
                    logger);
            SpeechSynthesizer speechSynthesizer = new SpeechSynthesizer(appContext);
            TtsController ttsController = new TtsController(appContext);

            // This stays null if the position is not 0 or 1. The count of 2 keeps the pager from
            // asking for any other position.
            Fragment fragment = null;

            switch (position) {

                case 0: {
                    SpeechToTextFragment speechFragment = SpeechToTextFragment.aa();
                    fragment = speechFragment;
                    // The presenter is not kept here. It stays reachable only if its constructor
                    // attaches itself to the fragment or to some other object.
                    new SpeechToTextPresenter(
                            speechFragment,
                            logger,
                            historyStore, localSettingsStore, settings, storageHelper,
                            speechController, resultBuffer, speechSynthesizer);
                    break;
                }
                case 1: {
                    TextToSpeechFragment ttsFragment = TextToSpeechFragment.aa();
                    fragment = ttsFragment;
                    new TextToSpeechPresenter(
                            ttsFragment,
                            logger,
                            historyStore, localSettingsStore, settings, storageHelper,
                            speechController, ttsController);
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int b() {

            // This must match the cases in the fragment factory above and in the title method
            // below.
            return 2;
        }

        @Override
        public CharSequence c(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    // Titles are upper-cased with the device's default locale, so the result can
                    // differ by language.
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
            }
            // Positions outside 0 and 1 have no title.
            return null;
        }
    }
}
