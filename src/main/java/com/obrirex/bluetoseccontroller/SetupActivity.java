/*
 * Runs a multi-page setup wizard that collects an activation code (typed into the phone field), a
 * PIN, a sync interval and a PIN-prompt choice, then looks the code up on a server over HTTPS and
 * stores a matching central in shared preferences. Each page is a FrameLayout that is switched
 * between VISIBLE and GONE with slide animations. setupNext and setupBack do the switching and
 * record currPage, which the back key passes on to setupBack. Text watchers call setupCheckNext so
 * that a Next button is enabled only when that page's required fields are filled. On the last step
 * finishSetup copies the inputs into fields and starts JsonReadActivationsTask, whose worker
 * thread parses the reply in ListActivations; that sets the setup* flags, which checkSetupResults
 * reads on the UI thread to open MainActivity or show an error.
 */
package com.obrirex.bluetoseccontroller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends Activity {

    /**
     * Assigned this activity in onCreate. Because the field is static, one value is shared by all
     * instances of the class.
     */
    private static Context context;
    private Vibrator vib;
    TelephonyManager telMgr;
    /**
     * Set only by checkSIM. It is false for an absent or unknown SIM state and true for the ready
     * state and every other state.
     */
    private boolean simAvailable;
    /**
     * Full screen height for the current orientation, taken from the display size. The global
     * layout listener compares it with the root view's height to tell whether the soft keyboard is
     * open.
     */
    private int rootHeight = 0;
    /**
     * Pixels per density-independent unit as chosen by getResolution. The keyboard test uses 150
     * times this value as its threshold, so getResolution must run before the first layout pass.
     */
    private static float densMultiplier;
    /**
     * Host name put into the activations URL. onCreate fills it from the stored preference, or
     * uses the default host when the stored value is empty.
     */
    private String AlarmtabServerAddress = "";
    public int density;
    /**
     * onStop removes any pending runnable from each of these handlers that is non-null and then
     * sets the handler to null, so nothing posted to them runs after the screen stops.
     */
    private Handler imageHandler, hideHandler, statusHandler, handlerFinish, toastHandler;
    private Runnable imageRunnable, hideRunnable, statusRunnable, runnableFinish, toastRunnable;
    private InputMethodManager imm;
    private View activityRootView;
    /**
     * Kept up to date by the global layout listener. hideKeyboard checks it because
     * toggleSoftInput flips the keyboard state and would open a closed keyboard.
     */
    private boolean keyboardShown = false;
    private Button setupBack1, setupBack2, setupBack3, setupBack4a, setupBack4b, setupBack5a , setupBack5b;
    private Button setupNext1, setupNext2, setupNext3, setupNext4a, setupNext4b, setupNext5a, setupNext5b;
    private TextView setupDesc3;
    private TextView summaryDeviceNameAlarm, summaryPhoneAlarm, summaryPINCentralAlarm, summaryCaptionAlarm, summarySyncInterval, summaryPINActivate;
    private TextView summaryDeviceNameDevice, summaryPhoneDevice;
    private TextView summaryCommandArming, summaryCommandDisarming, summaryCommandPartlyArming, summaryCommandAlertOff, summaryCommandStatus, summaryCommandDeviceOn, summaryCommandDeviceOff ;
    private ScrollView setupScroll1, setupScroll2, setupScroll3, setupScroll4a, setupScroll4b, setupScroll5a, setupScroll5b;
    private FrameLayout setupFrame1, setupFrame2, setupFrame3, setupFrame4a, setupFrame4b, setupFrame5a, setupFrame5b;
    private ImageView infoSerial, infoPIN, infoPhone, infoCaption, infoSync;
    private Switch activatePINSwitch;
    /**
     * Labels shown in the sync spinner. syncEntriesValues below is read at the same index, so the
     * two resource arrays must have the same length and order.
     */
    private String [] syncEntries;
    private String [] syncEntriesValues;
    private EditText inputDeviceName;
    private EditText inputPhone;
    private EditText inputCaption;
    private EditText inputPINCentral;
    private EditText inputCommandArming;
    private EditText inputCommandDisarming;
    private EditText inputCommandPartlyArming;
    private EditText inputCommandAlertOff;
    private EditText inputCommandStatus;
    private EditText inputCommandDeviceOn;
    private EditText inputCommandDeviceOff;
    private Spinner syncIntervalSpinner;
    /**
     * Built in onCreate with a 30 000 ms connect timeout and a 40 000 ms socket timeout.
     */
    private DefaultHttpClient httpclient;
    private HttpParams httpParameters;
    /**
     * The inputUser* fields are written by finishSetup on the UI thread and read by
     * ListActivations on the task's worker thread. finishSetup writes them before the task starts,
     * so the worker sees the final values.
     */
    String inputUserSerial = "";
    String inputUserPhone = "";
    String inputUserPIN = "";
    String inputUserCaption = "";
    int inputUserInterval = 60;
    boolean inputUserPINActivate = true;
    /**
     * At most one lookup task is kept. getActivations cancels the previous one before starting a
     * new one.
     */
    private JsonReadActivationsTask readActivationsTask;
    /**
     * Raw response body. doInBackground writes it and ListActivations then parses it on the same
     * worker thread.
     */
    private String jsonResult;
    /**
     * The result flags are reset in onPreExecute, set by ListActivations and read by
     * checkSetupResults after the task ends.
     */
    boolean setupAdded = false;
    boolean setupAlreadyAdded = false;
    boolean setupError = false;
    boolean setupErrorPIN = false;
    boolean setupErrorCode = false;
    private ProgressDialog progressDialog;
    /**
     * Page number that the back key passes to setupBack. It is updated by every page transition.
     */
    private int currPage = 1;
    Animation animationHide, animationShow,
            animationPushLeftIn, animationPushRightIn, animationPushLeftOut, animationPushRightOut, animationPushTopIn, animationPushBottomOut;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        context = this;
        vib = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
        telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Every preference read and write in this class goes through GlobalVars.prefs.
        // setDefaultValues with false applies the XML defaults only if they have not been applied
        // before.
        GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        String myServerAddress = GlobalVars.prefs.getString("AlarmtabServerAddress", "alarm-server.example");
        // One-time reset. While ResetServerAddressDone is still false, the stored server address
        // is cleared and the flag is set. Later launches keep whatever address is stored.
        boolean resetCentrals = GlobalVars.prefs.getBoolean("ResetServerAddressDone", false);
        if (!resetCentrals) {
            GlobalVars.prefs.edit().putBoolean("ResetServerAddressDone", true).commit();
            GlobalVars.prefs.edit().putString("AlarmtabServerAddress", "").commit();
            myServerAddress = "";
        }
        // Example: after the reset the stored address is the empty string, so the default host is
        // used until some other code stores a non-empty address.
        if (!myServerAddress.equals(""))
            AlarmtabServerAddress = myServerAddress;
        else
            AlarmtabServerAddress = "alarm-server.example";

        // Must run before the layout listener added below first fires, because that listener
        // multiplies by densMultiplier.
        getResolution();

        httpParameters = new BasicHttpParams();
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 40000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        httpclient = new DefaultHttpClient();
        httpclient.setParams(httpParameters);

        animationHide = AnimationUtils.loadAnimation(this, R.anim.animation_hide);
        animationShow = AnimationUtils.loadAnimation(this, R.anim.animation_show);
        animationPushLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        animationPushLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        animationPushRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        animationPushRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        animationPushTopIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        animationPushBottomOut = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);

        // All seven page frames start hidden. Only frame 1 is made visible at the end of onCreate,
        // after every listener has been attached.
        setupFrame1 = (FrameLayout)findViewById(R.id.setupFrame1);
        setupFrame2 = (FrameLayout)findViewById(R.id.setupFrame2);
        setupFrame3 = (FrameLayout)findViewById(R.id.setupFrame3);
        setupFrame4a = (FrameLayout)findViewById(R.id.setupFrame4a);
        setupFrame4b = (FrameLayout)findViewById(R.id.setupFrame4b);
        setupFrame5a = (FrameLayout)findViewById(R.id.setupFrame5a);
        setupFrame5b = (FrameLayout)findViewById(R.id.setupFrame5b);
        setupFrame1.setVisibility(View.GONE);
        setupFrame2.setVisibility(View.GONE);
        setupFrame3.setVisibility(View.GONE);
        setupFrame4a.setVisibility(View.GONE);
        setupFrame4b.setVisibility(View.GONE);
        setupFrame5a.setVisibility(View.GONE);
        setupFrame5b.setVisibility(View.GONE);

        setupBack1 = (Button)findViewById(R.id.buttonCancel1);
        setupBack2 = (Button)findViewById(R.id.buttonCancel2);
        setupBack3 = (Button)findViewById(R.id.buttonCancel3);
        setupBack4a = (Button)findViewById(R.id.buttonCancel4a);
        setupBack4b = (Button)findViewById(R.id.buttonCancel4b);
        setupBack5a = (Button)findViewById(R.id.buttonCancel5a);
        setupBack5b = (Button)findViewById(R.id.buttonCancel5b);
        setupNext1 = (Button)findViewById(R.id.buttonNext1);
        setupNext2 = (Button)findViewById(R.id.buttonNext2);
        setupNext3 = (Button)findViewById(R.id.buttonNext3);
        setupNext4a = (Button)findViewById(R.id.buttonNext4a);
        setupNext4b = (Button)findViewById(R.id.buttonNext4b);
        setupNext5a = (Button)findViewById(R.id.buttonNext5a);
        setupNext5b = (Button)findViewById(R.id.buttonNext5b);
        setupDesc3 = (TextView)findViewById(R.id.setupDesc3);
        summaryDeviceNameAlarm = (TextView)findViewById(R.id.summaryDeviceNameAlarm);
        summaryDeviceNameDevice = (TextView)findViewById(R.id.summaryDeviceNameDevice);
        summaryPhoneAlarm = (TextView)findViewById(R.id.summaryPhoneNumberAlarm);
        summaryCaptionAlarm = (TextView)findViewById(R.id.summaryCaptionAlarm);
        summaryPINCentralAlarm = (TextView)findViewById(R.id.summaryPINCentralAlarm);
        summaryPhoneDevice = (TextView)findViewById(R.id.summaryPhoneNumberDevice);
        summaryCommandDeviceOn = (TextView)findViewById(R.id.summaryCommandDeviceOn);
        summarySyncInterval = (TextView)findViewById(R.id.summarySyncIntervalAlarm);
        summaryPINActivate = (TextView)findViewById(R.id.summaryPINActivateAlarm);

        setupScroll1 = (ScrollView)findViewById(R.id.setupScroll1);
        setupScroll2 = (ScrollView)findViewById(R.id.setupScroll2);
        setupScroll3 = (ScrollView)findViewById(R.id.setupScroll3);
        setupScroll4a = (ScrollView)findViewById(R.id.setupScroll4a);
        setupScroll4b = (ScrollView)findViewById(R.id.setupScroll4b);
        setupScroll5a = (ScrollView)findViewById(R.id.setupScroll5a);
        setupScroll5b = (ScrollView)findViewById(R.id.setupScroll5b);
        inputDeviceName = (EditText)findViewById(R.id.inputName);
        inputPhone = (EditText) findViewById(R.id.inputPhone);
        inputCaption = (EditText) findViewById(R.id.inputCaption);
        inputPINCentral = (EditText)findViewById(R.id.inputPIN);
        inputCommandArming = (EditText)findViewById(R.id.inputCommandArming);
        inputCommandDisarming = (EditText)findViewById(R.id.inputCommandDisarming);
        inputCommandPartlyArming = (EditText)findViewById(R.id.inputCommandPartlyArming);
        inputCommandAlertOff = (EditText)findViewById(R.id.inputCommandAlertOff);
        inputCommandStatus = (EditText)findViewById(R.id.inputCommandStatus);
        inputCommandDeviceOn = (EditText)findViewById(R.id.inputCommandDeviceOn);
        inputCommandDeviceOff = (EditText)findViewById(R.id.inputCommandDeviceOff);
        syncIntervalSpinner = (Spinner)findViewById(R.id.syncSpinner);
        activatePINSwitch = (Switch)findViewById(R.id.activatePINSwitch);

        infoSerial = (ImageView)findViewById(R.id.infoSerial);
        infoPhone = (ImageView)findViewById(R.id.infoPhone);
        infoPIN = (ImageView)findViewById(R.id.infoPIN);
        infoCaption = (ImageView)findViewById(R.id.infoCaption);
        infoSync = (ImageView)findViewById(R.id.infoSync);

        // Only the first page and the two summary pages start with Next enabled. The page 3 and 4a
        // buttons are switched on by setupCheckNext as their fields fill in.
        setupNext1.setEnabled(true);
        setupNext2.setEnabled(false);
        setupNext3.setEnabled(false);
        setupNext4a.setEnabled(false);
        setupNext4b.setEnabled(false);
        setupNext5a.setEnabled(true);
        setupNext5b.setEnabled(true);

        syncEntries = getResources().getStringArray(R.array.sync_interval_entries);
        syncEntriesValues = getResources().getStringArray(R.array.sync_interval_entriesvalues);

        // The string array is copied into a list so that an ArrayAdapter with the small custom
        // item layouts can show it.
        ArrayList<CharSequence> myList = new ArrayList<CharSequence>();
        for (int i = 0; i < syncEntries.length; i++){
            myList.add(syncEntries[i]);
        }
        ArrayAdapter<CharSequence> sp = new ArrayAdapter<CharSequence>(this, R.layout.spinner_small_item2, myList);
        sp.setDropDownViewResource(R.layout.spinner_dropdown_item2);
        syncIntervalSpinner.setAdapter(sp);
        // Index 1, the second entry, is the default interval. The same position later selects both
        // the summary label and the numeric value from syncEntriesValues.
        syncIntervalSpinner.setSelection(1);

        // Each info icon vibrates for 30 ms and opens showInfo with its own help text under a
        // shared title.
        infoSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                showInfo(getString(R.string.info_title), getString(R.string.serial_info));
            }
        });
        infoPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                showInfo(getString(R.string.info_title), getString(R.string.activation_code_info));
            }
        });
        infoPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                showInfo(getString(R.string.info_title), getString(R.string.pin_central_info));
            }
        });
        infoCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                showInfo(getString(R.string.info_title), getString(R.string.device_caption_info));
            }
        });
        infoSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                showInfo(getString(R.string.info_title), getString(R.string.sync_interval_info));
            }
        });
        // onTextChanged runs after the edit is already in the field, so setupCheckNext reads the
        // new text. The name, phone and PIN watchers all re-check page 3.
        inputDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(3);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(3);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        inputPINCentral.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(3);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        // Each of the seven command fields re-checks page 4 on every edit.
        inputCommandArming.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(4);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        inputCommandDisarming.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(4);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        inputCommandPartlyArming.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(4);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        inputCommandAlertOff.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(4);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        inputCommandStatus.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(4);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        inputCommandDeviceOn.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(4);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
        inputCommandDeviceOff.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setupCheckNext(4);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });

        // Back buttons vibrate for 10 ms and call setupBack with the page number of the transition
        // they stand for. Several buttons share the same number.
        setupBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupBack(1);
            }
        });
        setupBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupBack(2);
            }
        });
        setupBack3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupBack(2);
            }
        });
        setupBack4a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupBack(4);
            }
        });
        setupBack4b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupBack(4);
            }
        });
        setupBack5a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupBack(5);
            }
        });
        setupBack5b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupBack(5);
            }
        });
        // Next buttons vibrate for 10 ms and call setupNext with the target step number. Step 5
        // starts the server lookup and does not change the page.
        setupNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupNext(2);
            }
        });
        setupNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupNext(2);
            }
        });
        setupNext3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupNext(4);
            }
        });
        setupNext4a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupNext(4);
            }
        });
        setupNext4b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupNext(4);
            }
        });
        setupNext5a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupNext(5);
            }
        });
        setupNext5b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(10);
                setupNext(5);
            }
        });
        // Page 1 is shown only once all views and listeners are ready.
        setupFrame1.setVisibility(View.VISIBLE);

        // Takes the larger display dimension, which is the height in portrait. Example: a 1080 x
        // 1920 display gives rootHeight 1920. onConfigurationChanged recomputes it after rotation.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        if (size.x > size.y)
            rootHeight = size.x;
        else
            rootHeight = size.y;

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // First child of the content frame, which is the root of the inflated activity_setup
        // layout. Its height shrinks when the window resizes for the keyboard.
        activityRootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: with densMultiplier 2 the threshold is 300 px. If rootHeight is 1920
                // and the view is 1100 px tall, the difference is 820, which is above 300, so the
                // keyboard counts as shown.
                int heightDiff = rootHeight - activityRootView.getHeight();
                if (heightDiff > densMultiplier * 150) {
                    keyboardShown = true;
                }
                else {
                    keyboardShown = false;
                }
            }
        });

        // Suggests a default caption from how many alarms already exist. If an existing alarm
        // already uses the suggested text, the alternate string is used instead. When ALARM_COUNT
        // is 3 or more no branch matches and the caption stays empty.
        String captionText = "";
        if (GlobalVars.ALARM_COUNT == 0)
            captionText = getString(R.string.alarm_system1);
        else if (GlobalVars.ALARM_COUNT == 1) {
            captionText = getString(R.string.alarm_system2);
            if (GlobalVars.DEVICE_CAPTION_ALARM1.equals(captionText))
                captionText = getString(R.string.alarm_system02);
        }
        else if (GlobalVars.ALARM_COUNT == 2) {
            captionText = getString(R.string.alarm_system3);
            if ((GlobalVars.DEVICE_CAPTION_ALARM1.equals(captionText)) ||
                    (GlobalVars.DEVICE_CAPTION_ALARM2.equals(captionText)))
                captionText = getString(R.string.alarm_system03);
        }

        inputCaption.setText(captionText);
        // Places the cursor after the suggested text so the user can type right after it.
        inputCaption.setSelection(captionText.length());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void onConfigurationChanged(Configuration config) {
        // Reads the orientation from the current resources rather than from the config argument.
        // Both reflect the new state by the time this callback runs.
        int orientation = getResources().getConfiguration().orientation;

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // In landscape the smaller dimension is the height, and in portrait the larger one.
        // Example: a 1920 x 1080 landscape display gives 1080. This keeps the keyboard test
        // matched to the rotated window.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (size.x > size.y)
                rootHeight = size.y;
            else
                rootHeight = size.x;
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (size.x > size.y)
                rootHeight = size.x;
            else
                rootHeight = size.y;
        }
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls GlobalVars.getPrefState with the application context on every resume, before the
        // user acts on this screen again.
        GlobalVars.getPrefState(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Clears SetupActive whenever the screen stops. A lookup still running therefore no longer
        // shows as active, and onPostExecute clears the flag again when the task ends.
        GlobalVars.prefs.edit().putBoolean("SetupActive", false).commit();

        if (handlerFinish != null) {
            handlerFinish.removeCallbacks(runnableFinish);
            handlerFinish = null;
        }
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler = null;
        }
        if (toastHandler != null) {
            toastHandler.removeCallbacks(toastRunnable);
            toastHandler = null;
        }
        if (statusHandler != null) {
            statusHandler.removeCallbacks(statusRunnable);
            statusHandler = null;
        }
        if (imageHandler != null) {
            imageHandler.removeCallbacks(imageRunnable);
            imageHandler = null;
        }
        super.onStop();
    }

    /**
     * HIDE_NOT_ALWAYS with toggleSoftInput closes the keyboard when it is open. The keyboardShown
     * check stops the same call from opening a closed keyboard.
     */
    public void hideKeyboard() {
        if (keyboardShown)
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    /**
     * Maps the SIM state to simAvailable. Only ABSENT and UNKNOWN give false, so states such as
     * PIN_REQUIRED or NETWORK_LOCKED count as available.
     */
    public void checkSIM() {
        int simstate = telMgr.getSimState();
        switch (simstate) {
            case (TelephonyManager.SIM_STATE_ABSENT):
                simAvailable = false;
                break;
            case (TelephonyManager.SIM_STATE_READY):
                simAvailable = true;
                break;
            case (TelephonyManager.SIM_STATE_UNKNOWN):
                simAvailable = false;
                break;
            default:
                simAvailable = true;
                break;
        }
    }

    /**
     * Enables or disables a page's Next button from the current field contents. Text made only of
     * spaces counts as filled, because isEmpty is checked without trimming.
     */
    private void setupCheckNext(final int page) {
        String stringPINCentral = "";
        String stringPhone = "";
        String stringCommandArming = "";
        String stringCommandDisArming = "";
        String stringCommandPartlyArming = "";
        String stringCommandAlertOff = "";
        String stringCommandStatus = "";
        String stringCommandDeviceOn = "";
        String stringCommandDeviceOff = "";

        switch (page) {
            case 2:
                setupNext2.setEnabled(true);
                break;
            case 3:
                // Page 3 needs both the phone field (which holds the activation code) and the PIN.
                // The name field also triggers this check, but it does not affect the result.
                stringPhone = inputPhone.getText().toString();
                stringPINCentral = inputPINCentral.getText().toString();
                if (!stringPINCentral.isEmpty() && (!stringPhone.isEmpty()))
                    setupNext3.setEnabled(true);
                else
                    setupNext3.setEnabled(false);
                break;
            case 4:
                // All seven command fields are read, but only the arming, disarming, partly
                // arming, alert off and status fields decide whether Next on page 4a is enabled.
                stringCommandArming = inputCommandArming.getText().toString();
                stringCommandDisArming = inputCommandDisarming.getText().toString();
                stringCommandPartlyArming = inputCommandPartlyArming.getText().toString();
                stringCommandAlertOff = inputCommandAlertOff.getText().toString();
                stringCommandStatus = inputCommandStatus.getText().toString();
                stringCommandDeviceOn = inputCommandDeviceOn.getText().toString();
                stringCommandDeviceOff = inputCommandDeviceOff.getText().toString();
                if (!stringCommandArming.isEmpty() && !stringCommandDisArming.isEmpty() && !stringCommandPartlyArming.isEmpty() &&
                        !stringCommandAlertOff.isEmpty() && !stringCommandStatus.isEmpty())
                    setupNext4a.setEnabled(true);
                else
                    setupNext4a.setEnabled(false);
                break;
        }
    }

    /**
     * Moves forward to the step given by frame. The incoming frame is made visible before its
     * slide-in starts. The outgoing frame stays visible for 300 ms so its slide-out can play, and
     * only then is set to GONE.
     */
    private void setupNext(final int frame) {
        String stringScrollMessage = "";
        String currDevice = "n/a";
        String stringPINActivate = "";

        switch (frame) {
            case 1:
                setupFrame2.setVisibility(View.VISIBLE);
                setupFrame1.startAnimation(animationPushLeftOut);
                setupFrame2.startAnimation(animationPushRightIn);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupFrame1.setVisibility(View.GONE);
                    }
                }, 300);
                currPage = 2;
                setupScroll2.scrollTo(0, 0);
                break;
            // Step 2 goes straight from frame 1 to frame 3, shows frame 3 scrolled to the top and
            // sets its description text. currPage stays 2, so the back key then calls
            // setupBack(2), which returns to frame 1.
            case 2:
                setupFrame3.setVisibility(View.VISIBLE);

                setupFrame1.startAnimation(animationPushLeftOut);
                setupFrame3.startAnimation(animationPushRightIn);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupFrame1.setVisibility(View.GONE);
                    }
                }, 300);

                setupScroll3.scrollTo(0, 0);

                stringScrollMessage = getResources().getString(R.string.setupDescText3a);

                setupDesc3.setText(stringScrollMessage);
                currPage = 2;
                break;
            case 3:
                setupFrame4a.setVisibility(View.VISIBLE);

                setupFrame4a.startAnimation(animationPushRightIn);
                setupScroll4a.scrollTo(0, 0);

                setupFrame3.startAnimation(animationPushLeftOut);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupFrame3.setVisibility(View.GONE);
                    }
                }, 300);
                currPage = 4;
                break;
            case 4:
                // Example: a device name of "home" becomes "AT-home", which the summary shows as
                // "AT-HOME".
                currDevice = "AT-" + inputDeviceName.getText();
                String yesText = getString(R.string.yes_text);
                String noText = getString(R.string.no_text);
                if (activatePINSwitch.isChecked())
                    stringPINActivate = yesText;
                else
                    stringPINActivate = noText;
                summaryDeviceNameAlarm.setText(currDevice.toUpperCase());
                summaryPhoneAlarm.setText(inputPhone.getText());
                summaryPINCentralAlarm.setText(inputPINCentral.getText());
                summaryCaptionAlarm.setText(inputCaption.getText());
                // The spinner position indexes the label array here, and the same position indexes
                // the value array in step 5.
                summarySyncInterval.setText(syncEntries[syncIntervalSpinner.getSelectedItemPosition()]);
                summaryPINActivate.setText(stringPINActivate);

                setupFrame5a.setVisibility(View.VISIBLE);
                setupFrame3.startAnimation(animationPushLeftOut);
                setupFrame5a.startAnimation(animationPushRightIn);
                setupScroll5a.scrollTo(0, 0);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupFrame3.setVisibility(View.GONE);
                    }
                }, 300);
                currPage = 5;
                break;
            // Step 5 hands the raw form values to finishSetup. The interval is passed as the value
            // string from syncEntriesValues, not the label, and the device id is passed as an
            // empty string.
            case 5:
                finishSetup("", inputPhone.getText().toString(), inputPINCentral.getText().toString(),
                        syncEntriesValues[syncIntervalSpinner.getSelectedItemPosition()],
                        activatePINSwitch.isChecked());
                break;
        }
        // Runs after every transition so that the keyboard does not stay open over the new page.
        hideKeyboard();
    }

    /**
     * Moves back according to frame. Case 1 leaves setup, case 2 returns from frame 3 to frame 1,
     * case 4 returns from 4a to frame 3, and case 5 returns from the summary to frame 3. Example
     * with the back key: on the summary currPage is 5, so the next page is frame 3 with currPage
     * 2, then frame 1 with currPage 1, and a last press exits.
     */
    private void setupBack(final int frame) {
        switch (frame) {
            case 1:
                // Leaving setup turns off the show_setup preference. MainActivity is opened only
                // when at least one alarm is already configured; otherwise finish simply closes
                // this screen.
                GlobalVars.prefs.edit().putBoolean("show_setup", false).commit();
                setupFrame1.setAnimation(animationPushRightOut);
                finish();
                if (GlobalVars.ALARM_COUNT > 0) {
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(R.anim.animation_show, R.anim.animation_hide);
                }
                break;
            case 2:
                setupFrame1.setVisibility(View.VISIBLE);

                setupFrame3.startAnimation(animationPushRightOut);
                setupFrame1.startAnimation(animationPushLeftIn);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupFrame3.setVisibility(View.GONE);
                    }
                }, 300);
                setupScroll1.scrollTo(0, 0);
                currPage = 1;
                break;
            case 3:
                setupFrame2.setVisibility(View.VISIBLE);

                setupFrame3.startAnimation(animationPushRightOut);
                setupFrame2.startAnimation(animationPushLeftIn);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupFrame3.setVisibility(View.GONE);
                    }
                }, 300);
                setupScroll2.scrollTo(0, 0);
                currPage = 2;
                break;
            case 4:
                setupFrame4a.startAnimation(animationPushRightOut);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupFrame4a.setVisibility(View.GONE);
                    }
                }, 300);
                setupFrame3.setVisibility(View.VISIBLE);
                setupFrame3.startAnimation(animationPushLeftIn);
                setupScroll3.scrollTo(0, 0);
                currPage = 3;
                break;
            case 5:
                setupFrame3.setVisibility(View.VISIBLE);
                setupFrame5a.startAnimation(animationPushRightOut);
                setupFrame3.startAnimation(animationPushLeftIn);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupFrame5a.setVisibility(View.GONE);
                    }
                }, 300);
                setupScroll3.scrollTo(0, 0);
                currPage = 2;
                break;
        }
        hideKeyboard();
    }

    /**
     * Picks the dialog text from the goal key, and any key other than the two named ones gets the
     * adding-device text. The dialog cannot be cancelled, so it stays up until hideProgress is
     * called.
     */
    public void showProgress(String goal){
        String typeText = "";
        switch (goal) {
            case "sending":
                typeText = getResources().getString(R.string.sendingText);
                break;
            case "addingAlarm":
                typeText = getResources().getString(R.string.addingAlarmText);
                break;
            default:
                typeText = getResources().getString(R.string.addingDeviceText);
                break;
        }

        // A new dialog is created on each call and replaces the field's reference, so hideProgress
        // can dismiss only the most recently shown one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(typeText);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgress(){
        // Safe to call when no dialog was ever shown or when it is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Saves the form values in fields for the lookup task, then starts the lookup only if the
     * device is online; otherwise it shows the offline error. intervalID must be an integer string
     * such as the values array holds, or parseInt throws NumberFormatException.
     */
    void finishSetup(String deviceID, String phoneID, String pinID, String intervalID, boolean activateID) {
        int interval;
        interval = Integer.parseInt(intervalID);

        // All spaces are removed before the code is used in the URL or compared. Example: "AB 12
        // 34" becomes "AB1234".
        inputUserPhone = phoneID.replaceAll(" ", "");

        inputUserPIN = pinID;
        inputUserCaption = "";
        inputUserInterval = interval;
        inputUserPINActivate = activateID;

        if (checkOnline()){
            getActivations();
        }
        else {
            showInfo(getString(R.string.error_title), getString(R.string.error_offline));
        }
    }

    /**
     * Builds a dialog from the dialog_ask layout with the given headline and text. The OK button
     * and the back key or an outside tap all close it, and nothing else happens when it closes.
     */
    public void showInfo(String headline, String info) {
        AlertDialog myDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_ask, null);
        TextView txtDialogHeadline = (TextView) view.findViewById(R.id.dialog_headline);
        TextView txtDialogText = (TextView) view.findViewById(R.id.dialog_text);
        txtDialogHeadline.setText(headline);
        txtDialogText.setText(info);

        builder.setView(view);

        builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        myDialog = builder.create();
        myDialog.setCancelable(true);
        myDialog.show();
    }

    private void getResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // densityDpi is kept in the density field before being mapped to a multiplier.
        density = getResources().getDisplayMetrics().densityDpi;
        // Example: densityDpi 480 (xxhigh) maps to 3. Any value without its own case, such as
        // xxxhigh or an in-between density, falls to the default of 2.
        switch(getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densMultiplier = (float)1;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densMultiplier = (float)1;
                break;
            case DisplayMetrics.DENSITY_TV:
                densMultiplier = (float)1.5;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densMultiplier = (float)1.5;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densMultiplier = (float)2;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densMultiplier = (float)3;
                break;
            default:
                densMultiplier = (float)2;
                break;
        }
    }

    /**
     * The online test is done by AppStatus. finishSetup calls it before every lookup.
     */
    public boolean checkOnline() {
        return AppStatus.getInstance(this).isOnline(this);
    }

    /**
     * Cancels any lookup still running so that only one task writes the shared result fields at a
     * time. cancel(true) also interrupts that task's worker thread.
     */
    private void getActivations() {
        if (readActivationsTask != null) {
            readActivationsTask.cancel(true);
            readActivationsTask = null;
        }
        readActivationsTask = new JsonReadActivationsTask();
        // Uri.encode percent-encodes the code so that characters such as "+" or "&" cannot break
        // the query string. Example: "A+1" is sent as "A%2B1".
        String url = "https://" + AlarmtabServerAddress + "/i/getamgactivationssingle2.php?code=" + Uri.encode(inputUserPhone);
        Utils.executeAsyncTask(readActivationsTask, new String[]{url});
    }

    /**
     * Performs one activations lookup. Its outcome reaches the activity through jsonResult, the
     * setup* flags and readError, not through the result string, which is always null.
     */
    private class JsonReadActivationsTask extends AsyncTask<String, Void, String> {
        /**
         * Per-task error flag for network and read failures. JSON errors are reported separately
         * through setupError.
         */
        boolean readError;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. It marks setup as active and clears every
            // flag from an earlier attempt so that old results cannot leak into this one.
            GlobalVars.prefs.edit().putBoolean("SetupActive", true).commit();

            readError = false;
            setupAdded = false;
            setupAlreadyAdded = false;
            setupError = false;
            setupErrorPIN = false;
            setupErrorCode = false;
            Log.e("Get Activations", "Started");
            showProgress("addingAlarm");
        }

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urls[0]);
                // The cast holds because getActivations always builds an https URL.
                urlConnection = (HttpsURLConnection) url.openConnection();
                // The request waits at most 3 s to connect and 15 s for each read. A timeout
                // throws an IOException, which sets readError.
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(
                        SSLCertificateSocketFactory.getDefault(0 /* timeout */, null));
                urlConnection.connect();
                // For an HTTP error status getInputStream throws an IOException, so the parser
                // runs only on a successful response.
                InputStream in = urlConnection.getInputStream();
                if (in != null) {
                    jsonResult = inputStreamToString(in).toString();
                    // The parse runs here on the worker thread. Everything it writes to
                    // preferences and GlobalVars is done before onPostExecute reads the flags.
                    ListActivations();
                }
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
                readError = true;
                Log.e("Get Activations", "Error");
            } catch (IOException e1) {
                readError = true;
                Log.e("Get Activations", "Error2");
                e1.printStackTrace();
            } finally {
                // The connection is closed whether the request succeeds or fails.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return null;
        }

        /**
         * Joins all lines without separators, which is harmless for JSON. On a read error it
         * returns whatever was read so far and sets readError, which onPostExecute reports instead
         * of parsing results.
         */
        private StringBuilder inputStreamToString(InputStream is) {
            String rLine = "";
            StringBuilder answer = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            try {
                while ((rLine = rd.readLine()) != null) {
                    answer.append(rLine);
                }
            } catch (IOException e) {
                readError = true;
                Log.e("Get Activations", "Error3");
                e.printStackTrace();
            }
            return answer;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. A network or read error shows the generic not-found message;
            // otherwise checkSetupResults interprets the flags set by the parse.
            Log.e("Get Activations", "Finished");
            hideProgress();
            if (readError) {
                showInfo(getString(R.string.error_title), getString(R.string.error_not_found));
            } else
                checkSetupResults();
            GlobalVars.prefs.edit().putBoolean("SetupActive", false).commit();
        }
    }

    public void checkSetupResults() {
        // Any error flag takes precedence over a successful add. Among errors, a PIN mismatch is
        // reported first, then a missing code, then a general parse error.
        if (setupError || setupErrorPIN || setupErrorCode) {
            if (setupErrorPIN) {
                showInfo(getString(R.string.error_title), getString(R.string.error_pin_not_found));
            }
            else if (setupErrorCode) {
                showInfo(getString(R.string.error_title), getString(R.string.error_code_not_found));
            }
            else {
                showInfo(getString(R.string.error_title), getString(R.string.error_not_found));
            }
        }
        else {
            if (setupAdded) {
                // Sets NewCentralAdded once a central has been stored.
                GlobalVars.prefs.edit().putBoolean("NewCentralAdded", true).commit();

                // Writing false and then true makes the second commit a real change even when the
                // stored value was already true, so any preference change listener would see it.
                GlobalVars.prefs.edit().putBoolean("UpdateTokenDB", false).commit();
                GlobalVars.prefs.edit().putBoolean("UpdateTokenDB", true).commit();
                // The setup screen is finished and MainActivity is started with the show/hide
                // animations.
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.animation_show, R.anim.animation_hide);
            }
            else if (setupAlreadyAdded){
                Log.e("Get Activations", "Error7");
                showInfo(getString(R.string.error_title), getString(R.string.error_already_added));
            }
        }
        GlobalVars.prefs.edit().putBoolean("SetupActive", false).commit();
    }

    /**
     * Parses jsonResult as an object holding an "amgactivations" array and adds each matching row
     * as a new central. Every row field is read with opt getters, which return an empty string or
     * 0 for a missing key instead of throwing. Only a malformed document or a non-object array
     * element reaches the JSONException handler, which sets setupError.
     */
    private void ListActivations() {
        String currCode = "";
        String currSerial = "";
        String currDealer = "";
        String currDeviceName = "";
        String currDeviceCaption = "";
        String currColor = "";
        String currSyncActive = "";
        int currRow = 0;
        boolean currActive = false;
        boolean currBanned = false;

        String currFloors = "";

        if (jsonResult != null) {
            try {
                Log.e("JSON", "Activations read");
                JSONObject jsonResponse = new JSONObject(jsonResult);
                JSONArray jsonMainNode = jsonResponse.optJSONArray("amgactivations");
                // no activation for the code entered
                setupErrorCode = jsonMainNode == null || jsonMainNode.length() == 0;
                if (jsonMainNode != null) {
                    int lengthJsonArr = jsonMainNode.length();
                    // number of centrals added from this response
                    int addedCount = 0;
                    for (int i = 0; i < lengthJsonArr; i++) {
                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                        currRow = jsonChildNode.optInt("row");
                        currCode = jsonChildNode.optString("code");
                        currSerial = jsonChildNode.optString("serial_alarmtab");
                        currDealer = jsonChildNode.optString("dealer");

                        // Any positive number counts as activated, and a missing or non-numeric
                        // value reads as 0.
                        currActive = jsonChildNode.optInt("activated_alarmtab") > 0;
                        currDeviceCaption = jsonChildNode.optString("mail");
                        currDeviceName = jsonChildNode.optString("name");
                        currBanned = jsonChildNode.optInt("banned") > 0;

                        String currState = jsonChildNode.optString("state");
                        String currNetworkID = jsonChildNode.optString("network_id");
                        String currSecretKey = jsonChildNode.optString("secret_key");
                        String currSensorUserPW = jsonChildNode.optString("sensor_user_password");
                        String currSensorFavorites = jsonChildNode.optString("favorites");
                        String currSensorCaptions = jsonChildNode.optString("favorite_captions");
                        String currSensorTypes = jsonChildNode.optString("favorite_types");
                        String currSensorLocked = jsonChildNode.optString("favorite_locked");
                        currFloors = jsonChildNode.optString("floors");
                        String currFloorCaptions = jsonChildNode.optString("floor_captions");
                        String currFloorViews = jsonChildNode.optString("floor_views");
                        String currSensorCount = jsonChildNode.optString("sensors_count");
                        String currSensorAddresses = jsonChildNode.optString("sensor_addresses");
                        String currSensorModes = jsonChildNode.optString("sensor_modes");
                        String currSensorMid = jsonChildNode.optString("sensors_mid");
                        String currSensorFloor = jsonChildNode.optString("sensors_floor");
                        String currSensorCaption = jsonChildNode.optString("sensors_caption");
                        String currSensorType = jsonChildNode.optString("sensors_type");
                        String currSensorState = jsonChildNode.optString("sensors_state");
                        String currSensorAutoSecure = jsonChildNode.optString("sensors_favorites");
                        String currSensorTestMode = jsonChildNode.optString("sensor_test_mode");
                        String currMasterPIN = jsonChildNode.optString("master_pin");
                        String currMasterPINUser = jsonChildNode.optString("master_pin_user");
                        String currPINs = jsonChildNode.optString("pins");
                        String currPINsUsers = jsonChildNode.optString("pins_users");
                        String currPINsFavorites = jsonChildNode.optString("pins_favorites");
                        String currPINArming = jsonChildNode.optString("pin_arming");
                        String currVoiceUsers = jsonChildNode.optString("voice_users");
                        String currVoiceCommands = jsonChildNode.optString("voice_command");
                        String currVoiceTypes = jsonChildNode.optString("voice_type");
                        String currVoiceFavorites = jsonChildNode.optString("voice_favorite");
                        String currVoiceUsersFavorites = jsonChildNode.optString("voice_user");
                        String currVoiceActive = jsonChildNode.optString("voice_active");
                        String currSMSActive = jsonChildNode.optString("sms_command_active");
                        String currRFIDActive = jsonChildNode.optString("rfid_active");
                        String currPresenceActive = jsonChildNode.optString("presence_active");
                        String currQuittieringActive = jsonChildNode.optString("quittier_type");
                        String currVoiceFavoriteInfos = jsonChildNode.optString("voice_sensor_info");
                        String currCountdownTime = jsonChildNode.optString("countdown_time");
                        String currBeepActive = jsonChildNode.optString("beep_active");
                        String currAlarmDelay = jsonChildNode.optString("alarm_delay");
                        String currSMSNumbers = jsonChildNode.optString("sms_numbers");
                        String currSMSCommands = jsonChildNode.optString("sms_command_allowed");
                        String currSMSCommandConfirmations = jsonChildNode.optString("sms_command_confirmation");
                        String currSMSInfoPower = jsonChildNode.optString("sms_info_power");
                        String currSMSInfoArming = jsonChildNode.optString("sms_info_arming");
                        String currSMSInfoWifi = jsonChildNode.optString("sms_info_wifi");
                        String currEmails = jsonChildNode.optString("emails");
                        String currEmailInfoPower = jsonChildNode.optString("email_info_power");
                        String currEmailInfoArming = jsonChildNode.optString("email_info_arming");
                        String currEmailInfoGSM = jsonChildNode.optString("email_info_gsm");
                        String currPhoneNumbers = jsonChildNode.optString("phone_numbers");
                        String currShortcuts = jsonChildNode.optString("shortcuts");
                        String currTimerActive = jsonChildNode.optString("timer_active");
                        String currTimerStart = jsonChildNode.optString("timer_start");
                        String currTimerEnd = jsonChildNode.optString("timer_end");
                        String currTimerDays = jsonChildNode.optString("timer_days");
                        String currTimerFavorites = jsonChildNode.optString("timer_favorite");
                        String currDoubleTap = jsonChildNode.optString("double_tap");
                        String currDoubleTapSensibility = jsonChildNode.optString("double_tab_sensitivity");
                        String currVolumeQuit = jsonChildNode.optString("volume_qt");
                        String currNotificationLevel = jsonChildNode.optString("volume_internal");
                        String currLogAlarmTime = jsonChildNode.optString("alarm_log_time");
                        String currLogAlarmNumber = jsonChildNode.optString("alarm_log_sensor");
                        String currLogAlarmType = jsonChildNode.optString("alarm_log_sensor_type");
                        String currLogAlarmAddress = jsonChildNode.optString("alarm_log_sensor_address");
                        String currLogAlarmValue = jsonChildNode.optString("alarm_log_type");
                        String currLogAlarmFloor = jsonChildNode.optString("alarm_log_floor");
                        String currLogAlarmFloorCaption = jsonChildNode.optString("alarm_log_floor_caption");
                        String currLogAlarmFunction = jsonChildNode.optString("alarm_log_function");
                        String currLogEventTime = jsonChildNode.optString("event_log_time");
                        String currLogEventNumber = jsonChildNode.optString("event_log_sensor");
                        String currLogEventType = jsonChildNode.optString("event_log_sensor_type");
                        String currLogEventAddress = jsonChildNode.optString("event_log_sensor_address");
                        String currLogEventValue = jsonChildNode.optString("event_log_type");
                        String currLogEventFloor = jsonChildNode.optString("event_log_floor");
                        String currLogEventFloorCaption = jsonChildNode.optString("event_log_floor_caption");
                        String currLogEventFunction = jsonChildNode.optString("event_log_function");
                        String currLogArmingTime = jsonChildNode.optString("arming_log_time");
                        String currLogArmingType = jsonChildNode.optString("arming_log_type");
                        String currLogArmingMethod = jsonChildNode.optString("arming_log_method");
                        String currLogArmingUser = jsonChildNode.optString("arming_log_user");
                        String currLogArmingFavorite = jsonChildNode.optString("arming_log_favorite");
                        String currPresenceTimeStart = jsonChildNode.optString("presence_start");
                        String currPresenceTimeEnd = jsonChildNode.optString("presence_end");
                        String currPresenceTimeDays = jsonChildNode.optString("presence_days");
                        currColor = jsonChildNode.optString("user_photos");
                        String currColorDevice = jsonChildNode.optString("user_photos_device");
                        String currSoundUsers = jsonChildNode.optString("user_audio");
                        String currSoundDevice = jsonChildNode.optString("user_audio_device");
                        String currUserColor = jsonChildNode.optString("user_color");
                        currSyncActive = jsonChildNode.optString("online_sync");
                        String currSyncInterval = jsonChildNode.optString("sync_central_interval");
                        String currLastArmingTime = jsonChildNode.optString("last_arming_time");
                        String currLastDisarmingTime = jsonChildNode.optString("last_disarming_time");
                        String currLastAlarmTime = jsonChildNode.optString("last_alarm_time");
                        String currSIMCard = jsonChildNode.optString("sim_card");
                        String currBatteryState = jsonChildNode.optString("battery_state");
                        String currAdapterConnected = jsonChildNode.optString("adapter_connected");
                        String currIPAddress = jsonChildNode.optString("ip_address");
                        String currLocalIPAddress = jsonChildNode.optString("local_ip_address");
                        String currIPv6Address = jsonChildNode.optString("ip_address_v6");
                        String currLocalIPv6Address = jsonChildNode.optString("local_ip_address_v6");
                        String currWifiEnabled = jsonChildNode.optString("wifi_enabled");
                        String currWifiConnected = jsonChildNode.optString("wifi_connected");
                        String currMobileConnected = jsonChildNode.optString("mobile_connected");
                        String currWifiSSID = jsonChildNode.optString("wifi_ssid");
                        String currWifiLevel = jsonChildNode.optString("wifi_level");
                        String currSIMPhoneNumber = jsonChildNode.optString("sim_phone_number");
                        String currGSMLevel = jsonChildNode.optString("gsm_level");
                        String currLastLocLat = jsonChildNode.optString("last_location_lat");
                        String currLastLocLng = jsonChildNode.optString("last_location_lng");
                        String currLastLocTime = jsonChildNode.optString("last_location_time");
                        String currLastLocType = jsonChildNode.optString("last_location_type");
                        String currLocGPS = jsonChildNode.optString("location_gps_active");
                        String currLocNetwork = jsonChildNode.optString("location_network_active");

                        // A row matches when either its code or its mail field equals the entered
                        // code, ignoring case. The PIN check below also ignores case.
                        if ((currCode.toLowerCase().equals(inputUserPhone.toLowerCase()) || (currDeviceCaption.toLowerCase().equals(inputUserPhone.toLowerCase())))) {
                            if (currMasterPIN.toLowerCase().equals(inputUserPIN.toLowerCase())) {
                                setupAlreadyAdded = false;
                                // Compares the row's code with the stored code of each existing
                                // alarm slot, to find whether this central was added before.
                                if (GlobalVars.ALARM_COUNT > 0) {
                                    if (currCode.equals(GlobalVars.PHONE_ALARM1)) {
                                        setupAlreadyAdded = true;
                                    }
                                    if (GlobalVars.ALARM_COUNT > 1) {
                                        if (currCode.equals(GlobalVars.PHONE_ALARM2)) {
                                            setupAlreadyAdded = true;
                                        }
                                        if (GlobalVars.ALARM_COUNT > 2) {
                                            if (currCode.equals(GlobalVars.PHONE_ALARM3)) {
                                                setupAlreadyAdded = true;
                                            }
                                            setupAlreadyAdded = true;
                                        }
                                    }
                                }

                                if (!setupAlreadyAdded) {
                                    // Example: with one alarm stored, ALARM_COUNT becomes 2 and
                                    // the serial is saved under "device_name_alarm2". The
                                    // activation-code, dealer and sync keys are keyed by the row's
                                    // code instead.
                                    GlobalVars.ALARM_COUNT += 1;
                                    GlobalVars.prefs.edit().putString("device_name_alarm" + GlobalVars.ALARM_COUNT, currSerial).commit();
                                    GlobalVars.prefs.edit().putString("ActivationCode" + currCode, currCode).commit();
                                    GlobalVars.prefs.edit().putBoolean("show_setup", false).commit();
                                    GlobalVars.prefs.edit().putString("dealer_name_alarm" + currCode, currDealer).commit();

                                    boolean stateSync = false;
                                    // Only the exact string "1" turns sync on; any other value,
                                    // including an empty one, stores false.
                                    if (currSyncActive.equals("1"))
                                        stateSync = true;
                                    GlobalVars.prefs.edit().putBoolean("stateSync" + currCode, stateSync).commit();

                                    String defAlarmName = getResources().getString(R.string.alarm_system_text) + " " + GlobalVars.ALARM_COUNT;
                                    String addedText = defAlarmName + " " + getResources().getString(R.string.added);
                                    // Example: for the first central added from this response with
                                    // an empty name, the name becomes the alarm_system_text string
                                    // followed by "-1".
                                    if (currDeviceName.equals(""))
                                        currDeviceName = getString(R.string.alarm_system_text) + "-" + (addedCount + 1);

                                    // currCode and currCentral are written only for the first
                                    // central added from a response, so that one becomes the
                                    // selected central.
                                    if (!setupAdded) {
                                        GlobalVars.prefs.edit().putString("currCode", currCode).commit();
                                        GlobalVars.prefs.edit().putInt("currCentral", GlobalVars.ALARM_COUNT).commit();
                                    }

                                    // Stores the new central in slot ALARM_COUNT with an
                                    // upper-cased serial and the PIN the user entered, not the one
                                    // from the server.
                                    GlobalVars.setAlarmValues(getApplicationContext(), GlobalVars.ALARM_COUNT, currDeviceName, currSerial.toUpperCase(), currCode, inputUserPIN);

                                    // Interval, PIN prompt and colour theme are all keyed by the
                                    // central's code, so each central keeps its own settings.
                                    GlobalVars.prefs.edit().putInt("onlineSyncInterval" + currCode, inputUserInterval).commit();
                                    GlobalVars.prefs.edit().putBoolean("AskPINForCommand" + currCode, inputUserPINActivate).commit();
                                    GlobalVars.prefs.edit().putString("ColorThemeString" + currCode, currUserColor).commit();

                                    GlobalVars.getPrefState(getApplicationContext());
                                    // Once a central has been added, later PIN mismatches no
                                    // longer set setupErrorPIN, and addedCount numbers the default
                                    // names of any further rows.
                                    setupAdded = true;
                                    addedCount++;
                                }
                            }
                            else {
                                Log.e("Get Activations", "Error6");
                                if (!setupAdded) {
                                    // A PIN mismatch is reported only when it occurs on the last
                                    // row and nothing has been added yet. Example: with three
                                    // rows, a mismatch on row 0 or 1 alone sets no flag.
                                    if (i == lengthJsonArr-1) {
                                        setupErrorPIN = true;
                                    }
                                }
                            }
                        }
                        else {
                            Log.e("Get Activations", "Error4");
                            setupErrorCode = true;
                        }
                    }
                }
            } catch (JSONException e) {
                setupError = true;
                Log.e("Get Activations", "Error5");
                e.printStackTrace();
            }
        }
    }

    /**
     * Thread that prepares a Looper if it has none, binds loopHandler to it and then runs the
     * message loop until the looper quits. loopHandler stays null until run has reached that
     * point, so callers must not use it straight after start.
     */
    public class LooperThread extends Thread {
        public Handler loopHandler;

        @Override
        public void run() {
            if (Looper.myLooper() == null)
                Looper.prepare();
            loopHandler = new Handler();
            Looper.loop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not reach super.onKeyDown. It steps the wizard back through
        // setupBack(currPage), which leaves the screen when currPage is 1. Every other key goes to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setupBack(currPage);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
