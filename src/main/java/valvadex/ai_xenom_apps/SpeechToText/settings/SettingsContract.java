/*
 * Pairs the settings view with its presenter. The presenter registers itself through setPresenter,
 * receives the view's resume and change events, and pushes the font size summary back through
 * setFontSizeSummary.
 */
package valvadex.ai_xenom_apps.SpeechToText.settings;

/**
 * What the settings screen and its presenter ask of each other.
 */
public interface SettingsContract {

    interface SettingsView {
        void setPresenter(SettingsPresenter presenter);

        void setFontSizeSummary(String summary);
    }

    interface SettingsPresenter {
        void onViewResumed();

        void onHideButtonBarChanged(boolean hideButtonBar);

        void onAutoSaveOnExitChanged(boolean autoSaveOnExit);

        void onFontSizeChanged(String fontSizeName);

        void onOfflineSpeechToTextClicked();

        void onOfflineTextToSpeechClicked();
    }
}
