/*
 * Turns settings screen events into logger calls and summary updates. Switch changes become
 * boolean custom keys and the two offline entries become log lines. Font size only touches the
 * view. The constructor hands this presenter to the view, so the view can forward events from the
 * moment the controller exists.
 */
package valvadex.ai_xenom_apps.SpeechToText.settings;

import valvadex.ai_xenom_apps.SpeechToText.data.EventLogger;
import valvadex.ai_xenom_apps.SpeechToText.data.Settings;

/**
 * Presenter of the settings screen: logs the user's changes and keeps the font size summary
 * current. The switches persist themselves.
 */
public class SettingsController implements SettingsContract.SettingsPresenter {
    private final SettingsContract.SettingsView view;
    private final EventLogger logger;
    private final Settings settings;

    public SettingsController(SettingsContract.SettingsView view, EventLogger logger, Settings settings) {
        this.view = view;
        this.logger = logger;
        this.settings = settings;
        view.setPresenter(this);
    }

    @Override
    public void onViewResumed() {
        // Each resume re-reads the stored name, so the summary matches Settings again after the
        // screen was away.
        view.setFontSizeSummary(settings.getFontSizeName());
    }

    @Override
    public void onHideButtonBarChanged(boolean hideButtonBar) {
        logger.setCustomKey("setting_switch_hide_button_bar", hideButtonBar);
    }

    @Override
    public void onAutoSaveOnExitChanged(boolean autoSaveOnExit) {
        logger.setCustomKey("setting_switch_auto_save_on_exit", autoSaveOnExit);
    }

    @Override
    public void onFontSizeChanged(String fontSizeName) {
        // Shows the name it is given rather than re-reading Settings, so it need not be stored
        // yet.
        view.setFontSizeSummary(fontSizeName);
    }

    @Override
    public void onOfflineSpeechToTextClicked() {
        logger.log("Clicked: offline speech to text");
    }

    @Override
    public void onOfflineTextToSpeechClicked() {
        logger.log("Clicked: offline text to speech");
    }
}
