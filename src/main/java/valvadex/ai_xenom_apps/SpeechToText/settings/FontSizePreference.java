/*
 * Lets the user pick one of five font sizes in a radio-button dialog and stores the choice through
 * Settings. Opening the dialog checks the button for the stored index. Confirming it saves the
 * checked button's position and name, then passes that name to any change listener.
 */
package valvadex.ai_xenom_apps.SpeechToText.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import valvadex.ai_xenom_apps.SpeechToText.R;
import valvadex.ai_xenom_apps.SpeechToText.data.Settings;
import valvadex.ai_xenom_apps.SpeechToText.data.SettingsProvider;

public class FontSizePreference extends DialogPreference {
    /**
     * These two arrays run in parallel and are matched by position: sizeNames[i] is the name of
     * the button radioButtonIds[i]. The stored index picks from both, so their order must match.
     */
    private String[] sizeNames = { "Tiny", "Small", "Default", "Large", "Huge" };
    private int[] radioButtonIds = { R.id.radio_button_tiny, R.id.radio_button_small, R.id.radio_button_default,
            R.id.radio_button_large, R.id.radio_button_huge };

    private RadioGroup radioGroup;

    private Settings settings;

    public FontSizePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        settings = new SettingsProvider(context);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The dialog layout's root view must be a RadioGroup, or this cast fails.
        radioGroup = (RadioGroup) view;

        radioGroup.check(radioButtonIds[settings.getFontSizeIndex()]);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            View checkedButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            // The position of the button among the group's children is used as the index. For
            // example, picking the fourth child gives 3, and "Large" is saved.
            int index = radioGroup.indexOfChild(checkedButton);

            settings.setFontSizeIndex(index);
            settings.setFontSizeName(sizeNameAt(index));

            Preference.OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
            if (listener != null) {
                // The listener's return value is ignored, because both settings have already been
                // written.
                listener.onPreferenceChange(this, sizeNameAt(index));
            }
        }
    }

    private String sizeNameAt(int index) {
        return sizeNames[index];
    }
}
