/*
 * Lets the user type text and either hear it through the platform text-to-speech engine or render
 * it to a WAV file in the app's folder on external storage. Control runs from onCreate, which
 * launches the voice-data check, to onActivityResult, which builds the engine or offers the
 * installer, and then to onInit, which fills both spinners, restores their saved positions and
 * wires the speech controls. onClick reads shared state filled there: localeList runs parallel to
 * the language spinner entries and tts_rate_value to the rate entries. onItemSelected writes both
 * spinner positions to prefs, and onInit reads them back. onDetach stops and shuts the engine
 * down.
 */
package valvadex.ai_xenom_apps.SpeechToText;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that speaks or saves as WAV the text typed in, using the platform engine. The engine is
 * created only after the voice-data check succeeds, and the spinners and the speak, FAB and save
 * listeners are wired only in onInit, so those controls do nothing until the engine reports that
 * it is ready.
 */
public class TextToSpeech extends Fragment implements View.OnClickListener, android.speech.tts.TextToSpeech.OnInitListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code that lets onActivityResult pick out the reply to the voice-data check.
     */
    private static final int MY_DATA_CHECK_CODE = 111;
    /**
     * Stays null until the voice-data check passes, so reset and onDetach test it before use.
     */
    android.speech.tts.TextToSpeech mTts;
    EditText tts_speak_edittext;
    Button tts_speak_button, tts_reset_button, tts_save_button;
    ImageButton tts_fab;
    SharedPreferences prefs;
    Spinner tts_language_spinner, tts_rate_spinner;
    /**
     * Index i in the language spinner maps to localeList.get(i), and its label is
     * localeStringList.get(i). The device default can appear twice: once under the set_default
     * label and again under its display name.
     */
    List<Locale> localeList = new ArrayList<Locale>();
    List<String> localeStringList = new ArrayList<String>();
    /**
     * Parallel to the six rate labels built in onInit. Index 2 is 1.0f, normal speed, which is why
     * 2 is the default saved rate position.
     */
    Float[] tts_rate_value = {0.1f, 0.3f, 1.0f, 2.0f, 3.0f, 4.0f};
    private OnFragmentInteractionListener mListener;

    public TextToSpeech() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument Bundle; no arguments are read back.
     */
    public static TextToSpeech newInstance() {
        TextToSpeech fragment = new TextToSpeech();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private preferences file that holds the two spinner positions across runs.
        prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        Intent checkIntent = new Intent();
        checkIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // resolveActivity confirms that some activity handles the check action, since starting an
        // unhandled intent would throw ActivityNotFoundException.
        if(checkIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.tts_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_to_speech, container, false);

        tts_speak_button = (Button) view.findViewById(R.id.button_tts_speak);
        // The speak button is hidden, and the FAB runs the same case in onClick.
        tts_speak_button.setVisibility(View.GONE);

        tts_fab = (ImageButton) view.findViewById(R.id.fab_tts);

        tts_reset_button = (Button) view.findViewById(R.id.button_tts_reset);
        // Reset is wired here rather than in onInit, so it works even when no engine exists.
        tts_reset_button.setOnClickListener(this);

        tts_save_button = (Button) view.findViewById(R.id.button_tts_save);

        tts_speak_edittext = (EditText) view.findViewById(R.id.edittext_speak);

        tts_language_spinner = (Spinner) view.findViewById(R.id.spinner_tts_language);

        tts_rate_spinner = (Spinner) view.findViewById(R.id.spinner_tts_rate);

        return view;
    }

    /**
     * Forwards the URI to the host activity; does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; otherwise the cast fails and is
            // rethrown with a clearer message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // stop ends any speech in progress before shutdown releases the engine.
        if(mTts != null)
        {
            mTts.stop();
            mTts.shutdown();
        }
    }

    /**
     * Takes a flag, not a View constant: only 1 shows the FAB. Any other value hides it, including
     * View.VISIBLE, which is 0.
     */
    public void setFABVisibility(int visibility)
    {
        if(visibility == 1)
            tts_fab.setVisibility(View.VISIBLE);
        else
            tts_fab.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.button_tts_speak:
            case R.id.fab_tts:
                // The language is set only when the list is non-empty; an empty spinner reports
                // position -1. Otherwise the engine keeps its current language.
                if(tts_language_spinner.getSelectedItemPosition() >= 0 && localeList.size()>0)
                    mTts.setLanguage(localeList.get(tts_language_spinner.getSelectedItemPosition()));
                // The rate comes from the parallel array; for example, position 2 gives 1.0f.
                mTts.setSpeechRate(tts_rate_value[tts_rate_spinner.getSelectedItemPosition()]);
                // QUEUE_FLUSH makes a new request cut off whatever is still being spoken.
                mTts.speak(tts_speak_edittext.getText().toString(), android.speech.tts.TextToSpeech.QUEUE_FLUSH, null);
                break;
            // Speech is stopped only if it is playing, but the text is cleared in every case.
            case R.id.button_tts_reset:
                if(mTts != null && mTts.isSpeaking()) {
                    mTts.stop();
                }
                tts_speak_edittext.setText("");
                Toast.makeText(getActivity(), getString(R.string.reset), Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_tts_save:
                // Trimming first means whitespace-only text also counts as empty and is refused.
                if(tts_speak_edittext.getText().toString().trim().matches("")){
                    Toast.makeText(getActivity(), getString(R.string.empty_textbox), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Synthesis to a file is offered only while external storage is mounted
                    // writable.
                    if (isExternalStorageWritable()) {

                        final EditText input = new EditText(getActivity());

                        // The suggested name is the current time as
                        // day.month.year_hour.minute.second in the default locale.
                        String timeStamp = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(new Date());
                        input.setText(timeStamp);
                        // Selecting the whole suggestion lets typing replace it at once.
                        input.selectAll();

                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.save_synthesis)).setMessage(getString(R.string.filename_synthesis)).setView(input).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The name is read only when OK is pressed. A blank or
                                // whitespace-only name is rejected.
                                String fileName = input.getText().toString().trim();
                                if(fileName.matches(""))
                                {
                                    Toast.makeText(getActivity(), getString(R.string.invalid_filename), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // The extension is always appended, so a typed name of x.wav
                                    // becomes x.wav.wav.
                                    fileName = fileName + ".wav";
                                    // The trailing slash makes filePath + fileName, passed to
                                    // synthesizeToFile, name the same file that File(filePath,
                                    // fileName) checks.
                                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + getString(R.string.speech_synthesis) + "/";
                                    try {
                                        File file = new File(filePath, fileName);
                                        // An existing file is never overwritten; the user must
                                        // choose another name.
                                        if(file.exists())
                                        {
                                            Toast.makeText(getActivity(), getString(R.string.file_exits), Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            // Creates the app and synthesis folders if they are
                                            // absent.
                                            file.getParentFile().mkdirs();
                                            HashMap<String, String> myHashRender = new HashMap<String, String>();
                                            // The text itself serves as the utterance id.
                                            myHashRender.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, tts_speak_edittext.getText().toString());
                                            // Applies the same language and rate as speaking, so
                                            // the file matches what the speak path would produce.
                                            if(tts_language_spinner.getSelectedItemPosition() >= 0 && localeList.size()>0)
                                                mTts.setLanguage(localeList.get(tts_language_spinner.getSelectedItemPosition()));
                                            mTts.setSpeechRate(tts_rate_value[tts_rate_spinner.getSelectedItemPosition()]);
                                            // This map-based overload returns SUCCESS or ERROR for
                                            // queuing the request.
                                            int result = mTts.synthesizeToFile(tts_speak_edittext.getText().toString(),
                                                    myHashRender, filePath + fileName);
                                            // Success is announced when the engine accepts the
                                            // synthesis request, not when the file has been written.
                                            if(result == android.speech.tts.TextToSpeech.SUCCESS)
                                                Toast.makeText(getActivity(), getString(R.string.file_success) + filePath + fileName, Toast.LENGTH_LONG).show();
                                            else
                                                Toast.makeText(getActivity(), getString(R.string.file_fail) + filePath + fileName, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        // Any exception on this path gets the same failure toast
                                        // as an ERROR result.
                                        Toast.makeText(getActivity(), getString(R.string.file_fail) + filePath + fileName, Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getString(R.string.storage_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onInit(int status) {
        // An engine that failed to start is reported, and its controls are left unwired.
        if(status != android.speech.tts.TextToSpeech.SUCCESS) {
            Toast.makeText(getActivity(), getString(R.string.tts_error), Toast.LENGTH_LONG).show();
            return;
        }
        // Candidate locales are every locale the runtime knows; each is then tested against the
        // engine.
        Locale[] locales = Locale.getAvailableLocales();
        try {
            // Only LANG_COUNTRY_AVAILABLE is accepted. A default locale supported only at language
            // level or with a variant is left out. When it is accepted it takes index 0, which
            // matches the saved-position default of 0.
            if (mTts.isLanguageAvailable(Locale.getDefault()) == android.speech.tts.TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                localeList.add(Locale.getDefault());
                localeStringList.add(getString(R.string.set_default));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Each locale has its own try, so one that throws is skipped without ending the scan.
        for (Locale locale : locales) {
            try {
                if (mTts.isLanguageAvailable(locale) == android.speech.tts.TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    localeList.add(locale);
                    localeStringList.add(locale.getDisplayName());
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // The labels keep the same order as localeList, keeping spinner positions valid indexes
        // into it.
        String[] tts_language_options = localeStringList.toArray(new String[localeStringList.size()]);
        ArrayAdapter<String> tts_language_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, tts_language_options);
        tts_language_spinner.setAdapter(tts_language_adapter);
        // Once the adapter is set, selection callbacks call onItemSelected, which persists
        // positions.
        tts_language_spinner.setOnItemSelectedListener(this);

        // Label order must match tts_rate_value, from slowest (0.1f) to fastest (4.0f).
        String[] tts_rate_options = {getString(R.string.very_slow), getString(R.string.slow), getString(R.string.normal), getString(R.string.fast), getString(R.string.very_fast), getString(R.string.fastest)};
        ArrayAdapter<String> tts_rate_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, tts_rate_options);
        tts_rate_spinner.setAdapter(tts_rate_adapter);
        tts_rate_spinner.setOnItemSelectedListener(this);

        // The saved language position is used only when it is still inside the list, because the
        // set of available voices can shrink between runs.
        // Both saved positions are read before either is restored, because selecting one saves
        // both.
        int savedLangPos = prefs.getInt("tts_language_position", 0);
        int savedRatePos = prefs.getInt("tts_rate_position", 2);
        if(savedLangPos < tts_language_options.length)
            tts_language_spinner.setSelection(savedLangPos);
        // The rate position is restored without a bounds check, because the rate list always has
        // six entries.
        tts_rate_spinner.setSelection(savedRatePos);
        // These three listeners are wired last, after mTts and the spinners are ready for onClick.
        tts_speak_button.setOnClickListener(this);
        tts_fab.setOnClickListener(this);
        tts_save_button.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Both spinners are read whatever fired, so a single callback stores both positions.
        int language_position = tts_language_spinner.getSelectedItemPosition();
        int rate_position = tts_rate_spinner.getSelectedItemPosition();
        // Each value goes through its own editor, and commit writes it synchronously.
        prefs.edit().putInt("tts_language_position", language_position).commit();
        prefs.edit().putInt("tts_rate_position", rate_position).commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }


    /**
     * True only for MEDIA_MOUNTED; read-only media such as MEDIA_MOUNTED_READ_ONLY yields false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A reply with null data is ignored, and mTts then stays null.
        if (requestCode == MY_DATA_CHECK_CODE && data != null) {
            // The engine is built with the application context, and onInit is called back once it
            // finishes starting.
            if (resultCode == android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //the user has the necessary data - create the TTS
                mTts = new android.speech.tts.TextToSpeech(getActivity().getApplicationContext(), this);
            }
            else {
                //no data - install it now
                Intent installIntent = new Intent();
                // The engine is not created here. A later onCreate on a new fragment runs the
                // check again.
                installIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                if(installIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(installIntent);
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.tts_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Implemented by the host activity to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
