/*
 * A fragment for dictating text with the platform speech recognizer. The user can also edit the
 * text, save it to or open it from a folder on external storage, copy it to the clipboard, or send
 * it by SMS or email. onCreate sends an ordered language-details broadcast, and
 * LanguageDetailsChecker passes the answer to setLangSpinner. setLangSpinner fills two arrays that
 * share the spinner's positions: stt_language_options holds display names and supportedLocales
 * holds the matching locales. Only then does it attach the dictation click listeners. onClick
 * dispatches every button by view id, and results from the recognizer and the contact pickers come
 * back through onActivityResult. currentOpenFile decides whether Save asks for a new name or
 * overwrites a file, and prefs keeps the default number, default email and both spinner positions.
 */
package valvadex.ai_xenom_apps.SpeechToText;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * {@link SpeechToText} displays speech to text functionality.
 */
public class SpeechToText extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Host callback, assigned in onAttach and cleared in onDetach; onButtonPressed forwards to it
     * only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    ImageButton stt_dictate_fab;
    Button stt_dictate_button;
    EditText stt_dictation_edittext;
    EditText stt_number_edittext;
    EditText stt_email_edittext;
    Button stt_reset_button;
    Button stt_clipboard_button;
    Button stt_txt_button;
    Button stt_open_button;
    Button stt_send_sms_button;
    Button stt_send_email_button;
    Button stt_num_add_button;
    Button stt_num_default_button;
    Button stt_email_add_button;
    Button stt_email_default_button;

    Spinner stt_time_date_spinner;
    /**
     * SimpleDateFormat patterns indexed by time/date spinner position, so their order and count
     * must match the labels built in onCreateView. Index 0 is empty, and onActivityResult skips
     * formatting at that position, so no prefix is added. Any other pattern yields the formatted
     * date or time followed by " - ", which sits in front of the dictated text.
     */
    String[] stt_time_date_values = {"", "dd/MM/yyyy - ", "MM/dd/yyyy - ", "HH:mm dd/MM/yyyy - ", "HH:mm MM/dd/yyyy - ", "dd/MM/yyyy HH:mm - ", "MM/dd/yyyy HH:mm - "};

    /**
     * onActivityResult tells these three codes apart to decide which field the returned data
     * fills.
     */
    static final int PICK_CONTACT_REQUEST = 111;  //request code for returning phone contact
    static final int PICK_EMAIL_REQUEST = 112;  //request code for returning email contact
    static final int DICTATE_CHECK_CODE = 113;  //request code for voice to text result

    Spinner stt_language_spinner;
    /**
     * Display names for the language spinner, null until the first language-details answer
     * arrives. onCreate uses that null to decide whether to send the query, and onCreateView uses
     * it to decide whether it can build the spinner straight away.
     */
    String[] stt_language_options = null;
    SharedPreferences prefs;
    /**
     * Null means the next Save asks for a new file name. Otherwise Save overwrites this path
     * without asking. It is set after opening (as a canonical path) or after a first save, and
     * cleared by reset, onCreate and onDetach.
     */
    String currentOpenFile = null;
    /**
     * Locale for each language spinner position: entry i belongs to stt_language_options[i], and
     * entry 0 is the device default locale captured when setLangSpinner ran.
     */
    Locale[] supportedLocales;
    LanguageDetailsChecker checker;
    /**
     * Raw language codes from the recognizer, or the built-in fallback list, always headed by
     * "default"; setLangSpinner converts them into the two arrays above.
     */
    List<String> supportedLanguages = new ArrayList<>();
    /**
     * The dictate FAB's layout params, captured once per fragment instance and restored when the
     * email field loses focus.
     */
    ViewGroup.LayoutParams originalParams = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment SpeechToText.
     */
    public static SpeechToText newInstance() {
        SpeechToText fragment = new SpeechToText();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SpeechToText() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate does not run again on rotation, so this reset only
        // affects a newly created fragment, which therefore starts with no file open.
        currentOpenFile = null;
        // One private preferences file holds the keys default_number, default_email,
        // stt_language_position and stt_time_date_position.
        prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Fields such as stt_language_options and supportedLocales survive configuration changes.
        // On recreation, the check below skips the query and onCreateView builds the spinner
        // straight away.
        setRetainInstance(true);
        if (stt_language_options == null) {
            //Get supported languages if not set
            Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            //get results of the above
            checker = new LanguageDetailsChecker();
            // Ordered broadcast with checker as the final receiver: any recognizer receivers add
            // their result extras, and checker reads them in onReceive. checker is created here
            // because onCreate runs before onResume, which registers the same object.
            getActivity().sendOrderedBroadcast(detailsIntent, null, checker, null, Activity.RESULT_OK, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speech_to_text, container, false);
        stt_dictate_fab = (ImageButton) view.findViewById(R.id.fab_stt);
        stt_dictate_button = (Button) view.findViewById(R.id.button_stt_dictate);
        // The plain dictate button is hidden, so the FAB is the visible trigger; setFABVisibility
        // shows or hides it.
        stt_dictate_button.setVisibility(View.GONE);

        stt_reset_button = (Button) view.findViewById(R.id.button_stt_reset);
        stt_reset_button.setOnClickListener(this);

        stt_clipboard_button = (Button) view.findViewById(R.id.button_stt_clipboard);
        stt_clipboard_button.setOnClickListener(this);

        stt_txt_button = (Button) view.findViewById(R.id.button_stt_save_txt);
        stt_txt_button.setOnClickListener(this);

        stt_open_button = (Button) view.findViewById(R.id.button_stt_open);
        stt_open_button.setOnClickListener(this);

        stt_num_add_button = (Button) view.findViewById(R.id.button_stt_add_number);
        stt_num_add_button.setOnClickListener(this);

        stt_num_default_button = (Button) view.findViewById(R.id.button_stt_default_number);
        stt_num_default_button.setOnClickListener(this);

        stt_email_add_button = (Button) view.findViewById(R.id.button_stt_add_email);
        stt_email_add_button.setOnClickListener(this);

        stt_email_default_button = (Button) view.findViewById(R.id.button_stt_default_email);
        stt_email_default_button.setOnClickListener(this);

        stt_send_sms_button = (Button) view.findViewById(R.id.button_stt_send_sms);
        stt_send_sms_button.setOnClickListener(this);

        stt_send_email_button = (Button) view.findViewById(R.id.button_stt_send_email);
        stt_send_email_button.setOnClickListener(this);

        stt_dictation_edittext = (EditText) view.findViewById(R.id.edittext_dictation);
        stt_dictation_edittext.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit, including text set in code by open, reset or dictation, pushes the whole
            // text to the host. The cast requires the host activity to be MainActivity.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MainActivity) getActivity()).setDictationText(s.toString()); //save text in the activity
            }

            public void afterTextChanged(Editable s) {
            }
        });

        stt_number_edittext = (EditText) view.findViewById(R.id.edittext_number);
        // Prefilled from the saved defaults, or empty when none were saved.
        stt_number_edittext.setText(prefs.getString("default_number", ""));

        stt_email_edittext = (EditText) view.findViewById(R.id.edittext_email);
        stt_email_edittext.setText(prefs.getString("default_email", ""));

        if (originalParams == null) {
            // Captured only while null, so a view created later keeps this first params object
            // rather than its own.
            originalParams = stt_dictate_fab.getLayoutParams();
        }
        stt_email_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While the email field has focus, the FAB moves to the parent's bottom-left
                    // corner at its original size. Its left, right and bottom margins are a
                    // quarter of its width or height, so a 56 by 56 button gets margins of 14 on
                    // each of those sides.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.height=originalParams.height;
                    params.width=originalParams.width;
                    params.setMargins(originalParams.width/4, 0, originalParams.width/4, originalParams.height/4);
                    stt_dictate_fab.setLayoutParams(params);
                } else {
                    // Losing focus puts back the captured params, returning the FAB to its layout
                    // position.
                    stt_dictate_fab.setLayoutParams(originalParams);
                }
            }
        });

        //Make time and date formatting options
        String t0 = getString(R.string.prefix) + ": " + getString(R.string.none);
        // Labels shown to the user; the index of each must match the pattern at the same index in
        // stt_time_date_values.
        String t1 = getString(R.string.prefix) + ": " + "DD/MM/YYYY";
        String t2 = getString(R.string.prefix) + ": " + "MM/DD/YYYY";
        String t3 = getString(R.string.prefix) + ": " + "HH:MM DD/MM/YYYY";
        String t4 = getString(R.string.prefix) + ": " + "HH:MM MM/DD/YYYY";
        String t5 = getString(R.string.prefix) + ": " + "DD/MM/YYYY HH:MM";
        String t6 = getString(R.string.prefix) + ": " + "MM/DD/YYYY HH:MM";
        final String[] stt_time_date_options = {t0, t1, t2, t3, t4, t5, t6};
        ArrayAdapter<String> stt_time_date_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stt_time_date_options);
        stt_time_date_spinner = (Spinner) view.findViewById(R.id.spinner_stt_time_date);
        stt_time_date_spinner.setAdapter(stt_time_date_adapter);

        stt_language_spinner = (Spinner) view.findViewById(R.id.spinner_stt_language);
        // The language spinner can be built now only when a retained instance already holds the
        // options. Otherwise setLangSpinner builds it after the broadcast answer arrives.
        if (stt_language_options != null) {
            ArrayAdapter<String> stt_language_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stt_language_options);
            stt_language_spinner.setAdapter(stt_language_adapter);
            stt_language_spinner.setOnItemSelectedListener(this);
            // A saved position that no longer fits the current list is ignored, and the spinner
            // keeps its own default selection.
            // Both saved positions are read before either is restored, because selecting one
            // saves both.
            int savedLangPos = prefs.getInt("stt_language_position", 0);
            int savedTimeDatePos = prefs.getInt("stt_time_date_position", 0);
            if (savedLangPos <= stt_language_options.length) {
                stt_language_spinner.setSelection(savedLangPos);
            }
            // Restores the time/date choice; its listener is attached here so restoring a position
            // also passes through onItemSelected.
            stt_time_date_spinner.setOnItemSelectedListener(this);
            stt_time_date_spinner.setSelection(savedTimeDatePos);

            // The dictate listeners are attached only once language options exist, because
            // dictation indexes supportedLocales by spinner position. Until then, tapping the FAB
            // does nothing.
            stt_dictate_fab.setOnClickListener(this);
            stt_dictate_button.setOnClickListener(this);
        }
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the interface fails at attach time with a message
            // naming the host, instead of later at a callback.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Detaching forgets the open file, so the next Save asks for a name again.
        currentOpenFile = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; the receiver is registered only while the
        // fragment is resumed, and the two calls must stay balanced.
        getActivity().unregisterReceiver(checker);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again on every resume lets checker also receive a language-details broadcast
        // delivered while the screen is active.
        getActivity().registerReceiver(checker, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
    }

    /**
     * Set FAB button visible or hidden
     */
    public void setFABVisibility(int vis) {
        // Only the value 1 shows the FAB; any other value hides it and frees its layout space.
        if (1 == vis) {
            stt_dictate_fab.setVisibility(View.VISIBLE);
        } else {
            stt_dictate_fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The hidden dictate button and the FAB run the same recognizer-launch code, so a change
        // to one case should be made to the other.
        switch (v.getId()) {
            case R.id.button_stt_dictate:
                if (isSpeechRecognitionActivityPresented(getActivity()) == true) { //check for speech app
                    // The selected spinner position indexes supportedLocales. Position 0 gives the
                    // default locale's string; a choice of en_GB gives "en_GB".
                    String lang = supportedLocales[stt_language_spinner.getSelectedItemPosition()].toString();
                    Intent recogniserIntent = new Intent();
                    recogniserIntent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang);
                    // The recognizer is asked to use only the chosen language. The silence
                    // settings let it treat 5000 ms of quiet as possibly the end of speech and
                    // 10000 ms as the end.
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, Long.valueOf(5000));
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.valueOf(10000));
                    // The recognized text returns through onActivityResult under
                    // DICTATE_CHECK_CODE.
                    startActivityForResult(recogniserIntent, DICTATE_CHECK_CODE); //get voice processor
                } else {
                    String message;
                    // When no recognizer is installed, the app named in the dialog and the store
                    // listing it opens depend on whether the platform is older than Jelly Bean.
                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        message = getString(R.string.recognition_install) + " \"Google Voice Search\"";
                    } else {
                        message = getString(R.string.recognition_install) + " \"Google Search\"";
                    }

                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setTitle(getString(R.string.voice_install))
                            .setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent installIntent;
                                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                                        installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.voicesearch"));
                                    else {
                                        installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
                                    }
                                    // NO_HISTORY keeps the store screen out of the back stack once
                                    // the user leaves it.
                                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    // If no store app can handle the market link, a toast is shown
                                    // instead of starting an activity that would fail.
                                    if (installIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(installIntent); //open play store to get the voice search app
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.gplay_direct), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                }
                break;

            case R.id.button_stt_clipboard:
                // Before Honeycomb the older text clipboard takes plain text; newer releases need
                // a ClipData with a label.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(stt_dictation_edittext.getText());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("dictated text", stt_dictation_edittext.getText());
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity(), getString(R.string.clipboard_confirm), Toast.LENGTH_SHORT).show();
                break;

            case R.id.button_stt_reset:
                currentOpenFile = null; //allow new save dialog to be shown
                stt_dictation_edittext.setText("");
                // Clears the number and email fields but not the defaults saved in prefs, which
                // are loaded again the next time the view is created.
                stt_number_edittext.setText("");
                stt_email_edittext.setText("");
                Toast.makeText(getActivity(), getString(R.string.reset), Toast.LENGTH_SHORT).show();
                break;

            case R.id.button_stt_open:
                // The dictations folder is external storage, then the app name, then the
                // dictations folder name; Save builds the same path.
                String savedFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + getString(R.string.dictations) + "/";
                final File f = new File(savedFilePath);
                // listFiles returns null when the folder does not exist or cannot be read, which
                // leads to the "no saved dictations" toast. An existing but empty folder gives a
                // zero-length array and an empty list dialog.
                final File file[] = f.listFiles();
                if (file != null) {
                    String fileStrArr[] = new String[file.length];
                    for (int i = 0; i < file.length; i++) {
                        fileStrArr[i] = file[i].getName();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.select_dictation));

                    final ListView fileListView = new ListView(getActivity());
                    // Names are listed in the same order as file[], so a clicked list position
                    // indexes the matching File.
                    ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, fileStrArr);
                    fileListView.setAdapter(fileAdapter);

                    builder.setView(fileListView);
                    final Dialog dialog = builder.create();
                    dialog.show();

                    fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                            dialog.dismiss();
                            try {
                                // Choosing the file that is already open only shows a toast, so
                                // any unsaved edits in the field are kept.
                                if (currentOpenFile != null && file[position].getCanonicalPath().equals(currentOpenFile)) {
                                    Toast.makeText(getActivity(), getString(R.string.file_open), Toast.LENGTH_LONG).show();
                                } else {
                                    byte[] buffer;
                                    try (FileInputStream fileIS = new FileInputStream(file[position])) {
                                        // The buffer is sized from available() and filled by a
                                        // single read, then decoded with the platform default
                                        // charset.
                                        buffer = new byte[fileIS.available()];
                                        fileIS.read(buffer);
                                    }
                                    String content = new String(buffer);
                                    stt_dictation_edittext.setText(""); //blank to force new file content to be shown
                                    stt_dictation_edittext.setText(content);
                                    // The opened file becomes the current one, so the next Save
                                    // overwrites it.
                                    currentOpenFile = file[position].getCanonicalPath();
                                }
                            } catch (IOException e) {
                                Toast.makeText(getActivity(), getString(R.string.file_open_fail) + " " + e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_saved_dictations) + " " + savedFilePath, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.button_stt_save_txt:
                // The text is trimmed only for the emptiness check; whitespace-only text counts as
                // empty, and nothing is written.
                final String dictationText = stt_dictation_edittext.getText().toString().trim();
                if (dictationText.matches("")) {
                    Toast.makeText(getActivity(), getString(R.string.empty_dictation), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Writing is attempted only when external storage reports mounted.
                if (isExternalStorageWritable()) {
                    // With no file open, the user picks a name; otherwise the open file is
                    // overwritten straight away.
                    if (currentOpenFile == null) {
                        final EditText input = new EditText(getActivity());
                        // The proposed name is a timestamp that uses dots and an underscore rather
                        // than slashes or colons, and selectAll lets the user replace it by
                        // typing.
                        String timeStamp = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(new Date());
                        input.setText(timeStamp);
                        input.selectAll();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.save_dictation))
                                .setMessage(getString(R.string.enter_filename))
                                .setView(input)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String fileName = input.getText().toString().trim();
                                        // A blank name is rejected with a toast and nothing is
                                        // written; the user has to press Save again.
                                        if (fileName.matches("")) {
                                            Toast.makeText(getActivity(), getString(R.string.invalid_filename), Toast.LENGTH_SHORT).show();
                                        } else {
                                            fileName = fileName + ".txt"; //Add extension to filename entered
                                            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + getString(R.string.dictations) + "/"; //get save path
                                            try {
                                                File file = new File(filePath, fileName); //get file
                                                // An existing file is never replaced from this
                                                // dialog; the user must press Save again and choose
                                                // another name.
                                                if (file.exists()) {
                                                    Toast.makeText(getActivity(), getString(R.string.file_exits), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Creates the dictations folder on the first save.
                                                    file.getParentFile().mkdirs();
                                                    // Opened without append, so the file holds exactly
                                                    // the full, untrimmed field text.
                                                    FileOutputStream os = new FileOutputStream(file, false);  //create output stream
                                                    try (OutputStreamWriter out = new OutputStreamWriter(os)) {
                                                        out.write(stt_dictation_edittext.getText().toString());  //write file
                                                    }
                                                    // Recording the path makes later Saves overwrite
                                                    // this file without asking for a name.
                                                    currentOpenFile = filePath + fileName; //file as now open
                                                    Toast.makeText(getActivity(), getString(R.string.file_success) + " " + filePath + fileName, Toast.LENGTH_LONG).show();
                                                }
                                            } catch (IOException e) {
                                                Toast.makeText(getActivity(), getString(R.string.file_fail) + " " + filePath + fileName, Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                        break;
                    } else {
                        //Save the current file
                        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + getString(R.string.dictations) + "/"; //get save path
                        try {
                            // Overwrites the open file in full with the current field text,
                            // creating its parent folders if they are missing.
                            File openFile = new File(currentOpenFile); //get file
                            openFile.getParentFile().mkdirs();
                            FileOutputStream os = new FileOutputStream(openFile, false);  //create output stream
                            try (OutputStreamWriter out = new OutputStreamWriter(os)) {
                                out.write(stt_dictation_edittext.getText().toString());  //write file
                            }
                            Toast.makeText(getActivity(), getString(R.string.file_changes_success) + " " + currentOpenFile, Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            Toast.makeText(getActivity(), getString(R.string.file_fail) + " " + currentOpenFile, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.storage_fail), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.button_stt_add_number:
                // Opens a contact picker limited to phone numbers; the chosen row returns under
                // PICK_CONTACT_REQUEST.
                Intent pickNumberIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                pickNumberIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                if (pickNumberIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(pickNumberIntent, PICK_CONTACT_REQUEST);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.contacts_error), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.button_stt_default_number:
                // commit writes synchronously; onCreateView reads this value to prefill the field
                // the next time the view is created.
                prefs.edit().putString("default_number", stt_number_edittext.getText().toString()).commit();
                Toast.makeText(getActivity(), getString(R.string.default_num), Toast.LENGTH_LONG).show();
                break;

            case R.id.button_stt_add_email:
                Intent pickEmailIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                // Opens a contact picker limited to email addresses; the chosen row returns under
                // PICK_EMAIL_REQUEST.
                pickEmailIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                if (pickEmailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(pickEmailIntent, PICK_EMAIL_REQUEST);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.contacts_error), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.button_stt_default_email:
                prefs.edit().putString("default_email", stt_email_edittext.getText().toString()).commit();
                Toast.makeText(getActivity(), getString(R.string.default_email), Toast.LENGTH_LONG).show();
                break;

            case R.id.button_stt_send_sms:
                // The sms: URI carries the number from the field, and the dictated text goes in
                // the sms_body extra. An empty field still opens the messaging app, just with no
                // recipient.
                final Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + stt_number_edittext.getText().toString()));
                smsIntent.putExtra("sms_body", stt_dictation_edittext.getText().toString());
                if (smsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(smsIntent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.sms_error), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.button_stt_send_email:
                // The mailto: URI carries the address, and the subject and body go in extras. A
                // chooser is shown only after resolveActivity confirms that some app handles the
                // intent.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + stt_email_edittext.getText().toString()));
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, stt_dictation_edittext.getText().toString());
                if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.email_share)));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.email_error), Toast.LENGTH_LONG).show();
                }
                break;

            // Same launch as the dictate button case; it needs supportedLocales, which is why its
            // listener is attached only after the languages are known.
            case R.id.fab_stt:
                if (isSpeechRecognitionActivityPresented(getActivity()) == true) { //check for speech app
                    String lang = supportedLocales[stt_language_spinner.getSelectedItemPosition()].toString();
                    Intent recogniserIntent = new Intent();
                    recogniserIntent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, Long.valueOf(5000));
                    recogniserIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.valueOf(10000));
                    startActivityForResult(recogniserIntent, DICTATE_CHECK_CODE); //get voice processor
                } else {
                    String message;
                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        message = getString(R.string.recognition_install) + " \"Google Voice Search\"";
                    } else {
                        message = getString(R.string.recognition_install) + " \"Google Search\"";
                    }

                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setTitle(getString(R.string.voice_install))
                            .setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent installIntent;
                                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                                        installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.voicesearch"));
                                    else {
                                        installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
                                    }
                                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    if (installIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(installIntent); //open play store to get the voice search app
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.gplay_direct), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both spinners; it ignores which spinner fired and saves both
        // positions on every selection.
        int time_date_position = stt_time_date_spinner.getSelectedItemPosition();
        int language_position = stt_language_spinner.getSelectedItemPosition();
        prefs.edit().putInt("stt_time_date_position", time_date_position).commit();
        prefs.edit().putInt("stt_language_position", language_position).commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable, so read-only media returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /*
     * Check if voice recognition is present
     */
    private static boolean isSpeechRecognitionActivityPresented(Activity callerActivity) {
        boolean isPresent = false;
        try {
            PackageManager pm = callerActivity.getPackageManager();
            // Any activity that answers the recognize-speech action counts as present; an
            // exception while querying is logged and leaves the result false.
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() != 0) {
                isPresent = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPresent;
    }

    //handle requests
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code fills a different field. A cancelled result or null data leaves every
        // field unchanged.
        String number = "";
        Cursor cursor;
        String email = "";
        String[] projection;
        switch (requestCode) {
            case PICK_CONTACT_REQUEST:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri contactUri = data.getData();
                    projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
                    // Perform a query on contactUri
                    cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst(); // the cursor should move to one record
                        // Get the <column name> field index
                        int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // Retrieve the phone number from the NUMBER column
                        number = cursor.getString(numberColumnIndex);
                        // Spaces and hyphens are stripped, so "555 123-4567" becomes "5551234567".
                        number = number.replace(" ", ""); //remove spaces
                        number = number.replace("-", ""); //remove hyphens
                    }
                    // The cursor is closed even when it was empty, in which case number stays ""
                    // and the field is cleared.
                    if (cursor != null) {
                        cursor.close();
                    }
                    stt_number_edittext.setText(number);
                }
                break;

            case PICK_EMAIL_REQUEST:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri contactUri = data.getData();
                    projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA};
                    // Perform a query on the contact to get the EMAIL column
                    cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst(); // the cursor should move to one record
                        // Get the <column name> field index
                        int emailColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        // Retrieve the email from the EMAIL column
                        email = cursor.getString(emailColumnIndex);
                        // Only spaces are removed from the address.
                        email = email.replace(" ", ""); //remove spaces
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    stt_email_edittext.setText(email);
                }
                break;

            case DICTATE_CHECK_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String timeStamp = "";
                    // A time/date prefix is formatted only for a non-zero spinner position, using
                    // the pattern at that same index.
                    if (stt_time_date_spinner.getSelectedItemPosition() != 0) {
                        timeStamp = new SimpleDateFormat(stt_time_date_values[stt_time_date_spinner.getSelectedItemPosition()]).format(new Date());
                    }
                    // Only the first entry in the recognizer's result list is used.
                    String s = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                    String t = stt_dictation_edittext.getText().toString();
                    if (t.trim().matches("")) {
                        stt_dictation_edittext.setText(timeStamp + capitalizeFirstLetter(s.replace(" i ", " I ").replace("i'", "I'")));
                    } else {
                        s = (t + " " + s.replace("i'", "I'")).replace(" i ", " I "); //capitalise lone 'I'
                        stt_dictation_edittext.setText(s);
                    }
                }
                break;
        }
    }

    /**
     * Capitalizes the first letter of the input String
     */
    public String capitalizeFirstLetter(String input) {
        // An empty string is returned as is; otherwise only the first character is upper-cased,
        // using the default locale.
        if (input.length() == 0) {
            return input;
        }
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    /** Converts a string to a locale variable. Accepts:
     * <ul>
     *     <li>language</li>
     *     <li>language_country</li>
     *     <li>language_country_variant</li>
     * </ul>
     * @param localeString The string to construct the locale from
     * @return The resulting Locale
     */
    public Locale getLocaleFromString(String localeString) {
        if (localeString == null) {
            return null;
        }
        // Hyphens become underscores, so "en-US" is treated like "en_US". "default" in any letter
        // case maps to the device locale.
        localeString = localeString.trim().replace("-", "_");
        if (localeString.toLowerCase().equals("default")) {
            return Locale.getDefault();
        }

        // Extract language
        int languageIndex = localeString.indexOf('_');
        if (languageIndex == -1) {
            // No further "_" so is "{language}" only
            return new Locale(localeString, "");
        }
        String language = localeString.substring(0, languageIndex);

        // Extract country
        int countryIndex = localeString.indexOf('_', languageIndex + 1);
        if (countryIndex == -1) {
            // No further "_" so is "{language}_{country}
            String country = localeString.substring(languageIndex + 1);
            return new Locale(language, country);
        } else {
            // Assume all remaining is the variant so is "{language}_{country}_{variant}"
            String country = localeString.substring(languageIndex + 1, countryIndex);
            String variant = localeString.substring(countryIndex + 1);
            return new Locale(language, country, variant);
        }
    }

    /**
     * receiver which receives the results of whether the device supports string recognition
     */
    public class LanguageDetailsChecker extends BroadcastReceiver {
        private static final String TAG = "LanguageDetailsChecker";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true returns an empty bundle rather than null when no receiver added extras,
            // so the containsKey check below is always safe.
            Bundle results = getResultExtras(true);
            // Each answer replaces the list, so a broadcast received again adds no duplicates.
            supportedLanguages.clear();
            // Both branches put "default" first, and setLangSpinner relies on this by mapping
            // index 0 to the device locale and skipping it when parsing.
            if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                supportedLanguages.add("default"); //return to app's default locale
                supportedLanguages.addAll(results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES));
            } else {
                // Fallback codes used when the recognizer reports no language list.
                String defaultInputs[] = {"default", "en_GB", "en_US", "es_ES", "fr_FR", "it_IT", "nl_NL", "pl_PL", "pt_PT", "ro_RO", "ru_RU", "ar", "hi_IN", "zh_CN", "ja_JP"};
                supportedLanguages.addAll(Arrays.asList(defaultInputs));
            }
            setLangSpinner();
        }
    }

    /**
     * Once the languages have been detected, can set the spinner on the UI thread.
     */
    public void setLangSpinner() {
        // The raw codes are copied into the array, then replaced in place by display names.
        stt_language_options = supportedLanguages.toArray(new String[supportedLanguages.size()]);
        List<Locale> supportedLocalesList = new ArrayList<>();
        supportedLocalesList.add(Locale.getDefault()); // for default selection
        // getString needs the fragment to be attached; when it is not, entry 0 keeps the raw text
        // "default".
        if (isAdded()) { //ensure fragment has been loaded
            stt_language_options[0] = getString(R.string.set_default);
        }
        for (int i = 1; i < stt_language_options.length; i++) {
            Locale loc = getLocaleFromString(stt_language_options[i]);
            supportedLocalesList.add(loc);
            // The display name is in the device language, so "en_GB" shows as "English (United
            // Kingdom)" on an English device.
            stt_language_options[i] = loc.getDisplayName();
        }
        supportedLocales = supportedLocalesList.toArray(new Locale[supportedLocalesList.size()]);
        ArrayAdapter<String> stt_language_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stt_language_options);
        stt_language_spinner.setAdapter(stt_language_adapter);
        stt_language_spinner.setOnItemSelectedListener(this);
        int savedLangPos = prefs.getInt("stt_language_position", 0);
        int savedTimeDatePos = prefs.getInt("stt_time_date_position", 0);
        // A saved position is restored only if it fits the new list. For example, position 20 with
        // the 15-entry fallback list leaves the spinner at its own default.
        if (savedLangPos < stt_language_options.length) {
            stt_language_spinner.setSelection(savedLangPos);
        }
        stt_time_date_spinner.setOnItemSelectedListener(this);
        stt_time_date_spinner.setSelection(savedTimeDatePos);

        // Attached only now, once supportedLocales exists, because the dictation cases index it by
        // the selected position.
        stt_dictate_fab.setOnClickListener(this);
        stt_dictate_button.setOnClickListener(this);
    }
}
