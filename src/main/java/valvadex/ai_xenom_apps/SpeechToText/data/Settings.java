package valvadex.ai_xenom_apps.SpeechToText.data;

/**
 * The user's settings, as the settings screen stores them.
 */
public interface Settings {
    boolean isHideButtonBar();

    boolean isAutoSaveOnExit();

    /**
     * Index and name are stored under separate keys, and nothing here keeps them in step.
     */
    int getFontSizeIndex();

    void setFontSizeIndex(int index);

    String getFontSizeName();

    void setFontSizeName(String name);
}
