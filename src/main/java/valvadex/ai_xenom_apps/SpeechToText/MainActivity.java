/*
 * Hosts a two-page swipe view: position 0 shows the SpeechToText fragment and position 1 the
 * TextToSpeech fragment, both built by the inner pager adapter. The activity also implements both
 * fragments' listener interfaces. Page changes are recorded through the event logger, both as a
 * log line and as the "last_fragment" custom key. Each resume reads the current settings, picks
 * how the window reacts to the soft keyboard, and copies both setting flags into the logger as
 * custom keys.
 */
package valvadex.ai_xenom_apps.SpeechToText;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import valvadex.ai_xenom_apps.SpeechToText.data.AnalyticsEventLogger;
import valvadex.ai_xenom_apps.SpeechToText.data.EventLogger;
import valvadex.ai_xenom_apps.SpeechToText.data.Settings;
import valvadex.ai_xenom_apps.SpeechToText.data.SettingsProvider;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements SpeechToText.OnFragmentInteractionListener,
        TextToSpeech.OnFragmentInteractionListener {

    /**
     * Created in onCreate and shared by the page listener and onResume; the lifecycle runs
     * onCreate before onResume, so it is set by the time onResume uses it.
     */
    private EventLogger logger;
    private String dictationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics(), new com.crashlytics.android.a.b());

        com.a.a.a.a(this);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        logger = new AnalyticsEventLogger(this);
        // The pager starts at position 0 and the listener only updates this key on a page change,
        // so the key is seeded with page 0's name.
        logger.setCustomKey("last_fragment", "speech_to_text");
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 maps to text_to_speech; getCount returns 2, so only
                // positions 0 and 1 occur.
                String fragmentName = position == 0 ? "speech_to_text" : "text_to_speech";
                logger.log("Switched to fragment: " + fragmentName);
                logger.setCustomKey("last_fragment", fragmentName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    public void setDictationText(String dictationText) {
        this.dictationText = dictationText;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Settings are read again on every resume, so a changed value takes effect when the user
        // returns to this activity.
        final Settings settings = new SettingsProvider(this);
        boolean bHideButtonBar = settings.isHideButtonBar();
        if (bHideButtonBar) {
            // Pan instead of resizing the layout when the keyboard is shown.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        else {
            // Resize the layout when the keyboard is shown.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        logger.setCustomKey("setting_switch_hide_button_bar", bHideButtonBar);
        logger.setCustomKey("setting_switch_auto_save_on_exit", settings.isAutoSaveOnExit());
        logger.log("MainActivity.onResume()");
        logger.setCustomKey("last_activity", "main");
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0 and 1 leave this null; getCount keeps the pager within that
            // range.
            Fragment fragment = null;

            switch (position) {

                case 0: {
                    fragment = SpeechToText.newInstance();
                    break;
                }
                case 1: {
                    fragment = TextToSpeech.newInstance();
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {

            // Must match the positions handled in getItem and getPageTitle; raising it without
            // adding cases makes those return null.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uppercasing follows the default locale's case rules, so the titles are cased for the
            // user's language.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
            }
            return null;
        }
    }
}
