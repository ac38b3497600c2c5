/*
 * Drives the speech-to-text page, page 0 of MainActivity's pager, through Robolectric. It covers
 * the language and date-prefix spinners, dictation through a recognizer result, clipboard copy,
 * reset, saving and opening text files, contact picking, default number and email, and sending by
 * SMS or email. Outside apps exist only when a test registers them with Host.install, so features
 * are checked with a handler and, where tested, without one. Each start() builds a fresh activity,
 * which lets tests see which choices survive a restart. ContactRows answers contact data queries
 * with two fixed rows.
 */
package valvadex.ai_xenom_apps.SpeechToText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {
    /**
     * Replaced on each start(); a second call points both fields at a new activity and its page 0.
     */
    private MainActivity activity;
    private SpeechToText page;

    @Before
    public void mountStorage() {
        // Runs before every test, so the dictation folder under external storage can be written
        // and listed in each case, failure checks included.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void start() {
        activity = Host.start();
        // Page 0 is the speech-to-text fragment, as MainActivityTest asserts.
        page = Host.page(activity, 0);
    }

    private void click(int id) {
        page.getView().findViewById(id).performClick();
    }

    private EditText field(int id) {
        return (EditText) page.getView().findViewById(id);
    }

    /**
     * Toasts are compared with the app's string resources rather than literals, so resource
     * wording can change without breaking the tests.
     */
    private String toast(int id) {
        return activity.getString(id);
    }

    private File dictations() {
        // The folder save writes into and open lists; tests create it themselves when files must
        // exist before the page writes any.
        return new File(Environment.getExternalStorageDirectory(), "Speech To Text/Dictations");
    }

    /**
     * Intent and Bundle extras take an ArrayList<String>, so the varargs are copied into one.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void languageListIsTheBuiltInOneWhenNoRecognizerAnswers() {
        start();
        Spinner languages = (Spinner) page.getView().findViewById(R.id.spinner_stt_language);
        // No receiver answers the language-details broadcast here, so the spinner shows its
        // built-in list: 15 entries headed by "Default language".
        assertEquals(15, languages.getCount());
        assertEquals("Default language", languages.getItemAtPosition(0));
        assertEquals("English (United Kingdom)", languages.getItemAtPosition(1));
        assertEquals("English (United States)", languages.getItemAtPosition(2));
    }

    @Test
    public void languageListIsTheRecognizersOwnListedOnce() {
        // This receiver acts as the recognizer: it answers the ordered ACTION_GET_LANGUAGE_DETAILS
        // broadcast by setting result extras that hold two supported language tags.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle answer = new Bundle();
                answer.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, list("de-DE", "fr-FR"));
                setResultExtras(answer);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
        start();
        Spinner languages = (Spinner) page.getView().findViewById(R.id.spinner_stt_language);
        // Three entries: the default item plus "de-DE" and "fr-FR" shown by display name. Only the
        // recognizer's languages appear, each once, with no built-in entries mixed in.
        assertEquals(3, languages.getCount());
        assertEquals("German (Germany)", languages.getItemAtPosition(1));
        assertEquals("French (France)", languages.getItemAtPosition(2));
    }

    @Test
    public void chosenLanguageAndPrefixComeBackOnTheNextStart() {
        start();
        ((Spinner) page.getView().findViewById(R.id.spinner_stt_language)).setSelection(3);
        ((Spinner) page.getView().findViewById(R.id.spinner_stt_time_date)).setSelection(2);
        // A new activity restores both spinner positions, language 3 and prefix 2, so the page
        // stores them across launches.
        start();
        assertEquals(3, ((Spinner) page.getView().findViewById(R.id.spinner_stt_language)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) page.getView().findViewById(R.id.spinner_stt_time_date)).getSelectedItemPosition());
    }

    @Test
    public void localeStringsAreParsedByTheirParts() {
        // Built directly, outside the pager, because getLocaleFromString needs no view.
        SpeechToText parser = new SpeechToText();
        // Surrounding spaces are trimmed and "Default" maps to the device's default locale.
        assertEquals(Locale.getDefault(), parser.getLocaleFromString(" Default "));
        assertEquals(new Locale("ar", ""), parser.getLocaleFromString("ar"));
        assertEquals(new Locale("en", "US"), parser.getLocaleFromString("en-US"));
        // A hyphen and an underscore both split the language from the country.
        assertEquals(new Locale("en", "GB"), parser.getLocaleFromString("en_GB"));
        // Only the first two separators split: "a_B_c_d" gives language "a", country "B", and the
        // rest, "c_d", as the variant.
        assertEquals(new Locale("a", "B", "c_d"), parser.getLocaleFromString("a_B_c_d"));
        // Null input yields null, not the default locale.
        assertNull(parser.getLocaleFromString(null));
    }

    @Test
    public void dictationStartsTheRecognizerAndTakesItsResults() throws Exception {
        // With a handler for ACTION_RECOGNIZE_SPEECH the page launches the recognizer for a result
        // instead of offering to install one.
        Host.install(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, null, null);
        start();
        ((Spinner) page.getView().findViewById(R.id.spinner_stt_language)).setSelection(1);
        ((Spinner) page.getView().findViewById(R.id.spinner_stt_time_date)).setSelection(1);

        // Language position 1 is English (United Kingdom), sent as EXTRA_LANGUAGE "en_GB". Prefix
        // position 1 puts today's date first.
        click(R.id.fab_stt);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals("en_GB", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, list("hello i'm here")));
        // Prefix position 1 gives today's date as dd/MM/yyyy followed by " - ".
        String prefix = new SimpleDateFormat("dd/MM/yyyy - ").format(new Date());
        assertEquals(prefix + "Hello I'm here", field(R.id.edittext_dictation).getText().toString());

        // The dictate button starts the same recognizer request as the floating action button.
        click(R.id.button_stt_dictate);
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, list("and i am")));
        assertEquals(prefix + "Hello I'm here and I am", field(R.id.edittext_dictation).getText().toString());
    }

    @Test
    public void withoutARecognizerTheInstallDialogOpensTheStore() throws Exception {
        start();
        click(R.id.fab_stt);
        // Without a recognizer the button opens an install dialog; with no handler for the store
        // link either, accepting it only shows the gplay_direct toast.
        Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(toast(R.string.gplay_direct), ShadowToast.getTextOfLatestToast());

        // Once an app handles market: URIs, the same positive button starts a VIEW intent with the
        // market details URI below.
        Host.install(Intent.ACTION_VIEW, "market", null);
        click(R.id.fab_stt);
        Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.android.googlequicksearchbox",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void copyPutsTheDictationOnTheClipboard() {
        start();
        field(R.id.edittext_dictation).setText("copied words");
        click(R.id.button_stt_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item carries the field text unchanged.
        assertEquals("copied words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(toast(R.string.clipboard_confirm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetClearsTheFields() {
        start();
        field(R.id.edittext_dictation).setText("words");
        field(R.id.edittext_number).setText("123");
        field(R.id.edittext_email).setText("a@b.c");
        // Reset empties all three fields, dictation, number and email, not only the dictation.
        click(R.id.button_stt_reset);
        assertEquals("", field(R.id.edittext_dictation).getText().toString());
        assertEquals("", field(R.id.edittext_number).getText().toString());
        assertEquals("", field(R.id.edittext_email).getText().toString());
        assertEquals(toast(R.string.reset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesANamedFileThenWritesBackToIt() throws Exception {
        start();
        field(R.id.edittext_dictation).setText("first words");
        // Host.saveAs presses save, types "note" into the name dialog and confirms; the page adds
        // ".txt", so the file is note.txt in the dictations folder.
        Host.saveAs(page.getView().findViewById(R.id.button_stt_save_txt), "note");
        File note = new File(dictations(), "note.txt");
        assertEquals("first words", new String(Files.readAllBytes(note.toPath())));

        // Kept so the next save can be shown to open no new dialog.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        field(R.id.edittext_dictation).setText("second words");
        click(R.id.button_stt_save_txt);
        // After a named save the page remembers its file: saving again writes straight back with
        // no dialog, replacing "first words" with "second words".
        assertTrue(nameDialog == ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("second words", new String(Files.readAllBytes(note.toPath())));
    }

    @Test
    public void saveRefusesBlankTextBlankNamesAndExistingFiles() throws Exception {
        start();
        // Whitespace-only text counts as empty: the page toasts and never opens the name dialog.
        field(R.id.edittext_dictation).setText("   ");
        click(R.id.button_stt_save_txt);
        assertEquals(toast(R.string.empty_dictation), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        field(R.id.edittext_dictation).setText("words");
        // A name of only spaces is refused after the dialog is confirmed.
        Host.saveAs(page.getView().findViewById(R.id.button_stt_save_txt), "  ");
        assertEquals(toast(R.string.invalid_filename), ShadowToast.getTextOfLatestToast());

        dictations().mkdirs();
        // A file already named "taken.txt" makes the save refuse, and its old content stays as it
        // was.
        Files.write(new File(dictations(), "taken.txt").toPath(), "old".getBytes());
        Host.saveAs(page.getView().findViewById(R.id.button_stt_save_txt), "taken");
        assertEquals(toast(R.string.file_exits), ShadowToast.getTextOfLatestToast());
        assertEquals("old", new String(Files.readAllBytes(new File(dictations(), "taken.txt").toPath())));
    }

    @Test
    public void openLoadsAPickedFileButNotTheOneAlreadyOpen() throws Exception {
        start();
        click(R.id.button_stt_open);
        // With no saved files the toast appends the folder's path after the message, hence the
        // check for " /".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toast(R.string.no_saved_dictations) + " /"));

        dictations().mkdirs();
        Files.write(new File(dictations(), "saved.txt").toPath(), "saved words".getBytes());
        click(R.id.button_stt_open);
        // The open dialog's content is a list of the file names in the dictations folder.
        ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("saved.txt", files.getItemAtPosition(0));
        // Clicking a row loads that file's text into the dictation field.
        files.performItemClick(null, 0, 0);
        assertEquals("saved words", field(R.id.edittext_dictation).getText().toString());

        click(R.id.button_stt_open);
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
        assertEquals(toast(R.string.file_open), ShadowToast.getTextOfLatestToast());
    }

    /** The contacts app's data rows: row 1 holds a phone number, row 2 an email address. */
    public static class ContactRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds one value, so the query's projection must name exactly one column;
            // MatrixCursor rejects rows of a different width.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Row id "1" yields a phone number with spaces and dashes, and any other id an email
            // with a space inside, so the page's cleanup of each can be seen.
            cursor.addRow(new Object[]{uri.getLastPathSegment().equals("1") ? "+44 7700-900 123" : "jo @example.com"});
            return cursor;
        }

        /**
         * Only query is used by these tests; the other operations return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void pickContact(int button, String row) {
        click(button);
        // The picker request is answered with a data row URI whose last segment picks which row
        // ContactRows returns.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/" + row)));
    }

    @Test
    public void contactsFillTheNumberAndEmailFields() throws Exception {
        Robolectric.setupContentProvider(ContactRows.class, "com.android.contacts");
        // Pickers for the phone and email data types let both add buttons find an app; without
        // them the page toasts contacts_error.
        Host.install(Intent.ACTION_PICK, null, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        Host.install(Intent.ACTION_PICK, null, ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        start();
        pickContact(R.id.button_stt_add_number, "1");
        // Spaces and dashes are stripped: "+44 7700-900 123" becomes "+447700900123".
        assertEquals("+447700900123", field(R.id.edittext_number).getText().toString());
        pickContact(R.id.button_stt_add_email, "2");
        // The space inside the email address is removed as well.
        assertEquals("jo@example.com", field(R.id.edittext_email).getText().toString());
    }

    @Test
    public void defaultNumberAndEmailFillTheNextStart() {
        start();
        field(R.id.edittext_number).setText("555");
        // The default buttons store the current field values, and the next start fills the fields
        // from them.
        click(R.id.button_stt_default_number);
        field(R.id.edittext_email).setText("me@example.com");
        click(R.id.button_stt_default_email);
        assertEquals(toast(R.string.default_email), ShadowToast.getTextOfLatestToast());

        start();
        assertEquals("555", field(R.id.edittext_number).getText().toString());
        assertEquals("me@example.com", field(R.id.edittext_email).getText().toString());
    }

    @Test
    public void sendSmsAndEmailHandTheTextToThoseApps() throws Exception {
        // A VIEW handler for sms: and a SENDTO handler for mailto: let both send buttons launch.
        Host.install(Intent.ACTION_VIEW, "sms", null);
        Host.install(Intent.ACTION_SENDTO, "mailto", null);
        start();
        field(R.id.edittext_dictation).setText("the message");
        field(R.id.edittext_number).setText("555");
        field(R.id.edittext_email).setText("me@example.com");

        click(R.id.button_stt_send_sms);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:555", sms.getDataString());
        // The number travels in the sms: URI and the text in the "sms_body" extra.
        assertEquals("the message", sms.getStringExtra("sms_body"));

        click(R.id.button_stt_send_email);
        // The started intent wraps the email intent under EXTRA_INTENT, the way
        // Intent.createChooser does.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:me@example.com", email.getDataString());
        assertEquals("the message", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutOutsideAppsEachButtonSaysSo() {
        start();
        click(R.id.button_stt_add_number);
        assertEquals(toast(R.string.contacts_error), ShadowToast.getTextOfLatestToast());
        click(R.id.button_stt_send_sms);
        assertEquals(toast(R.string.sms_error), ShadowToast.getTextOfLatestToast());
        click(R.id.button_stt_send_email);
        assertEquals(toast(R.string.email_error), ShadowToast.getTextOfLatestToast());
        // When nothing handles an intent, none of the three buttons starts an activity; each only
        // toasts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emailFocusMovesTheDictateButtonLeftAndBack() {
        start();
        View fab = page.getView().findViewById(R.id.fab_stt);
        Object original = fab.getLayoutParams();
        // Focusing the email field gives the button new layout params aligned to the parent's
        // left.
        field(R.id.edittext_email).requestFocus();
        RelativeLayout.LayoutParams moved = (RelativeLayout.LayoutParams) fab.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, moved.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertFalse(moved == original);
        field(R.id.edittext_dictation).requestFocus();
        // Moving focus away from the email field puts back the original params object itself, not
        // a copy.
        assertTrue(fab.getLayoutParams() == original);
    }
}
