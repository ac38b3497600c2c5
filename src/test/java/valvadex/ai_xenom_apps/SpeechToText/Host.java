package valvadex.ai_xenom_apps.SpeechToText;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's side of the tests: outside apps registered with the package manager, the pages that
 * MainActivity's pager creates, and what the Crashlytics stand-in wrote to logcat.
 */
public final class Host {

    private Host() {
    }

    /** Registers an outside app's activity for the action, with a data scheme or type when given. */
    static void install(String action, String scheme, String type) throws Exception {
        // Installing the same action twice reuses one component and adds a second filter to it, as
        // the contacts test does for phone and email.
        ComponentName app = new ComponentName("outside." + action, "outside.Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Presses a dialog button and lets the main looper run the click it posts. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog button clicks are posted, so without idling the handler has not run when the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a page's save button, types the name into its dialog and presses OK. */
    static void saveAs(View saveButton, String name) {
        saveButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static MainActivity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity activity, int position) {
        // This is the tag FragmentPagerAdapter gives its pages; a page not yet created comes back
        // null.
        return (T) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    public static List<String> logged() {
        List<String> lines = new ArrayList<>();
        // Only lines under the Crashlytics tag count, and the list is a snapshot, so call again
        // after acting.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
