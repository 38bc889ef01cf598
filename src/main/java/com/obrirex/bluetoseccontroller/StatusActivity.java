/*
 * Shows a mostly display-only status screen for the alarm central whose code is stored as
 * currCode, building everything from shared-preference values whose keys include that code.
 * onStart registers a preference listener and posts refreshData after 500 ms. refreshData empties
 * and re-inflates the list sections, rewrites the text and checkbox sections, and then re-applies
 * any pending sensor selection and the loading overlays. Changes are never sent from here
 * directly: onRefresh and sendAction write request values into preferences and flip a flag, and
 * the listener redraws when it later sees CentralSyncDone for this central or ActionWaiting.
 * Sensor editing relies on five parallel row lists that refreshData refills in row order, plus a
 * list of selected MIDs that survives redraws; onStop cancels the stored runnables and unregisters
 * the listener.
 */
package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity hosting the status screen and acting as the pull-to-refresh listener for swipeLayout,
 * so onRefresh runs whenever the user pulls the list down.
 */
public class StatusActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Pull-to-refresh wrapper. Its spinner is stopped by swipeRunnable's timeout, by stopRefresh,
     * or by showFakeSync's second runnable, whichever runs first.
     */
    private SwipeRefreshLayout swipeLayout;
    private String jsonResult;
    /**
     * Block holding the last-update time and arming state. It is shown only when the central has
     * synced (stateSync), is replaced by noSyncText otherwise, and is dimmed to 0.7 alpha while a
     * refresh is pending.
     */
    private LinearLayout OnlineSyncContainer;
    private TextView LastUpdateText;
    private TextView ArmingStatusText;

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Public static, so these buttons can be reached without an instance. Each onCreate overwrites
     * them, so they refer to the views of the most recently created StatusActivity.
     */
    public static LinearLayout EditButtonSensors;
    public static LinearLayout SaveButtonSensors;
    public static LinearLayout AddButtonSMS;
    public static LinearLayout AddButtonMail;
    public static LinearLayout AddButtonPhone;
    /**
     * Rows of action buttons under the sensors, SMS, mail and phone sections. They start hidden
     * and become visible only when their section is expanded while the central is disarmed.
     */
    private LinearLayout ActionButtonsSensors;
    private LinearLayout ActionButtonsSMS;
    private LinearLayout ActionButtonsMail;
    private LinearLayout ActionButtonsPhone;
    /**
     * Header rows. Tapping one toggles the matching container below it and swaps the matching
     * image between show_button and hide_button.
     */
    private RelativeLayout StatusFloors;
    private RelativeLayout StatusFavorites;
    private RelativeLayout StatusSensors;
    private RelativeLayout StatusArmingTypes;
    private RelativeLayout StatusDelays;
    private RelativeLayout StatusAudio;
    private RelativeLayout StatusSMS;
    private RelativeLayout StatusEmails;
    private RelativeLayout StatusPhone;
    private RelativeLayout StatusNetwork;
    private RelativeLayout StatusAlarmflow;
    private RelativeLayout StatusCameras;
    private RelativeLayout StatusSmartHome;
    private RelativeLayout StatusHomeView;
    /**
     * Containers expanded or collapsed by the header rows. The floors, favorites, cameras and
     * smart home containers are also emptied and refilled on every refresh.
     */
    private LinearLayout StatusFloorsContainer;
    private LinearLayout StatusFavoritesContainer;
    private RelativeLayout StatusSensorsContainer;
    private LinearLayout StatusArmingTypesContainer;
    private LinearLayout StatusDelaysContainer;
    private LinearLayout StatusAudioContainer;
    private RelativeLayout StatusSMSContainer;
    private RelativeLayout StatusEmailsContainer;
    private RelativeLayout StatusPhoneContainer;
    private LinearLayout StatusNetworkContainer;
    private LinearLayout StatusAlarmflowContainer;
    private LinearLayout StatusCamerasContainer;
    private LinearLayout StatusSmartHomeContainer;
    private LinearLayout StatusHomeViewContainer;
    /**
     * Inner lists that refreshData empties and refills with one inflated row per entry.
     * checkLoading dims them to 0.1 alpha while a change for that list is waiting.
     */
    private LinearLayout StatusSensorsContent;
    private LinearLayout StatusSMSContent;
    private LinearLayout StatusEMailsContent;
    private LinearLayout StatusPhoneContent;
    /**
     * Loading overlays. checkLoading shows each plain/Main pair together while its list has a
     * waiting request younger than three minutes.
     */
    private RelativeLayout LoadingStatusSensors;
    private RelativeLayout LoadingStatusSMS;
    private RelativeLayout LoadingStatusEmails;
    private RelativeLayout LoadingStatusPhone;
    private RelativeLayout LoadingStatusSensorsMain;
    private RelativeLayout LoadingStatusSMSMain;
    private RelativeLayout LoadingStatusEmailsMain;
    private RelativeLayout LoadingStatusPhoneMain;
    private ImageView StatusImageFloors;
    private ImageView StatusImageFavorites;
    private ImageView StatusImageSensors;
    private ImageView StatusImageArmingTypes;
    private ImageView StatusImageDelays;
    private ImageView StatusImageAudio;
    private ImageView StatusImageSMS;
    private ImageView StatusImageEmails;
    private ImageView StatusImagePhone;
    private ImageView StatusImageNetwork;
    private ImageView StatusImageAlarmflow;
    private ImageView StatusImageCameras;
    private ImageView StatusImageSmartHome;
    private ImageView StatusImageHomeView;
    private ImageView StatusWifiIcon;
    private ImageView StatusGSMIcon;
    private ImageView StatusBatteryIcon;
    private TextView StatusWifiTitle;
    private TextView StatusGSMTitle;
    private TextView StatusBatteryTitle;
    private TextView StatusIntervalTitle;
    private TextView StatusWifiSubtext;
    private TextView StatusGSMSubtext;
    private TextView StatusBatterySubtext;
    private TextView StatusIntervalSubtext;
    private LinearLayout PINContainer;
    private LinearLayout VoiceContainer;
    private LinearLayout SMSCommandContainer;
    private LinearLayout RFIDContainer;
    private LinearLayout TimerContainer;
    private LinearLayout PresenceContainer;
    /**
     * These checkboxes mirror stored settings, and refreshData sets their state. The arming-type,
     * speak and beep boxes are also disabled, so the user cannot change them here.
     */
    private CheckBox checkAlarmflowTraditional;
    private CheckBox checkAlarmflowMultiple;
    private CheckBox checkBoxPIN;
    private CheckBox checkBoxVoice;
    private CheckBox checkBoxSMSCommand;
    private CheckBox checkBoxPhoneCommand;
    private CheckBox checkBoxRFID;
    private CheckBox checkBoxTimer;
    private CheckBox checkBoxPresence;
    private LinearLayout timerArmingOption;
    private CheckBox checkBoxBeep;
    private CheckBox checkBoxSpeak;
    private CheckBox checkBoxBeep2;
    private TextView noEntryFavorite;
    private TextView HeadlineStatusSensors;
    private TextView HeadlineStatusSMS;
    private TextView HeadlineStatusMail;
    private TextView HeadlineStatusPhone;
    private TextView HeadlineStatusCameras;
    private TextView HeadlineStatusSmartHome;
    private TextView quittierSoundText;
    private TextView delayArmingText;
    private TextView delayAlarmText;
    private LinearLayout LocationContainer;
    private TextView statusLocationTitle;
    private TextView statusLocationSubtext;
    /**
     * One time/day pair per timer day, from timerDay1 to timerDay7. refreshData fills a pair when
     * that day is active and hides it otherwise.
     */
    private TextView timerTime;
    private TextView timerDays;
    private TextView timerTime1;
    private TextView timerDays1;
    private TextView timerTime2;
    private TextView timerDays2;
    private TextView timerTime3;
    private TextView timerDays3;
    private TextView timerTime4;
    private TextView timerDays4;
    private TextView timerTime5;
    private TextView timerDays5;
    private TextView timerTime6;
    private TextView timerDays6;
    private TextView timerTime7;
    private TextView timerDays7;
    private TextView timerFavorite;
    private TextView presenceTime;
    private TextView presenceDays;
    private TextView noEntrySMS;
    private TextView noEntrySensor;
    private TextView noEntryMail;
    private TextView noEntryPhone;
    private CheckBox checkBoxHomeViewStart;
    private CheckBox checkBoxHomeViewFloorPlan;
    /**
     * Holds the dialog from the latest showProgress call, so hideProgress can dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Each handler is paired with the runnable below it. onStop removes the pending runnable and
     * nulls the handler, so nothing posted through these runs after the activity stops.
     */
    private Handler statusHandler;
    private Runnable statusRunnable;
    private Handler statusHandler2;
    private Runnable statusRunnable2;
    private Handler startHandler;
    private Runnable startRunnable;
    private Handler swipeHandler;
    private Runnable swipeRunnable;
    /**
     * Gives 30 ms haptic feedback on most taps handled by this screen.
     */
    private Vibrator vib;
    /**
     * Notification vibration pattern in the platform's alternating format: wait 0 ms, vibrate 100
     * ms, pause 100 ms, vibrate 100 ms.
     */
    static long[] vibeVibe = {0, 100, 100, 100};
    /**
     * Base for notification IDs in setNotify, which adds a slowly changing time term to it.
     */
    int notificationID = 101101;
    private TextView noSyncText;
    /**
     * MapView must receive the activity lifecycle calls. onCreate, onStart, onResume, onPause,
     * onStop and onDestroy each forward to it.
     */
    private MapView mapView;
    private OnMapReadyCallback mapReadyCallback;
    /**
     * Null until mapReadyCallback delivers the map. setUpMapIfNeeded uses this to choose between
     * requesting the map and redrawing directly.
     */
    private GoogleMap map;
    /**
     * Last known central location, written by refreshData and read by both map drawing paths. With
     * no stored coordinates these keep their earlier values, which start at 0.
     */
    private float lastLat = 0;
    private float lastLng = 0;
    private String lastLocText = "";
    private String lastLocDetail = "";
    /**
     * Radius of the accuracy circle in metres. It is updated only when the stored accuracy is
     * above 0.
     */
    private int lastLocAccuracy = 0;
    /**
     * True while sensor edit mode is on. Only then does tapping a sensor icon select it for
     * switching.
     */
    private boolean sensorEditActive = false;
    /**
     * Number of selected sensors. switchSensor, resetSensorsEdit and checkSensorsEdit keep it
     * equal to sensorsEditSensors.size(), and checkLoading reads it to decide whether Save is
     * enabled.
     */
    private int sensorEditCount = 0;
    /**
     * Together with sensorsEditItems, sensorsEditType, sensorsEditMID and sensorsEditPictos, this
     * forms five parallel lists with one element per sensor row, appended in the same order by
     * refreshData. Index j in each list refers to the same row, and switchSensor, resetSensorsEdit
     * and checkSensorsEdit depend on that alignment.
     */
    private ArrayList<Integer> sensorsOrigState = new ArrayList<Integer>();
    private ArrayList<LinearLayout> sensorsEditItems = new ArrayList<LinearLayout>();
    private ArrayList<Integer> sensorsEditType = new ArrayList<Integer>();
    private ArrayList<Integer> sensorsEditMID = new ArrayList<Integer>();
    /**
     * MIDs of the sensors selected for switching. Unlike the row lists, refreshData does not clear
     * it, so a selection survives a redraw and checkSensorsEdit can re-apply it.
     */
    private ArrayList<Integer> sensorsEditSensors = new ArrayList<Integer>();
    private ArrayList<ImageView> sensorsEditPictos = new ArrayList<ImageView>();
    /**
     * Options of the current marker and accuracy circle. Each redraw replaces them after
     * map.clear() has removed what was drawn before.
     */
    private MarkerOptions marker;
    private CircleOptions circle;
    private ActionBar actionBar;
    /**
     * Notification service taken from the application context in onCreate and used by setNotify.
     */
    private NotificationManager manager;

    /**
     * Inflates the layout, looks up every view once, wires the header toggles and the edit, save
     * and add buttons, and creates the preference listener. The first data load happens in
     * onStart, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // force to portrait orientation even when config allows portrait/landscape
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        setContentView(R.layout.activity_status);
        // getActionBar is called only above API 10. The null check covers windows that have no
        // action bar.
        if (Build.VERSION.SDK_INT > 10) {
            actionBar = getActionBar();
            if (actionBar != null) {
                // show back button and set click listener on action bar
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        mapView = (MapView)findViewById(R.id.map);
        // The saved state bundle is forwarded so the map can restore itself. The map object is
        // requested later, in setUpMapIfNeeded.
        mapView.onCreate(savedInstanceState);

        // Built once and reused for the first map request. It draws the same marker and circle as
        // the redraw branch of setUpMapIfNeeded, using lastLat, lastLng, lastLocText,
        // lastLocDetail and lastLocAccuracy as last set by refreshData.
        mapReadyCallback = new OnMapReadyCallback() {
            @Override
            @SuppressLint("MissingPermission")
            public void onMapReady(GoogleMap mMap) {
                map = mMap;
                if (map != null) {
                    LatLng pos = new LatLng(lastLat,lastLng);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Any exception from switching off the device location layer is printed and
                    // setup continues, so the marker is still drawn.
                    try {
                        map.setMyLocationEnabled(false);
                    } catch (Exception e){
                      e.printStackTrace();
                    }
                    map.getUiSettings().setZoomControlsEnabled(true);
                    map.getUiSettings().setTiltGesturesEnabled(true);
                    map.getUiSettings().setCompassEnabled(false);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    // The old option objects are dropped and map.clear() removes earlier overlays,
                    // so only one marker and one circle are ever on the map.
                    if (marker != null) {
                        marker = null;
                    }
                    if (circle != null) {
                        circle = null;
                    }
                    map.clear();
                    // Centres on the stored position at zoom level 17, without animation.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17));
                    marker = new MarkerOptions().title(lastLocText).snippet(lastLocDetail).position(pos);
                    map.addMarker(marker);
                    // The circle's radius is the stored accuracy in metres, so an accuracy of 25
                    // draws a 25 m circle. The circle has a transparent outline.
                    circle = new CircleOptions().center(pos).radius(lastLocAccuracy).fillColor(0x33ff0000).strokeColor(Color.TRANSPARENT);
                    map.addCircle(circle);
                }
            }
        };
        vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // GlobalVars.prefs is the shared preference store behind every read and write on this
        // screen. It must be set before any listener or refresh can run.
        GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With readAgain false, the XML defaults are applied only if they have never been applied
        // before, so stored user values are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        noSyncText = (TextView) findViewById(R.id.noSyncText);
        OnlineSyncContainer = (LinearLayout) findViewById(R.id.onlineSyncContainer);
        LastUpdateText= (TextView) findViewById(R.id.lastUpdateText);
        ArmingStatusText= (TextView) findViewById(R.id.armingStatusText);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Registers this activity so a pull gesture calls onRefresh.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_dark);
        StatusFloors = (RelativeLayout)findViewById(R.id.statusFloors);
        StatusFavorites = (RelativeLayout)findViewById(R.id.statusFavorites);
        StatusSensors = (RelativeLayout)findViewById(R.id.statusSensors);
        StatusArmingTypes = (RelativeLayout)findViewById(R.id.statusArmingTypes);
        StatusDelays = (RelativeLayout)findViewById(R.id.statusDelays);
        StatusAudio = (RelativeLayout)findViewById(R.id.statusAudio);
        StatusSMS = (RelativeLayout) findViewById(R.id.statusSMS);
        StatusEmails = (RelativeLayout) findViewById(R.id.statusEmails);
        StatusPhone = (RelativeLayout) findViewById(R.id.statusPhone);
        StatusNetwork = (RelativeLayout)findViewById(R.id.statusNetwork);
        StatusAlarmflow = (RelativeLayout)findViewById(R.id.statusAlarmflow);
        StatusCameras = (RelativeLayout)findViewById(R.id.statusCameras);
        StatusSmartHome = (RelativeLayout)findViewById(R.id.statusSmartHome);
        StatusHomeView = (RelativeLayout)findViewById(R.id.statusHomeView);
        StatusImageFloors = (ImageView)findViewById(R.id.floorsImage);
        StatusImageFavorites = (ImageView)findViewById(R.id.favoritesImage);
        StatusImageSensors = (ImageView)findViewById(R.id.sensorsImage);
        StatusImageArmingTypes= (ImageView)findViewById(R.id.armingTypesImage);
        StatusImageDelays = (ImageView)findViewById(R.id.delaysImage);
        StatusImageAudio = (ImageView)findViewById(R.id.audioImage);
        StatusImageSMS = (ImageView) findViewById(R.id.smsImage);
        StatusImageEmails = (ImageView) findViewById(R.id.emailsImage);
        StatusImagePhone = (ImageView) findViewById(R.id.phoneImage);
        StatusImageNetwork = (ImageView)findViewById(R.id.networkImage);
        StatusImageAlarmflow = (ImageView)findViewById(R.id.alarmflowImage);
        StatusImageCameras = (ImageView)findViewById(R.id.camerasImage);
        StatusImageSmartHome = (ImageView)findViewById(R.id.smartHomeImage);
        StatusImageHomeView = (ImageView)findViewById(R.id.homeViewImage);
        StatusWifiIcon = (ImageView)findViewById(R.id.statusWifiIcon);
        StatusGSMIcon = (ImageView)findViewById(R.id.statusGSMIcon);
        StatusBatteryIcon = (ImageView)findViewById(R.id.statusBatteryIcon);
        StatusWifiTitle = (TextView)findViewById(R.id.statusWifiTitle);
        StatusGSMTitle = (TextView)findViewById(R.id.statusGSMTitle);
        StatusBatteryTitle = (TextView)findViewById(R.id.statusBatteryTitle);
        StatusIntervalTitle = (TextView)findViewById(R.id.statusIntervalTitle);
        StatusWifiSubtext = (TextView)findViewById(R.id.statusWifiSubtext);
        StatusGSMSubtext = (TextView)findViewById(R.id.statusGSMSubtext);
        StatusBatterySubtext = (TextView)findViewById(R.id.statusBatterySubtext);
        StatusIntervalSubtext = (TextView)findViewById(R.id.statusIntervalSubtext);
        StatusFloorsContainer = (LinearLayout)findViewById(R.id.floorsContent);
        StatusFavoritesContainer = (LinearLayout)findViewById(R.id.favoritesContent);
        StatusSensorsContainer = (RelativeLayout)findViewById(R.id.sensorsContent);
        StatusArmingTypesContainer = (LinearLayout )findViewById(R.id.armingTypesContent);
        StatusDelaysContainer = (LinearLayout )findViewById(R.id.delaysContent);
        StatusAudioContainer = (LinearLayout )findViewById(R.id.audioContent);
        StatusSMSContainer = (RelativeLayout) findViewById(R.id.smsContent);
        StatusEmailsContainer = (RelativeLayout) findViewById(R.id.emailsContent);
        StatusPhoneContainer = (RelativeLayout) findViewById(R.id.phoneContent);
        StatusNetworkContainer = (LinearLayout)findViewById(R.id.networkContent);
        StatusAlarmflowContainer = (LinearLayout)findViewById(R.id.alarmflowContent);
        StatusCamerasContainer = (LinearLayout)findViewById(R.id.camerasContent);
        StatusSmartHomeContainer = (LinearLayout)findViewById(R.id.smartHomeContent);
        StatusHomeViewContainer = (LinearLayout)findViewById(R.id.homeViewContent);
        StatusSensorsContent = (LinearLayout) findViewById(R.id.sensorsContentInner);
        StatusSMSContent = (LinearLayout) findViewById(R.id.smsContentInner);
        StatusEMailsContent = (LinearLayout) findViewById(R.id.emailsContentInner);
        StatusPhoneContent = (LinearLayout) findViewById(R.id.phoneContentInner);
        LoadingStatusSensors = (RelativeLayout) findViewById(R.id.loadingStatusSensors);
        LoadingStatusSMS = (RelativeLayout) findViewById(R.id.loadingStatusSMS);
        LoadingStatusEmails = (RelativeLayout) findViewById(R.id.loadingStatusEmails);
        LoadingStatusPhone = (RelativeLayout) findViewById(R.id.loadingStatusPhone);
        LoadingStatusSensorsMain = (RelativeLayout) findViewById(R.id.loadingStatusSensorsMain);
        LoadingStatusSMSMain = (RelativeLayout) findViewById(R.id.loadingStatusSMSMain);
        LoadingStatusEmailsMain = (RelativeLayout) findViewById(R.id.loadingStatusEmailsMain);
        LoadingStatusPhoneMain = (RelativeLayout) findViewById(R.id.loadingStatusPhoneMain);
        ActionButtonsSensors = (LinearLayout) findViewById(R.id.sensorsActionButtons);
        ActionButtonsSMS = (LinearLayout) findViewById(R.id.smsActionButtons);
        ActionButtonsMail = (LinearLayout) findViewById(R.id.mailActionButtons);
        ActionButtonsPhone = (LinearLayout) findViewById(R.id.phoneActionButtons);
        SaveButtonSensors = (LinearLayout) findViewById(R.id.sensorsSaveButton);
        EditButtonSensors = (LinearLayout) findViewById(R.id.sensorsEditButton);
        AddButtonSMS = (LinearLayout) findViewById(R.id.smsAddButton);
        AddButtonMail = (LinearLayout) findViewById(R.id.mailAddButton);
        AddButtonPhone = (LinearLayout) findViewById(R.id.phoneAddButton);
        HeadlineStatusSensors= (TextView) findViewById(R.id.sensorsHeadlineField);
        HeadlineStatusSMS = (TextView) findViewById(R.id.smsHeadlineField);
        HeadlineStatusMail = (TextView) findViewById(R.id.mailHeadlineField);
        HeadlineStatusPhone = (TextView) findViewById(R.id.phoneHeadlineField);
        HeadlineStatusCameras= (TextView) findViewById(R.id.camerasHeadlineField);
        HeadlineStatusSmartHome = (TextView) findViewById(R.id.smartHomeHeadlineField);
        checkBoxPIN = (CheckBox) findViewById(R.id.checkboxPIN);
        checkBoxVoice = (CheckBox) findViewById(R.id.checkboxVoiceCommand);
        checkBoxSMSCommand = (CheckBox) findViewById(R.id.checkboxSMSCommand);
        checkBoxPhoneCommand = (CheckBox) findViewById(R.id.checkboxPhoneCommand);
        checkBoxRFID = (CheckBox) findViewById(R.id.checkboxRFID);
        checkBoxTimer = (CheckBox) findViewById(R.id.checkboxTimer);
        checkBoxPresence = (CheckBox) findViewById(R.id.checkboxPresence);
        checkBoxSpeak = (CheckBox) findViewById(R.id.checkboxSpeak);
        checkBoxBeep = (CheckBox) findViewById(R.id.checkboxBeep);
        checkBoxBeep2 = (CheckBox) findViewById(R.id.checkboxBeep2);
        checkAlarmflowTraditional = (CheckBox) findViewById(R.id.checkboxAlarmflowTraditional);
        checkAlarmflowMultiple = (CheckBox) findViewById(R.id.checkboxAlarmflowMultiple);
        checkBoxHomeViewStart = (CheckBox) findViewById(R.id.checkboxHomeViewStart);
        checkBoxHomeViewFloorPlan = (CheckBox) findViewById(R.id.checkboxHomeViewFloorPlan);
        quittierSoundText = (TextView) findViewById(R.id.quittierSoundSubtext);
        delayArmingText = (TextView)findViewById(R.id.delayArmingSubtext);
        delayAlarmText = (TextView)findViewById(R.id.delayAlarmSubtext);
        timerTime1 = (TextView) findViewById(R.id.timerTime1);
        timerDays1 = (TextView) findViewById(R.id.timerDays1);
        timerTime2 = (TextView) findViewById(R.id.timerTime2);
        timerDays2 = (TextView) findViewById(R.id.timerDays2);
        timerTime3 = (TextView) findViewById(R.id.timerTime3);
        timerDays3 = (TextView) findViewById(R.id.timerDays3);
        timerTime4 = (TextView) findViewById(R.id.timerTime4);
        timerDays4 = (TextView) findViewById(R.id.timerDays4);
        timerTime5 = (TextView) findViewById(R.id.timerTime5);
        timerDays5 = (TextView) findViewById(R.id.timerDays5);
        timerTime6 = (TextView) findViewById(R.id.timerTime6);
        timerDays6 = (TextView) findViewById(R.id.timerDays6);
        timerTime7 = (TextView) findViewById(R.id.timerTime7);
        timerDays7 = (TextView) findViewById(R.id.timerDays7);
        timerFavorite = (TextView) findViewById(R.id.timerFavorite);
        presenceTime = (TextView) findViewById(R.id.presenceTime);
        presenceDays = (TextView) findViewById(R.id.presenceDays);
        timerArmingOption = (LinearLayout) findViewById(R.id.timerArmingOption);
        PINContainer = (LinearLayout) findViewById(R.id.pinContent);
        VoiceContainer = (LinearLayout) findViewById(R.id.voiceContent);
        SMSCommandContainer= (LinearLayout) findViewById(R.id.smsCommandContent);
        RFIDContainer= (LinearLayout) findViewById(R.id.rfidContent);
        TimerContainer= (LinearLayout) findViewById(R.id.timerContent);
        PresenceContainer= (LinearLayout) findViewById(R.id.presenceContent);
        LocationContainer = (LinearLayout) findViewById(R.id.LocationContainer);
        statusLocationTitle = (TextView) findViewById(R.id.statusLocationTitle);
        statusLocationSubtext = (TextView) findViewById(R.id.statusLocationSubtext);
        // All action button rows start hidden. They appear only when their section is opened while
        // the central is disarmed.
        ActionButtonsSensors.setVisibility(View.GONE);
        ActionButtonsSMS.setVisibility(View.GONE);
        ActionButtonsMail.setVisibility(View.GONE);
        ActionButtonsPhone.setVisibility(View.GONE);
        // Save has three looks, kept in step with sensorEditActive and sensorEditCount: alpha 0
        // and disabled outside edit mode; 0.3 and disabled in edit mode with nothing selected; 1.0
        // and enabled once at least one sensor is selected.
        SaveButtonSensors.setEnabled(false);
        SaveButtonSensors.setAlpha(0.0f);
        // The central code is read once here, and the listeners below keep using this value.
        // refreshData reads currCode again on every call.
        final String cCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
        // Every header listener follows the same toggle. If the container is GONE, it becomes
        // VISIBLE with the hide icon; otherwise it becomes GONE with the show icon.
        StatusAlarmflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if (StatusAlarmflowContainer.getVisibility() == View.GONE) {
                    StatusImageAlarmflow.setImageResource(R.drawable.hide_button);
                    StatusAlarmflowContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageAlarmflow.setImageResource(R.drawable.show_button);
                    StatusAlarmflowContainer.setVisibility(View.GONE);
                }
            }
        });
        StatusCameras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if (StatusCamerasContainer.getVisibility() == View.GONE) {
                    StatusImageCameras.setImageResource(R.drawable.hide_button);
                    StatusCamerasContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageCameras.setImageResource(R.drawable.show_button);
                    StatusCamerasContainer.setVisibility(View.GONE);
                }
            }
        });
        StatusSmartHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if (StatusSmartHomeContainer.getVisibility() == View.GONE) {
                    StatusImageSmartHome.setImageResource(R.drawable.hide_button);
                    StatusSmartHomeContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageSmartHome.setImageResource(R.drawable.show_button);
                    StatusSmartHomeContainer.setVisibility(View.GONE);
                }
            }
        });
        StatusHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if (StatusHomeViewContainer.getVisibility() == View.GONE) {
                    StatusImageHomeView.setImageResource(R.drawable.hide_button);
                    StatusHomeViewContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageHomeView.setImageResource(R.drawable.show_button);
                    StatusHomeViewContainer.setVisibility(View.GONE);
                }
            }
        });
        StatusFloors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if(StatusFloorsContainer.getVisibility()== View.GONE){
                    StatusImageFloors.setImageResource(R.drawable.hide_button);
                    StatusFloorsContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageFloors.setImageResource(R.drawable.show_button);
                    StatusFloorsContainer.setVisibility(View.GONE);
                }
            }
        });
        StatusFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if(StatusFavoritesContainer.getVisibility()== View.GONE){
                    StatusImageFavorites.setImageResource(R.drawable.hide_button);
                    StatusFavoritesContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageFavorites.setImageResource(R.drawable.show_button);
                    StatusFavoritesContainer.setVisibility(View.GONE);
                }
            }
        });
        // The sensors header also controls its action buttons. They appear only when the section
        // opens, the central has at least one sensor and it is not armed, and they hide whenever
        // the section closes.
        StatusSensors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if(StatusSensorsContainer.getVisibility()== View.GONE){
                    StatusImageSensors.setImageResource(R.drawable.hide_button);
                    StatusSensorsContainer.setVisibility(View.VISIBLE);
                    if (getSensorsCount(cCode) > 0) {
                        if (GlobalVars.prefs.getBoolean("stateArmed" + cCode, false)) {
                            ActionButtonsSensors.setVisibility(View.GONE);
                        } else {
                            ActionButtonsSensors.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ActionButtonsSensors.setVisibility(View.GONE);
                    }
                } else {
                    StatusImageSensors.setImageResource(R.drawable.show_button);
                    StatusSensorsContainer.setVisibility(View.GONE);
                    ActionButtonsSensors.setVisibility(View.GONE);
                }
            }
        });
        StatusArmingTypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if(StatusArmingTypesContainer.getVisibility()== View.GONE){
                    StatusImageArmingTypes.setImageResource(R.drawable.hide_button);
                    StatusArmingTypesContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageArmingTypes.setImageResource(R.drawable.show_button);
                    StatusArmingTypesContainer.setVisibility(View.GONE);
                }
            }
        });
        StatusDelays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if(StatusDelaysContainer.getVisibility()== View.GONE){
                    StatusImageDelays.setImageResource(R.drawable.hide_button);
                    StatusDelaysContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageDelays.setImageResource(R.drawable.show_button);
                    StatusDelaysContainer.setVisibility(View.GONE);
                }
            }
        });
        StatusAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if(StatusAudioContainer.getVisibility()== View.GONE){
                    StatusImageAudio.setImageResource(R.drawable.hide_button);
                    StatusAudioContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageAudio.setImageResource(R.drawable.show_button);
                    StatusAudioContainer.setVisibility(View.GONE);
                }
            }
        });
        // Unlike the sensors header, the SMS, mail and phone headers show their action buttons on
        // open whenever the central is disarmed, even when the list is empty.
        StatusSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                if(StatusSMSContainer.getVisibility()== View.GONE){
                    StatusImageSMS.setImageResource(R.drawable.hide_button);
                    StatusSMSContainer.setVisibility(View.VISIBLE);
                    if (GlobalVars.prefs.getBoolean("stateArmed" + cCode, false)) {
                        ActionButtonsSMS.setVisibility(View.GONE);
                    } else {
                        ActionButtonsSMS.setVisibility(View.VISIBLE);
                    }
                } else {
                    StatusImageSMS.setImageResource(R.drawable.show_button);
                    StatusSMSContainer.setVisibility(View.GONE);
                    ActionButtonsSMS.setVisibility(View.GONE);
                }
            }
        });
        StatusEmails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                if (StatusEmailsContainer.getVisibility() == View.GONE) {
                    StatusImageEmails.setImageResource(R.drawable.hide_button);
                    StatusEmailsContainer.setVisibility(View.VISIBLE);
                    if (GlobalVars.prefs.getBoolean("stateArmed" + cCode, false)) {
                        ActionButtonsMail.setVisibility(View.GONE);
                    } else {
                        ActionButtonsMail.setVisibility(View.VISIBLE);
                    }
                } else {
                    StatusImageEmails.setImageResource(R.drawable.show_button);
                    StatusEmailsContainer.setVisibility(View.GONE);
                    ActionButtonsMail.setVisibility(View.GONE);
                }
            }
        });
        StatusPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                if (StatusPhoneContainer.getVisibility() == View.GONE) {
                    StatusImagePhone.setImageResource(R.drawable.hide_button);
                    StatusPhoneContainer.setVisibility(View.VISIBLE);
                    if (GlobalVars.prefs.getBoolean("stateArmed" + cCode, false)) {
                        ActionButtonsPhone.setVisibility(View.GONE);
                    } else {
                        ActionButtonsPhone.setVisibility(View.VISIBLE);
                    }
                } else {
                    StatusImagePhone.setImageResource(R.drawable.show_button);
                    StatusPhoneContainer.setVisibility(View.GONE);
                    ActionButtonsPhone.setVisibility(View.GONE);
                }
            }
        });
        StatusNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);

                if(StatusNetworkContainer.getVisibility()== View.GONE){
                    StatusImageNetwork.setImageResource(R.drawable.hide_button);
                    StatusNetworkContainer.setVisibility(View.VISIBLE);
                } else {
                    StatusImageNetwork.setImageResource(R.drawable.show_button);
                    StatusNetworkContainer.setVisibility(View.GONE);
                }
            }
        });
        // Toggles sensor edit mode. Leaving it hides Save and calls resetSensorsEdit, which drops
        // the selection and restores the row icons. Entering it shows a dimmed, disabled Save
        // until a sensor is picked.
        EditButtonSensors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                if (sensorEditActive) {
                    SaveButtonSensors.setEnabled(false);
                    SaveButtonSensors.setAlpha(0.0f);
                    EditButtonSensors.setBackgroundResource(R.drawable.entry_bg);
                    sensorEditActive = false;
                    resetSensorsEdit();
                } else {
                    SaveButtonSensors.setEnabled(false);
                    SaveButtonSensors.setAlpha(0.3f);
                    EditButtonSensors.setBackgroundColor(Color.parseColor("#006894"));
                    sensorEditActive = true;
                }
            }
        });
        // Asks for confirmation only in edit mode with a pending selection. The request itself is
        // sent from the dialog's positive button.
        SaveButtonSensors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sensorEditActive) {
                    if (sensorEditCount > 0) {
                        alertAsk("switch_sensors","");
                    }
                    vib.vibrate(30);
                }
            }
        });
        // Each add button opens the same dialog in a different mode. Validation and sending happen
        // in alertAsk.
        AddButtonSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                alertAsk("add_sms","");
            }
        });
        AddButtonMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                alertAsk("add_mail","");
            }
        });
        AddButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                alertAsk("add_phone","");
            }
        });
        // Reacts to flags that other code writes into the shared preferences. It is registered in
        // onStart and removed in onStop, so it redraws only while the screen is started.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                // CentralSyncDone acts as a one-shot signal: it is reset to false at once so that
                // the next true write is seen as a change again. The error flag is read and
                // cleared in the same step.
                if (key.equals("CentralSyncDone")) {
                    if (pref.getBoolean(key, false)) {
                        pref.edit().putBoolean("CentralSyncDone", false).commit();
                        int error = 0;
                        if (GlobalVars.prefs.getBoolean("CentralSyncError", false)) {
                            error = 1;
                            GlobalVars.prefs.edit().putBoolean("CentralSyncError", false).commit();
                        }
                        String targetCentral = GlobalVars.prefs.getString("CentralSyncCode", GlobalVars.PHONE_ALARM1);
                        String currentCentral = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
                        // A sync for a different central only clears the flags. For the shown
                        // central, the screen is redrawn only without an error, but the spinner is
                        // stopped either way.
                        if (targetCentral.equals(currentCentral)) {
                            if (error == 0) {
                                refreshData();
                            }
                            stopRefresh();
                        }
                    }
                }
                // ActionWaiting set to true triggers a redraw, which also re-runs checkLoading for
                // the waiting sections.
                if (key.equals("ActionWaiting")) {
                    if (pref.getBoolean(key, false)) {
                        refreshData();
                    }
                }
            }
        };
        // The progress dialog stays up until the first refreshData, posted from onStart, calls
        // hideProgress.
        showProgress(getString(R.string.opening_status));
        String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
        swipeLayout.setBackgroundColor(GeneralFunctions.getThemeColor(getApplicationContext(), currCode));
        // The arming banner is set here so it is correct before the first refresh. refreshData
        // repeats this logic, appending the caption stored as activateFavoriteCaption to the armed
        // text.
        if (GlobalVars.prefs.getBoolean("stateArmed" + currCode, false)) {
            ArmingStatusText.setBackgroundColor(Color.parseColor("#AA1010"));
            String activated = getString(R.string.central_is_armed) + "\n(" + GlobalVars.prefs.getString("activateFavoriteCaption" + currCode, "") + ")";
            ArmingStatusText.setText(activated);
        } else {
            ArmingStatusText.setBackgroundColor(Color.parseColor("#067D0E"));
            ArmingStatusText.setText(getString(R.string.central_is_disarmed));
        }
    }
    /**
     * Handles the action bar up button by going back to MainActivity. Every item is reported as
     * handled, because true is returned.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                goBack();
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Closes this screen, starts MainActivity and plays the slide animation used for backward
     * navigation here.
     */
    private void goBack(){
        finish();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * The map view is paused before the activity, mirroring onResume, where it resumes after the
     * activity.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }
    /**
     * The listener is registered before the first refresh is posted, so a flag written during the
     * 500 ms delay still triggers a redraw. A new handler is created on each start because onStop
     * nulls it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
        GlobalVars.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        startHandler = new Handler();
        startRunnable = new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        };
        startHandler.postDelayed(startRunnable,500);
    }
    /**
     * Removes the runnables pending on the four stored handlers, then unregisters the listener, so
     * none of those callbacks touch the views after the activity stops.
     */
    @Override
    protected void onStop() {
        if (statusHandler != null) {
            statusHandler.removeCallbacks(statusRunnable);
            statusHandler=null;
        }
        if (statusHandler2 != null) {
            statusHandler2.removeCallbacks(statusRunnable2);
            statusHandler2=null;
        }
        if (swipeHandler != null) {
            swipeHandler.removeCallbacks(swipeRunnable);
            swipeHandler=null;
        }
        if (startHandler != null) {
            startHandler.removeCallbacks(startRunnable);
            startHandler=null;
        }
        GlobalVars.prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        mapView.onStop();
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
    /**
     * Lets the default back handling run, then finishes and applies the same slide animation as
     * goBack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
    }
    /**
     * Creates a fresh dialog on every call and stores it in progressDialog.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is no longer showing.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Delegates the connectivity check to AppStatus. onRefresh uses the result to pick the spinner
     * timeout.
     */
    public boolean checkOnline() {
        return AppStatus.getInstance(this).isOnline(this);
    }
    /**
     * Requests fresh data for the shown central by writing its code into FetchCentralCode and
     * pulsing FetchCentralData.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onRefresh() {
        String currentCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
        GlobalVars.prefs.edit().putString("FetchCentralCode", currentCode).commit();
        // Writing false and then true makes the key change even if it was already true, because
        // preference listeners are called only for values that actually change.
        GlobalVars.prefs.edit().putBoolean("FetchCentralData", false).commit();
        GlobalVars.prefs.edit().putBoolean("FetchCentralData", true).commit();
        OnlineSyncContainer.setAlpha(0.7f);
        // The spinner stops after 10 s when online or 1 s when offline, unless a matching
        // CentralSyncDone calls stopRefresh first.
        int checkDelay = checkOnline() ? 10000 : 1000;
        swipeHandler = new Handler();
        swipeRunnable = new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                OnlineSyncContainer.setAlpha(1.0f);
            }
        };
        swipeHandler.postDelayed(swipeRunnable,checkDelay);
    }
    /**
     * Ends the pull-to-refresh animation early: it cancels the timeout runnable, stops the spinner
     * and restores full opacity.
     */
    private void stopRefresh() {
        if (swipeHandler != null) {
            swipeHandler.removeCallbacks(swipeRunnable);
            swipeHandler=null;
        }
        swipeLayout.setRefreshing(false);
        OnlineSyncContainer.setAlpha(1.0f);
    }
    /**
     * Simulates a sync. After 500 ms the spinner and dimming appear; after 2500 ms the screen is
     * redrawn and both are cleared. onStop cancels both runnables.
     */
    private void showFakeSync() {
        statusHandler = new Handler();
        statusRunnable = new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void run() {
                OnlineSyncContainer.setAlpha(0.7f);
                swipeLayout.setRefreshing(true);
            }
        };
        statusHandler.postDelayed(statusRunnable,500);

        statusHandler2 = new Handler();
        statusRunnable2 = new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void run() {
                refreshData();
                OnlineSyncContainer.setAlpha(1.0f);
                swipeLayout.setRefreshing(false);
            }
        };
        statusHandler2.postDelayed(statusRunnable2,2500);
    }
    /**
     * Redraws the screen from preferences for the central stored as currCode. It empties the row
     * lists used for editing, rebuilds every section only when the central has synced, re-applies
     * the kept selection and loading overlays, and dismisses the progress dialog at the end.
     */
    private void refreshData(){
        final String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
        swipeLayout.setBackgroundColor(GeneralFunctions.getThemeColor(getApplicationContext(), currCode));
        // These five lists are refilled row by row in the sensors section below.
        // sensorsEditSensors is left alone, so a selection made in edit mode survives the redraw.
        sensorsOrigState.clear();
        sensorsEditPictos.clear();
        sensorsEditType.clear();
        sensorsEditMID.clear();
        sensorsEditItems.clear();
        // Without stateSync for this central, only the no-sync message is shown, and every section
        // keeps what it showed before.
        if (GlobalVars.prefs.getBoolean("stateSync" + currCode, false)) {
            noSyncText.setVisibility(View.GONE);
            OnlineSyncContainer.setVisibility(View.VISIBLE);
            // lastDataUpdate is a millisecond timestamp, formatted as day.month.year - hour:minute
            // in the device's time zone. A missing value reads as 0, the start of the epoch.
            String dateOut = getDate(GlobalVars.prefs.getLong("lastDataUpdate"+currCode, 0), "dd.MM.yyyy - HH:mm");
            String last_update_text = getString(R.string.last_update2)+":\n"+dateOut+" "+getString(R.string.o_clock);
            // gmtDiff holds an offset in milliseconds and must parse as a number, because
            // Long.parseLong throws otherwise. It is turned into a suffix: 19800000 gives 19800 s,
            // which is 5 hours and 30 minutes, so GMT +05:30.
            String gmtDiffData = GlobalVars.prefs.getString("gmtDiff"+currCode, "");
            Log.e("gmtDiff",gmtDiffData);
            if(!gmtDiffData.equals("")) {
                long diffSec = Long.parseLong(gmtDiffData) / 1000;
                String[] ids = TimeZone.getAvailableIDs(Integer.parseInt(gmtDiffData));
                if (ids != null && !ids[0].equals(""))
                    TimeZone.getTimeZone(ids[0]).getDisplayName();
                // Hours and minutes come from integer division and remainder, so a negative offset
                // makes both parts negative. For example, -12600 s gives hours -3 and minutes -30.
                int diffSeconds = (int) diffSec;
                int hours = diffSeconds / 60 / 60;
                int minutes = diffSeconds % 3600 / 60;
                String hoursPrefix;
                if (hours >= 0) {
                    hoursPrefix = hours < 10 ? "+0" + hours : "+" + hours;
                } else {
                    // For negative offsets, both parts are made positive and the sign moves into
                    // the prefix, so -12600 s ends up as GMT -03:30.
                    hours = hours * -1;
                    minutes = minutes * -1;
                    hoursPrefix = hours < 10 ? "-0" + hours : "-" + hours;
                }
                // Minutes below 10 get a leading zero, so 3600000 ms reads GMT +01:00.
                String minutesPrefix = minutes < 10 ? "0" + minutes : "" + minutes;
                last_update_text += " (GMT " + hoursPrefix + ":" + minutesPrefix + ")";
            }
            LastUpdateText.setText(last_update_text);
            if (GlobalVars.prefs.getBoolean("stateArmed" + currCode, false)) {
                ArmingStatusText.setBackgroundColor(Color.parseColor("#AA1010"));
                String activated = getString(R.string.central_is_armed) + "\n(" + GlobalVars.prefs.getString("activateFavoriteCaption" + currCode, "") + ")";
                ArmingStatusText.setText(activated);
            } else {
                ArmingStatusText.setBackgroundColor(Color.parseColor("#067D0E"));
                ArmingStatusText.setText(getString(R.string.central_is_disarmed));
            }
            // A value of 2, which is also the default when nothing is stored, checks the multiple
            // box. Any other value checks the traditional box.
            int alarmFlowType = GlobalVars.prefs.getInt("AlarmSystemType" + currCode, 2);
            if (alarmFlowType == 2) {
                checkAlarmflowTraditional.setChecked(false);
                checkAlarmflowMultiple.setChecked(true);
            } else {
                checkAlarmflowMultiple.setChecked(false);
                checkAlarmflowTraditional.setChecked(true);
            }
            String homeViewPage = GlobalVars.prefs.getString("HomeViewPage" + currCode, "page_home");
            int homeViewPos = GlobalVars.prefs.getInt("HomeViewPos" + currCode, 0);
            String homeViewGround = GlobalVars.prefs.getString("HomeViewGround" + currCode, "Erdgeschoss");
            // An empty stored page is treated as page_home. Any page other than page_home checks
            // the floor-plan box.
            if (homeViewPage.equals("")) {
                homeViewPage = "page_home";
            }
            if (homeViewPage.equals("page_home")) {
                checkBoxHomeViewFloorPlan.setChecked(false);
                checkBoxHomeViewStart.setChecked(true);
            } else {
                checkBoxHomeViewStart.setChecked(false);
                checkBoxHomeViewFloorPlan.setChecked(true);
            }



            // The cameras and smart home lists are emptied before being refilled, so repeated
            // refreshes do not stack rows.
            StatusCamerasContainer.removeAllViews();

            StatusSmartHomeContainer.removeAllViews();

            // Smart home rows use keys built as smartHome + index + field + central code. The
            // header shows the count, and a placeholder row is added when the count is 0.
            int smartHomeCount = GlobalVars.prefs.getInt("smartHomeCount"+currCode,0);
            HeadlineStatusSmartHome.setText(getString(R.string.smart_home_title2)+" ("+smartHomeCount+")");
            if(smartHomeCount>0) {
                for(int i=0;i<smartHomeCount;i++) {
                    View smartHomeList = getLayoutInflater().inflate(R.layout.list_item_switch2, null);
                    TextView listItemTitle = (TextView) smartHomeList.findViewById(R.id.listItemTitle);
                    TextView listItemSubtext = (TextView) smartHomeList.findViewById(R.id.listItemSubtext);
                    ImageView listPicto = (ImageView) smartHomeList.findViewById(R.id.listPicto);
                    View topBorder = smartHomeList.findViewById(R.id.topBorder);
                    String smartHomeCaption = GlobalVars.prefs.getString("smartHome"+i+"Caption"+currCode, "");
                    String smartHomeAddress = GlobalVars.prefs.getString("smartHome"+i+"Address"+currCode, "");
                    int smartHomeMID = GlobalVars.prefs.getInt("smartHome"+i+"MID"+currCode, 0);
                    // The first row hides its top border so the list does not start with a
                    // divider. The other lists below apply the same first-row rule.
                    if(i==0) topBorder.setVisibility(View.GONE);
                    String smartHomeSubtext = getString(R.string.smart_home_switch);
                    String smartHomeMIDOut;
                    // MIDs below 10 get a leading zero, so 3 shows as (03) and 12 as (12).
                    if (smartHomeMID < 10)
                        smartHomeMIDOut = "0" + smartHomeMID;
                    else
                        smartHomeMIDOut = "" + smartHomeMID;
                    listPicto.setImageResource(R.drawable.picto_smart_home);
                    listItemTitle.setText(smartHomeCaption+" ("+smartHomeMIDOut+")");
                    listItemSubtext.setText(smartHomeSubtext);
                    StatusSmartHomeContainer.addView(smartHomeList);
                }
            } else {
                View emptyItem = getLayoutInflater().inflate(R.layout.list_item_switch_empty, null);
                StatusSmartHomeContainer.addView(emptyItem);
            }


            // Camera keys put the central code before the index, the reverse of the smart home
            // keys.
            int camerasCount = GlobalVars.prefs.getInt("camerasCount"+currCode,0);
            HeadlineStatusCameras.setText(getString(R.string.cameras_title2)+" ("+camerasCount+")");
            if(camerasCount>0) {
                for(int i=0;i<camerasCount;i++) {
                    View camList = getLayoutInflater().inflate(R.layout.list_item_camera2, null);
                    TextView listItemTitle = (TextView) camList.findViewById(R.id.listItemTitle);
                    TextView listItemSubtext = (TextView) camList.findViewById(R.id.listItemSubtext);
                    ImageView listPicto = (ImageView) camList.findViewById(R.id.listPicto);
                    View topBorder = camList.findViewById(R.id.topBorder);
                    String camCaption = GlobalVars.prefs.getString("cameraCaption"+currCode+i,"BTS Camera");
                    int camId = GlobalVars.prefs.getInt("cameraNo"+currCode+i,0);
                    if(i==0) topBorder.setVisibility(View.GONE);
                    String camSubtext = getString(R.string.bts_camera);
                    // The displayed number is the stored camera number minus 120, padded to two
                    // digits. For example, 125 shows as (05) and 131 as (11).
                    int camMID = camId-120;
                    String camMIDOut;
                    if (camMID < 10)
                        camMIDOut = "0" + camMID;
                    else
                        camMIDOut = "" + camMID;
                    listPicto.setImageResource(R.drawable.picto_camera);
                    listItemTitle.setText(camCaption+" ("+camMIDOut+")");
                    listItemSubtext.setText(camSubtext);
                    StatusCamerasContainer.addView(camList);
                }
            } else {
                View emptyItem = getLayoutInflater().inflate(R.layout.list_item_camera_empty, null);
                StatusCamerasContainer.addView(emptyItem);
            }

            // The remaining lists are emptied together before any of them is rebuilt.
            StatusFloorsContainer.removeAllViews();
            StatusFavoritesContainer.removeAllViews();
            StatusSensorsContent.removeAllViews();
            StatusSMSContent.removeAllViews();
            StatusEMailsContent.removeAllViews();
            StatusPhoneContent.removeAllViews();
            // Each floor row lists the sensors whose stored Floor string equals that floor's
            // floorName (not its caption). These are found by scanning every stored sensor once
            // per floor.
            int floorsCount = GlobalVars.prefs.getInt("floorCount"+currCode,0);
            if(floorsCount>0) {
                for(int f=0;f<floorsCount;f++) {
                    View floorList = getLayoutInflater().inflate(R.layout.list_item3_1, null);
                    LinearLayout listItem = (LinearLayout) floorList.findViewById(R.id.item_line);
                    View topBorder = floorList.findViewById(R.id.topBorder);
                    TextView listItemTitle = (TextView) floorList.findViewById(R.id.listItemTitle);
                    ImageView listPicto= (ImageView) floorList.findViewById(R.id.listPicto);
                    RelativeLayout listSensors = (RelativeLayout) floorList.findViewById(R.id.listSensors);
                    TextView listSensorsTitle = (TextView) floorList.findViewById(R.id.listSensorsTitle);
                    ImageView listSensorsPicto= (ImageView) floorList.findViewById(R.id.listSensorsImage);
                    LinearLayout sensorsContent = (LinearLayout) floorList.findViewById(R.id.sensorsContent);
                    String floorName = GlobalVars.prefs.getString("floorName"+currCode+f, "");
                    String floorCaption = GlobalVars.prefs.getString("floorNameCaption"+currCode+f, "");
                    int floorView = GlobalVars.prefs.getInt("floorView"+currCode+f,1);
                    int sensorsCount = GlobalVars.prefs.getInt("sensorCount"+currCode,0);
                    int cnt = 0;
                    // f<=0 and cnt<=0 are the first-row checks for the floor rows and for the
                    // sensor rows nested in each floor.
                    if(f<=0) topBorder.setVisibility(View.GONE);
                    for(int i=0;i<sensorsCount;i++){
                        String sensorFloor = GlobalVars.prefs.getString("sensor"+currCode+i+"Floor","");
                        if(sensorFloor.equals(floorName)){
                            View sensorList = getLayoutInflater().inflate(R.layout.list_item2_1, null);
                            TextView listItemTitle2 = (TextView) sensorList.findViewById(R.id.listItemTitle);
                            TextView listItemSubtext = (TextView) sensorList.findViewById(R.id.listItemSubtext);
                            ImageView listPicto2= (ImageView) sensorList.findViewById(R.id.listPicto);
                            View topBorder2 = sensorList.findViewById(R.id.topBorder);
                            String sensorCaption = GlobalVars.prefs.getString("sensor"+currCode+i+"Caption","");
                            String sensorMID = ""+GlobalVars.prefs.getInt("sensor"+currCode+i+"MID",0);
                            int sensorState = GlobalVars.prefs.getInt("sensor"+currCode+i+"State",0);
                            int sensorType = GlobalVars.prefs.getInt("sensor"+currCode+i+"Type",0);
                            String sensorTypeOut = GlobalVars.getTypeText(getApplicationContext(),sensorType);
                            if(cnt<=0) topBorder2.setVisibility(View.GONE);
                            int picto = GlobalVars.getSensorPicto(sensorType,sensorState);
                            String sensorMIDout = sensorMID;
                            // Pads one-digit MIDs: 7 becomes 07, while 42 and 130 stay as they
                            // are.
                            if (sensorMID.length() < 3) {
                                if (sensorMID.length() < 2) {
                                    sensorMIDout = "0"+sensorMID;
                                } else {
                                    sensorMIDout= ""+sensorMID;
                                }
                            }
                            listPicto2.setImageResource(picto);
                            listItemTitle2.setText(sensorCaption+" ("+sensorMIDout+")");
                            listItemSubtext.setText(sensorTypeOut);
                            sensorsContent.addView(sensorList);
                            cnt++;
                        }
                    }
                    // The sub-header reads the count plus the singular word for 1, the count plus
                    // the plural word for more, and the no-sensors text for 0. Only a floor with
                    // sensors gets the expand toggle; otherwise its arrow is hidden.
                    String countTitle = "";
                    if(cnt>0) {
                        if(cnt >1)
                            countTitle = cnt+" "+getString(R.string.sensors);
                        else
                            countTitle = cnt+" "+getString(R.string.sensors_singular);
                        final LinearLayout sensorsContentView = sensorsContent;
                        final ImageView listSensorImage = listSensorsPicto;
                        listSensors.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vib.vibrate(30);

                                if (sensorsContentView.getVisibility() == View.GONE) {
                                    listSensorImage.setImageResource(R.drawable.hide_button);
                                    sensorsContentView.setVisibility(View.VISIBLE);
                                } else {
                                    listSensorImage.setImageResource(R.drawable.show_button);
                                    sensorsContentView.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        countTitle= getString(R.string.no_sensors);
                        listSensorsPicto.setVisibility(View.GONE);
                    }
                    // floorView 0 selects the list icon. Any other value, including the default 1,
                    // selects the individual icon.
                    int floorPicto = R.drawable.picto_floor_list;
                    if(floorView!=0) floorPicto = R.drawable.picto_floor_individual;
                    listPicto.setImageResource(floorPicto);
                    listItemTitle.setText(floorCaption);
                    listSensorsTitle.setText(countTitle);
                    StatusFloorsContainer.addView(floorList);
                }
            } else {
                // With no floors, an empty_item row carrying the no-floors text is shown.
                View noFloor = getLayoutInflater().inflate(R.layout.empty_item, null);
                TextView entry = (TextView) noFloor.findViewById(R.id.noentry);
                entry.setText(R.string.no_floors_text);
                StatusFloorsContainer.addView(noFloor);
            }
            // Favorite rows list each sensor that names the favorite in one of its Favorite
            // entries, skipping the internal disturb and 3G sensor types. With zero favorites the
            // container stays empty, with no placeholder row.
            int favorites = GlobalVars.prefs.getInt("favoriteCount" + currCode, 0);
            if (favorites > 0) {
                for (int j = 0; j < favorites; j++) {
                    View favList = getLayoutInflater().inflate(R.layout.list_item3_1, null);
                    TextView listItemTitle = (TextView) favList.findViewById(R.id.listItemTitle);
                    ImageView listPicto = (ImageView) favList.findViewById(R.id.listPicto);
                    RelativeLayout listSensors = (RelativeLayout) favList.findViewById(R.id.listSensors);
                    TextView listSensorsTitle = (TextView) favList.findViewById(R.id.listSensorsTitle);
                    ImageView listSensorsPicto = (ImageView) favList.findViewById(R.id.listSensorsImage);
                    LinearLayout sensorsContent = (LinearLayout) favList.findViewById(R.id.sensorsContent);
                    View topBorder = favList.findViewById(R.id.topBorder);
                    String favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + j, "");
                    int favoriteType = GlobalVars.prefs.getInt("favoriteType" + currCode + j, 0);
                    String favoriteCaption = GlobalVars.prefs.getString("favoriteNameCaption" + currCode + j, "");
                    int sensorCount = GlobalVars.prefs.getInt("sensorCount" + currCode, 0);
                    int cnt = 0;
                    if (j <= 0) topBorder.setVisibility(View.GONE);
                    for (int i = 0; i < sensorCount; i++) {
                        // Every matching Favorite entry adds a row, so a sensor naming the same
                        // favorite twice would appear twice under it.
                        int favCount = GlobalVars.prefs.getInt("sensor" + currCode + i + "FavoriteCount", 0);
                        for (int fv = 0; fv < favCount; fv++) {
                            String favorite = GlobalVars.prefs.getString("sensor" + currCode + i + "Favorite" + fv, "");
                            if (favorite.equals(favoriteName)) {
                                int sensorType = GlobalVars.prefs.getInt("sensor" + currCode + i + "Type", 0);
                                if (sensorType != GlobalVars.TYPE_SENSOR_INTERNAL_DISTURB && sensorType != GlobalVars.TYPE_SENSOR_INTERNAL_3G) {
                                    View sensorList = getLayoutInflater().inflate(R.layout.list_item2_1, null);
                                    TextView listItemTitle2 = (TextView) sensorList.findViewById(R.id.listItemTitle);
                                    TextView listItemSubtext = (TextView) sensorList.findViewById(R.id.listItemSubtext);
                                    ImageView listPicto2 = (ImageView) sensorList.findViewById(R.id.listPicto);
                                    View topBorder2 = sensorList.findViewById(R.id.topBorder);
                                    String sensorCaption = GlobalVars.prefs.getString("sensor" + currCode + i + "Caption", "");
                                    String sensorMID = "" + GlobalVars.prefs.getInt("sensor" + currCode + i + "MID", 0);
                                    int sensorState = GlobalVars.prefs.getInt("sensor" + currCode + i + "State", 0);
                                    String sensorTypeOut = GlobalVars.getTypeText(getApplicationContext(), sensorType);
                                    if (cnt <= 0) topBorder2.setVisibility(View.GONE);
                                    int picto = GlobalVars.getSensorPicto(sensorType, sensorState);
                                    String sensorMIDout = sensorMID;
                                    if (sensorMID.length() < 3) {
                                        if (sensorMID.length() < 2) {
                                            sensorMIDout = "0" + sensorMID;
                                        } else {
                                            sensorMIDout = "" + sensorMID;
                                        }
                                    }
                                    listPicto2.setImageResource(picto);
                                    listItemTitle2.setText(sensorCaption + " (" + sensorMIDout + ")");
                                    listItemSubtext.setText(sensorTypeOut);
                                    sensorsContent.addView(sensorList);
                                    cnt++;
                                }
                            }
                        }
                    }
                    String countTitle = "";
                    if (cnt > 0) {
                        if (cnt > 1)
                            countTitle = cnt + " " + getString(R.string.sensors);
                        else
                            countTitle = cnt + " " + getString(R.string.sensors_singular);

                        final LinearLayout sensorsContentView = sensorsContent;
                        final ImageView listSensorImage = listSensorsPicto;
                        listSensors.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vib.vibrate(30);

                                if (sensorsContentView.getVisibility() == View.GONE) {
                                    listSensorImage.setImageResource(R.drawable.hide_button);
                                    sensorsContentView.setVisibility(View.VISIBLE);
                                } else {
                                    listSensorImage.setImageResource(R.drawable.show_button);
                                    sensorsContentView.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        countTitle = getString(R.string.no_sensors);
                        listSensorsPicto.setVisibility(View.GONE);
                    }
                    // The row icon comes from the stored favoriteType via
                    // GlobalVars.getFavoritePicto.
                    listPicto.setImageResource(GlobalVars.getFavoritePicto(favoriteType));
                    listItemTitle.setText(favoriteCaption);
                    listSensorsTitle.setText(countTitle);
                    StatusFavoritesContainer.addView(favList);
                }
            }
            // The sensors section lists every sensor ordered by MID and records each row in the
            // five edit lists.
            final int sensorsCount = GlobalVars.prefs.getInt("sensorCount"+currCode,0);
            HeadlineStatusSensors.setText(getString(R.string.sensors)+" ("+sensorsCount+")");
            if(sensorsCount>0) {
                // MIDs are padded to two digits, sorted as strings and parsed back to integers.
                // For example, stored MIDs 23, 7 and 15 become 07, 15, 23 and then 7, 15, 23.
                ArrayList<String> sensorsMIDs = new ArrayList<String>();
                for(int i=0;i<sensorsCount;i++) {
                    int sensorMID = GlobalVars.prefs.getInt("sensor"+currCode+i+"MID",0);
                    String sensorMIDout = "";
                    sensorMIDout += sensorMID;
                    if (sensorMID < 10) sensorMIDout = "0" + sensorMID;
                    sensorsMIDs.add(sensorMIDout);
                }
                Collections.sort(sensorsMIDs, String.CASE_INSENSITIVE_ORDER);

                ArrayList<Integer> sensorsIds = new ArrayList<Integer>();
                for(int i=0;i<sensorsMIDs.size();i++) {
                    int MID = Integer.parseInt(sensorsMIDs.get(i));
                    sensorsIds.add(MID);
                }
                // For each sorted MID, getSensorPos supplies the stored index used in the
                // per-sensor keys. The rows therefore come out in sorted order while their data is
                // read from the original slots.
                for(int j=0;j<sensorsCount;j++) {
                    int sensorOrigPos = GlobalVars.getSensorPos(currCode,sensorsIds.get(j));
                    int sensorMIDOrig = GlobalVars.prefs.getInt("sensor" + currCode + sensorOrigPos + "MID", 0);
                    String sensorFloor = GlobalVars.prefs.getString("sensor" + currCode + sensorOrigPos + "Floor", "");
                    String sensorCaption = GlobalVars.prefs.getString("sensor" + currCode + sensorOrigPos + "Caption", "");
                    String sensorMID = "";
                    sensorMID += sensorMIDOrig;
                    int sensorState = GlobalVars.prefs.getInt("sensor" + currCode + sensorOrigPos + "State", 0);
                    int sensorType = GlobalVars.prefs.getInt("sensor" + currCode + sensorOrigPos + "Type", 0);
                    String sensorTypeOut = GlobalVars.getTypeText(getApplicationContext(), sensorType);
                    String floorOut = GlobalVars.getFloorCaption(sensorFloor, currCode);
                    String favoriteOut = "";
                    int logCount = GlobalVars.prefs.getInt("sensor" + currCode + sensorOrigPos + "LogCount", 0);
                    // Main sensor rows use list_item2, which has extra lines for location and
                    // favorites, unlike the nested list_item2_1 rows above.
                    final View sensorList = getLayoutInflater().inflate(R.layout.list_item2, null);
                    final LinearLayout entryView = (LinearLayout) sensorList.findViewById(R.id.entryView);
                    TextView entryCount = (TextView) sensorList.findViewById(R.id.entry_count);
                    final TextView listItemTitle = (TextView) sensorList.findViewById(R.id.listItemTitle);
                    TextView listItemTitle2 = (TextView) sensorList.findViewById(R.id.listItemTitle2);
                    TextView listItemTitle3 = (TextView) sensorList.findViewById(R.id.listItemTitle3);
                    TextView listItemSubtext= (TextView) sensorList.findViewById(R.id.listItemSubtext);
                    TextView listItemSubtext2 = (TextView) sensorList.findViewById(R.id.listItemSubtext2);
                    TextView listItemSubtext3 = (TextView) sensorList.findViewById(R.id.listItemSubtext3);
                    ImageView listPicto= (ImageView) sensorList.findViewById(R.id.listPicto);
                    View topBorder = sensorList.findViewById(R.id.topBorder);
                    // These four appends and sensorsEditPictos.add at the end of the iteration
                    // happen once per row. This keeps the five lists the same length and in row
                    // order.
                    sensorsOrigState.add(sensorState);
                    sensorsEditType.add(sensorType);
                    sensorsEditMID.add(sensorMIDOrig);
                    sensorsEditItems.add(entryView);
                    final int sensorPicto = GlobalVars.getSensorPicto(sensorType,sensorState);
                    if(j<=0) topBorder.setVisibility(View.GONE);
                    // The row index is captured for the icon click, which passes it to
                    // switchSensor as the position in the edit lists.
                    final int entry = j;
                    String sensorMIDout = sensorMID;
                    if (sensorMID.length() <3) {
                        if (sensorMID.length() <2) {
                            sensorMIDout = "0"+sensorMID;
                        } else {
                            sensorMIDout= ""+sensorMID;
                        }

                    }
                    // This sensor's favorite captions are joined with ' | ', so favorites A and B
                    // give 'A | B'.
                    int favoritesCnt = GlobalVars.prefs.getInt("sensor" + currCode + sensorOrigPos + "FavoriteCount", 0);
                    for (int fv = 0; fv < favoritesCnt; fv++) {
                        String favorite = GlobalVars.prefs.getString("sensor" + currCode + sensorOrigPos + "Favorite" + fv, "");
                        String favoriteCaption = GlobalVars.getFavoriteCaption(favorite, currCode);
                        if (fv > 0) favoriteOut += " | ";
                        favoriteOut += favoriteCaption;
                    }

                    // Internal disturb and 3G sensors are shown as located at the central and
                    // covering all areas. Hand remote controls show the central as location but
                    // keep their own favorites; emergency remote controls also show all areas.
                    if (sensorType == GlobalVars.TYPE_SENSOR_INTERNAL_DISTURB || sensorType == GlobalVars.TYPE_SENSOR_INTERNAL_3G) {
                        favoriteOut = getString(R.string.all_areas);
                        floorOut = getString(R.string.central);
                    } else if (sensorType == GlobalVars.TYPE_SENSOR_HAND_REMOTE_CONTROL || sensorType == GlobalVars.TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL) {
                        floorOut = getString(R.string.central);
                        if (sensorType == GlobalVars.TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL) {
                            favoriteOut = getString(R.string.all_areas);
                        }
                    }
                    listPicto.setImageResource(sensorPicto);
                    listItemTitle.setText(sensorCaption+" ("+sensorMIDout+")");
                    // entryCount shows the sensor's stored LogCount, or 0 when it is missing.
                    entryCount.setText(""+logCount);

                    listItemTitle2.setText(getString(R.string.arming_area_title)+":");
                    listItemTitle3.setText(getString(R.string.arming_title)+":");
                    listItemSubtext.setText(sensorTypeOut);
                    listItemSubtext2.setText(floorOut);
                    listItemSubtext3.setText(favoriteOut);
                    // Taps on the icon are ignored outside edit mode. In edit mode they toggle
                    // this row's selection.
                    listPicto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sensorEditActive) {
                                vib.vibrate(30);
                                switchSensor(entry);
                            }
                        }
                    });
                    sensorsEditPictos.add(listPicto);
                    StatusSensorsContent.addView(sensorList);
                }
            } else {
                View emptyItem = getLayoutInflater().inflate(R.layout.empty_item, null);
                TextView entry = (TextView) emptyItem.findViewById(R.id.noentry);
                entry.setText(R.string.no_sensors_text);
                StatusSensorsContent.addView(emptyItem);
            }
            // Arming options are mirrored into disabled checkboxes, so they are visible but cannot
            // be changed here. The RFID option is read from armingTypeRFID, unlike the
            // option-prefixed keys of the others.
            final boolean optionPIN = GlobalVars.prefs.getBoolean("optionPINArm" + currCode, false);
            final boolean optionVoice = GlobalVars.prefs.getBoolean("optionVoice" + currCode, false);
            final boolean optionSMSCommand = GlobalVars.prefs.getBoolean("optionSMSCommand" + currCode, false);
            final boolean optionPhoneCommand = GlobalVars.prefs.getBoolean("optionPhoneCommand" + currCode, false);
            final boolean optionRFID = GlobalVars.prefs.getBoolean("armingTypeRFID" + currCode, false);
            final boolean optionTimer = GlobalVars.prefs.getBoolean("optionTimer" + currCode, false);
            final boolean optionPresence = GlobalVars.prefs.getBoolean("optionPresence" + currCode, false);
            checkBoxPIN.setChecked(optionPIN);
            checkBoxVoice.setChecked(optionVoice);
            checkBoxSMSCommand.setChecked(optionSMSCommand);
            checkBoxPhoneCommand.setChecked(optionPhoneCommand);
            checkBoxRFID.setChecked(optionRFID);
            checkBoxTimer.setChecked(optionTimer);
            checkBoxPresence.setChecked(optionPresence);

            checkBoxPIN.setEnabled(false);
            checkBoxVoice.setEnabled(false);
            checkBoxSMSCommand.setEnabled(false);
            checkBoxPhoneCommand.setEnabled(false);
            checkBoxRFID.setEnabled(false);
            checkBoxTimer.setEnabled(false);
            checkBoxPresence.setEnabled(false);
            // Timer days 1 to 7 use the Monday to Sunday short strings. An active day fills its
            // pair with start, o_clock, dash, end and o_clock; an inactive day hides its pair. The
            // stored timerFavoriteCaption is shown under the entries.
            if(optionTimer){
                String dayOut = "";
                int tiCount = 0;
                int timerDay1 = GlobalVars.prefs.getInt("timerDay1" + currCode, 0);
                if (timerDay1 > 0){
                    dayOut += "" + getString(R.string.day_mon_short);
                    String dayName = getString(R.string.day_mon_short);
                    String startTime = GlobalVars.prefs.getString("timerStart1" + currCode, "");
                    String endTime = GlobalVars.prefs.getString("timerEnd1" + currCode, "");
                    String timeOut = "" + startTime + " " + getString(R.string.o_clock) + " - " + endTime + " " + getString(R.string.o_clock);
                    timerTime1.setText(timeOut);
                    timerDays1.setText(dayName);
                    tiCount ++;
                } else {
                    timerTime1.setVisibility(View.GONE);
                    timerDays1.setVisibility(View.GONE);
                }
                int timerDay2 = GlobalVars.prefs.getInt("timerDay2" + currCode, 0);
                if (timerDay2 > 0) {
                    if (tiCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_tue_short);
                    String dayName = getString(R.string.day_tue_short);
                    String startTime = GlobalVars.prefs.getString("timerStart2" + currCode, "");
                    String endTime = GlobalVars.prefs.getString("timerEnd2" + currCode, "");
                    String timeOut = "" + startTime + " " + getString(R.string.o_clock) + " - " + endTime + " " + getString(R.string.o_clock);
                    timerTime2.setText(timeOut);
                    timerDays2.setText(dayName);
                    tiCount ++;
                } else {
                    timerTime2.setVisibility(View.GONE);
                    timerDays2.setVisibility(View.GONE);
                }
                int timerDay3 = GlobalVars.prefs.getInt("timerDay3" + currCode, 0);
                if (timerDay3 > 0) {
                    if (tiCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_wed_short);
                    String dayName = getString(R.string.day_wed_short);
                    String startTime = GlobalVars.prefs.getString("timerStart3" + currCode, "");
                    String endTime = GlobalVars.prefs.getString("timerEnd3" + currCode, "");
                    String timeOut = "" + startTime + " " + getString(R.string.o_clock) + " - " + endTime + " " + getString(R.string.o_clock);
                    timerTime3.setText(timeOut);
                    timerDays3.setText(dayName);
                    tiCount ++;
                } else {
                    timerTime3.setVisibility(View.GONE);
                    timerDays3.setVisibility(View.GONE);
                }
                int timerDay4 = GlobalVars.prefs.getInt("timerDay4" + currCode, 0);
                if (timerDay4 > 0) {
                    if (tiCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_thu_short);
                    String dayName = getString(R.string.day_thu_short);
                    String startTime = GlobalVars.prefs.getString("timerStart4" + currCode, "");
                    String endTime = GlobalVars.prefs.getString("timerEnd4" + currCode, "");
                    String timeOut = "" + startTime + " " + getString(R.string.o_clock) + " - " + endTime + " " + getString(R.string.o_clock);
                    timerTime4.setText(timeOut);
                    timerDays4.setText(dayName);
                    tiCount ++;
                } else {
                    timerTime4.setVisibility(View.GONE);
                    timerDays4.setVisibility(View.GONE);
                }
                int timerDay5 = GlobalVars.prefs.getInt("timerDay5" + currCode, 0);
                if (timerDay5 > 0) {
                    if (tiCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_fri_short);
                    String dayName = getString(R.string.day_fri_short);
                    String startTime = GlobalVars.prefs.getString("timerStart5" + currCode, "");
                    String endTime = GlobalVars.prefs.getString("timerEnd5" + currCode, "");
                    String timeOut = "" + startTime + " " + getString(R.string.o_clock) + " - " + endTime + " " + getString(R.string.o_clock);
                    timerTime5.setText(timeOut);
                    timerDays5.setText(dayName);
                    tiCount ++;
                } else {
                    timerTime5.setVisibility(View.GONE);
                    timerDays5.setVisibility(View.GONE);
                }
                int timerDay6 = GlobalVars.prefs.getInt("timerDay6" + currCode, 0);
                if (timerDay6 > 0) {
                    if (tiCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_sat_short);
                    String dayName = getString(R.string.day_sat_short);
                    String startTime = GlobalVars.prefs.getString("timerStart6" + currCode, "");
                    String endTime = GlobalVars.prefs.getString("timerEnd6" + currCode, "");
                    String timeOut = "" + startTime + " " + getString(R.string.o_clock) + " - " + endTime + " " + getString(R.string.o_clock);
                    timerTime6.setText(timeOut);
                    timerDays6.setText(dayName);
                    tiCount ++;
                } else {
                    timerTime6.setVisibility(View.GONE);
                    timerDays6.setVisibility(View.GONE);
                }
                int timerDay7 = GlobalVars.prefs.getInt("timerDay7" + currCode, 0);
                if (timerDay7 > 0) {
                    if (tiCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_sun_short);
                    String dayName = getString(R.string.day_sun_short);
                    String startTime = GlobalVars.prefs.getString("timerStart7" + currCode, "");
                    String endTime = GlobalVars.prefs.getString("timerEnd7" + currCode, "");
                    String timeOut = "" + startTime + " " + getString(R.string.o_clock) + " - " + endTime + " " + getString(R.string.o_clock);
                    timerTime7.setText(timeOut);
                    timerDays7.setText(dayName);
                } else {
                    timerTime7.setVisibility(View.GONE);
                    timerDays7.setVisibility(View.GONE);
                }
                String favoriteOut = GlobalVars.prefs.getString("timerFavoriteCaption"+currCode,"");
                timerFavorite.setText(favoriteOut);
                timerArmingOption.setVisibility(View.VISIBLE);
            } else {
                // With the timer off, all seven pairs and the timer option block are hidden.
                timerTime1.setVisibility(View.GONE);
                timerDays1.setVisibility(View.GONE);
                timerTime2.setVisibility(View.GONE);
                timerDays2.setVisibility(View.GONE);
                timerTime3.setVisibility(View.GONE);
                timerDays3.setVisibility(View.GONE);
                timerTime4.setVisibility(View.GONE);
                timerDays4.setVisibility(View.GONE);
                timerTime5.setVisibility(View.GONE);
                timerDays5.setVisibility(View.GONE);
                timerTime6.setVisibility(View.GONE);
                timerDays6.setVisibility(View.GONE);
                timerTime7.setVisibility(View.GONE);
                timerDays7.setVisibility(View.GONE);
                timerArmingOption.setVisibility(View.GONE);
            }
            // Presence days use keys presenceDay10 to presenceDay70 and are joined with ' | ' only
            // between active days, so Monday and Wednesday give the two short names with one
            // separator. A single start and end time covers all days.
            if(optionPresence){
                presenceTime.setVisibility(View.VISIBLE);
                presenceDays.setVisibility(View.VISIBLE);
                String dayOut = "";
                int prCount = 0;
                int presenceDay10 = GlobalVars.prefs.getInt("presenceDay10" + currCode, 0);
                if (presenceDay10 > 0){
                    dayOut += "" + getString(R.string.day_mon_short);
                    prCount ++;
                }
                int presenceDay20 = GlobalVars.prefs.getInt("presenceDay20" + currCode, 0);
                if (presenceDay20 > 0){
                    if (prCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_tue_short);
                    prCount ++;
                }
                int presenceDay30 = GlobalVars.prefs.getInt("presenceDay30" + currCode, 0);
                if (presenceDay30 > 0){
                    if (prCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_wed_short);
                    prCount ++;
                }
                int presenceDay40 = GlobalVars.prefs.getInt("presenceDay40" + currCode, 0);
                if (presenceDay40 > 0){
                    if (prCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_thu_short);
                    prCount ++;
                }
                int presenceDay50 = GlobalVars.prefs.getInt("presenceDay50" + currCode, 0);
                if (presenceDay50 > 0){
                    if (prCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_fri_short);
                    prCount ++;
                }
                int presenceDay60 = GlobalVars.prefs.getInt("presenceDay60" + currCode, 0);
                if (presenceDay60 > 0){
                    if (prCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_sat_short);
                    prCount ++;
                }
                int presenceDay70 = GlobalVars.prefs.getInt("presenceDay70" + currCode, 0);
                if (presenceDay70 > 0){
                    if (prCount > 0) dayOut+=" | ";
                    dayOut += getString(R.string.day_sun_short);
                }
                String startTime = GlobalVars.prefs.getString("presenceStart"+currCode,"");
                String endTime = GlobalVars.prefs.getString("presenceEnd"+currCode,"");
                String presenceTimeOut = startTime + " " + getString(R.string.o_clock) + " - " + endTime+ " " + getString(R.string.o_clock);
                presenceTime.setText(presenceTimeOut);
                presenceDays.setText(dayOut);
            } else {
                presenceTime.setVisibility(View.GONE);
                presenceDays.setVisibility(View.GONE);
            }
            // Only the stored voice type selects the voice text. Any other value, including the
            // default 0, selects the signal text.
            int quittierSoundInt = GlobalVars.prefs.getInt("valueQuittierSound"+currCode, 0);
            if(quittierSoundInt == GlobalVars.TYPE_QUITTIER_VOICE)
                quittierSoundText.setText(R.string.sound_quittier_voice);
            else
                quittierSoundText.setText(R.string.sound_quittier_signal);

            boolean speak = GlobalVars.prefs.getBoolean("optionSpeakEvent"+currCode, false);
            checkBoxSpeak.setChecked(speak);
            checkBoxSpeak.setEnabled(false);

            // Delays are stored in seconds. Exactly 1 uses the singular word, while 0 or 30 use
            // the plural.
            int delayArming = GlobalVars.prefs.getInt("valueCountdown" + currCode, 0);
            int delayAlarm = GlobalVars.prefs.getInt("valueAlarmDelay"+currCode, 0);
            String delayArmingOut = delayArming+" "+getString(R.string.seconds);
            String delayAlarmOut = delayAlarm+" "+getString(R.string.seconds);
            if(delayArming==1)
                delayArmingOut = delayArming+" "+getString(R.string.seconds_singular);
            if(delayAlarm==1)
                delayAlarmOut = delayAlarm+" "+getString(R.string.seconds_singular);
            delayArmingText.setText(delayArmingOut);
            delayAlarmText.setText(delayAlarmOut);

            boolean beep1 = GlobalVars.prefs.getBoolean("alarmBeep"+currCode,false);
            checkBoxBeep.setChecked(beep1);
            checkBoxBeep.setEnabled(false);

            // Each SMS row shows its number and whether commands are allowed. Only the first row
            // also shows the charger, arming and connection options, which are stored once per
            // central; later rows hide those three check rows.
            final int smsCount = GlobalVars.prefs.getInt("smsCount"+currCode,0);
            HeadlineStatusSMS.setText(getString(R.string.sms_title)+" ("+smsCount+")");
            if(smsCount>0) {
                for(int i=0;i<smsCount;i++) {
                    View smsList = getLayoutInflater().inflate(R.layout.list_item4, null);
                    TextView title = (TextView) smsList.findViewById(R.id.listItemTitle);
                    ImageView picto = (ImageView) smsList.findViewById(R.id.listPicto);
                    LinearLayout checkLayout1 = (LinearLayout) smsList.findViewById(R.id.checkLayout1);
                    LinearLayout checkLayout2 = (LinearLayout) smsList.findViewById(R.id.checkLayout2);
                    LinearLayout checkLayout3 = (LinearLayout) smsList.findViewById(R.id.checkLayout3);
                    LinearLayout checkLayout4 = (LinearLayout) smsList.findViewById(R.id.checkLayout4);
                    final CheckBox checkBox1 = (CheckBox) smsList.findViewById(R.id.checkbox1);
                    final CheckBox checkBox2 = (CheckBox) smsList.findViewById(R.id.checkbox2);
                    final CheckBox checkBox3 = (CheckBox) smsList.findViewById(R.id.checkbox3);
                    final CheckBox checkBox4 = (CheckBox) smsList.findViewById(R.id.checkbox4);
                    TextView subtext1 = (TextView) smsList.findViewById(R.id.subtext1);
                    TextView subtext2 = (TextView) smsList.findViewById(R.id.subtext2);
                    TextView subtext3 = (TextView) smsList.findViewById(R.id.subtext3);
                    TextView subtext4 = (TextView) smsList.findViewById(R.id.subtext4);
                    View topBorder = smsList.findViewById(R.id.topBorder);
                    String smsEntry = GlobalVars.prefs.getString("smsEntry"+currCode+i, "");
                    picto.setImageResource(R.drawable.picto_sms);
                    title.setText(smsEntry);
                    subtext1.setText(R.string.sms_command_allowed);
                    subtext2.setText(R.string.info_power_title);
                    subtext3.setText(R.string.info_arming_title);
                    subtext4.setText(R.string.info_wifi_title);
                    boolean command = GlobalVars.prefs.getBoolean("smsEntryCommand"+currCode+i, false);
                    checkBox1.setChecked(command);
                    if(i>0) {
                        checkLayout2.setVisibility(View.GONE);
                        checkLayout3.setVisibility(View.GONE);
                        checkLayout4.setVisibility(View.GONE);
                    } else {
                        topBorder.setVisibility(View.GONE);
                        boolean charger = GlobalVars.prefs.getBoolean("optionChargerSMS"+currCode, false);
                        boolean armed = GlobalVars.prefs.getBoolean("optionArmingSMS"+currCode, false);
                        boolean gsm = GlobalVars.prefs.getBoolean("optionConnectionSMS"+currCode,false);
                        checkBox2.setChecked(charger);
                        checkBox3.setChecked(armed);
                        checkBox4.setChecked(gsm);
                    }
                    checkBox1.setEnabled(false);
                    checkBox2.setEnabled(false);
                    checkBox3.setEnabled(false);
                    checkBox4.setEnabled(false);
                    StatusSMSContent.addView(smsList);
                }
            } else {
                View emptyItem = getLayoutInflater().inflate(R.layout.empty_item, null);
                TextView entry = (TextView) emptyItem.findViewById(R.id.noentry);
                entry.setText(R.string.no_sms_text);
                StatusSMSContent.addView(emptyItem);
            }
            // Mail rows hide the command check row. As with SMS, the first row shows the charger,
            // arming and connection options and later rows hide them.
            final int mailCount = GlobalVars.prefs.getInt("mailCount"+currCode,0);
            HeadlineStatusMail.setText(getString(R.string.emails_title)+" ("+mailCount+")");
            if(mailCount>0) {
                for(int i=0;i<mailCount;i++) {
                    View mailList = getLayoutInflater().inflate(R.layout.list_item4, null);
                    TextView title = (TextView) mailList.findViewById(R.id.listItemTitle);
                    ImageView picto = (ImageView) mailList.findViewById(R.id.listPicto);
                    LinearLayout checkLayout1 = (LinearLayout) mailList.findViewById(R.id.checkLayout1);
                    LinearLayout checkLayout2 = (LinearLayout) mailList.findViewById(R.id.checkLayout2);
                    LinearLayout checkLayout3 = (LinearLayout) mailList.findViewById(R.id.checkLayout3);
                    LinearLayout checkLayout4 = (LinearLayout) mailList.findViewById(R.id.checkLayout4);
                    final CheckBox checkBox1 = (CheckBox) mailList.findViewById(R.id.checkbox1);
                    final CheckBox checkBox2 = (CheckBox) mailList.findViewById(R.id.checkbox2);
                    final CheckBox checkBox3 = (CheckBox) mailList.findViewById(R.id.checkbox3);
                    final CheckBox checkBox4 = (CheckBox) mailList.findViewById(R.id.checkbox4);
                    TextView subtext1 = (TextView) mailList.findViewById(R.id.subtext1);
                    TextView subtext2 = (TextView) mailList.findViewById(R.id.subtext2);
                    TextView subtext3 = (TextView) mailList.findViewById(R.id.subtext3);
                    TextView subtext4 = (TextView) mailList.findViewById(R.id.subtext4);
                    View topBorder = mailList.findViewById(R.id.topBorder);
                    String mailEntry = GlobalVars.prefs.getString("mailEntry" + currCode + i, "");
                    checkLayout1.setVisibility(View.GONE);
                    picto.setImageResource(R.drawable.picto_mail);
                    title.setText(mailEntry);
                    subtext2.setText(R.string.info_power_title);
                    subtext3.setText(R.string.info_arming_title);
                    subtext4.setText(R.string.info_gsm_title);
                    if(i > 0){
                        checkLayout2.setVisibility(View.GONE);
                        checkLayout3.setVisibility(View.GONE);
                        checkLayout4.setVisibility(View.GONE);
                    } else {
                        topBorder.setVisibility(View.GONE);
                        boolean charger = GlobalVars.prefs.getBoolean("optionChargerMail" + currCode, false);
                        boolean armed = GlobalVars.prefs.getBoolean("optionArmingMail" + currCode, false);
                        boolean gsm = GlobalVars.prefs.getBoolean("optionConnectionMail" + currCode, false);
                        checkBox2.setChecked(charger);
                        checkBox3.setChecked(armed);
                        checkBox4.setChecked(gsm);
                    }
                    checkBox1.setEnabled(false);
                    checkBox2.setEnabled(false);
                    checkBox3.setEnabled(false);
                    checkBox4.setEnabled(false);
                    StatusEMailsContent.addView(mailList);
                }
            } else {
                View emptyItem = getLayoutInflater().inflate(R.layout.empty_item, null);
                TextView entry = (TextView) emptyItem.findViewById(R.id.noentry);
                entry.setText(R.string.no_mails_text);
                StatusEMailsContent.addView(emptyItem);
            }
            // Phone rows show only the number, with all four check rows hidden.
            final int phoneCount = GlobalVars.prefs.getInt("phoneCount"+currCode,0);
            HeadlineStatusPhone.setText(getString(R.string.phone_title)+" ("+phoneCount+")");
            if(phoneCount>0) {
                for(int i=0;i<phoneCount;i++) {
                    View phoneList = getLayoutInflater().inflate(R.layout.list_item4, null);
                    TextView title = (TextView) phoneList.findViewById(R.id.listItemTitle);
                    ImageView picto = (ImageView) phoneList.findViewById(R.id.listPicto);
                    LinearLayout checkLayout1 = (LinearLayout) phoneList.findViewById(R.id.checkLayout1);
                    LinearLayout checkLayout2 = (LinearLayout) phoneList.findViewById(R.id.checkLayout2);
                    LinearLayout checkLayout3 = (LinearLayout) phoneList.findViewById(R.id.checkLayout3);
                    LinearLayout checkLayout4 = (LinearLayout) phoneList.findViewById(R.id.checkLayout4);
                    final CheckBox checkBox1 = (CheckBox) phoneList.findViewById(R.id.checkbox1);
                    final CheckBox checkBox2 = (CheckBox) phoneList.findViewById(R.id.checkbox2);
                    final CheckBox checkBox3 = (CheckBox) phoneList.findViewById(R.id.checkbox3);
                    final CheckBox checkBox4 = (CheckBox) phoneList.findViewById(R.id.checkbox4);
                    TextView subtext1 = (TextView) phoneList.findViewById(R.id.subtext1);
                    TextView subtext2 = (TextView) phoneList.findViewById(R.id.subtext2);
                    TextView subtext3 = (TextView) phoneList.findViewById(R.id.subtext3);
                    TextView subtext4 = (TextView) phoneList.findViewById(R.id.subtext4);
                    View topBorder = phoneList.findViewById(R.id.topBorder);
                    String phoneEntry = GlobalVars.prefs.getString("phoneEntry" + currCode + i, "");
                    checkLayout1.setVisibility(View.GONE);
                    checkLayout2.setVisibility(View.GONE);
                    checkLayout3.setVisibility(View.GONE);
                    checkLayout4.setVisibility(View.GONE);
                    if (i <= 0) topBorder.setVisibility(View.GONE);
                    picto.setImageResource(R.drawable.picto_call);
                    title.setText(phoneEntry);
                    StatusPhoneContent.addView(phoneList);
                }
            } else {
                View emptyItem = getLayoutInflater().inflate(R.layout.empty_item, null);
                TextView entry = (TextView) emptyItem.findViewById(R.id.noentry);
                entry.setText(R.string.no_phone_text);
                StatusPhoneContent.addView(emptyItem);
            }

            // With WiFi connected, the icon follows the stored level and the subtext names the
            // SSID. Otherwise the subtext tells whether WiFi is enabled but not connected, or
            // disabled.
            if(GlobalVars.prefs.getBoolean("centralWifiConnected"+currCode, false)) {
                int wifiLevel = GlobalVars.prefs.getInt("centralWifiLevel"+currCode, -1);
                StatusWifiIcon.setImageResource(getWiFiIcon(wifiLevel));
                StatusWifiTitle.setText(R.string.wifi_connected_title);
                StatusWifiSubtext.setText(getString(R.string.wifi_network_title)+": "+GlobalVars.prefs.getString("centralWifiSSID"+currCode, ""));
            } else {
                StatusWifiIcon.setImageResource(R.drawable.picto_wifi_off);
                StatusWifiTitle.setText(R.string.wifi_disconnected_title);
                if(GlobalVars.prefs.getBoolean("centralWifiEnabled"+currCode, false)) {
                    StatusWifiSubtext.setText(R.string.wifi_diconnected_text);
                } else {
                    StatusWifiSubtext.setText(R.string.wifi_disabled_text);
                }
            }
            // With a SIM present, the stored level picks the icon, and a level of 99 (also the
            // default) is titled inactive. An empty stored phone number leaves the subtext blank.
            if(GlobalVars.prefs.getBoolean("centralSIMCard"+currCode, false)) {
                int gsmLevel = GlobalVars.prefs.getInt("centralGSMLevel"+currCode, 99);
                StatusGSMIcon.setImageResource(getGSMIcon(gsmLevel));
                if(gsmLevel==99) {
                    StatusGSMTitle.setText(R.string.mobile_inactive_title);

                } else {
                    StatusGSMTitle.setText(R.string.mobile_active_title);
                }
                if(GlobalVars.prefs.getString("centralSIMPhoneNumber"+currCode, "").equals("")) {
                    StatusGSMSubtext.setText("");
                } else {
                    StatusGSMSubtext.setText(getString(R.string.sim_phone_number)+": "+GlobalVars.prefs.getString("centralSIMPhoneNumber"+currCode, ""));

                }
            } else {
                StatusGSMIcon.setImageResource(R.drawable.picto_gsm_off);
                StatusGSMTitle.setText(R.string.mobile_inactive_title);
                StatusGSMSubtext.setText(R.string.no_sim_text);
            }
            // A missing battery level defaults to 100, giving the top icon. The title shows the
            // level as a percentage.
            int centralBatteryLevel = GlobalVars.prefs.getInt("centralBatteryLevel"+currCode, 100);
            boolean centralAdapterConnected = GlobalVars.prefs.getBoolean("centralAdapterConnected"+currCode, false);
            StatusBatteryIcon.setImageResource(getBatteryIcon(centralBatteryLevel,centralAdapterConnected));
            StatusBatteryTitle.setText(getString(R.string.battery_level_title)+": "+centralBatteryLevel+"%");
            if(centralAdapterConnected) {
                StatusBatterySubtext.setText(R.string.adapter_connected_text);
            } else {
                StatusBatterySubtext.setText(R.string.adapter_disconnected_text);
            }
            // syncCentralInterval is stored in seconds and turned into whole minutes. The default
            // 60 gives 1 minute, 1800 gives 30 minutes, 3600 gives 1 hour, and 5400 gives 90
            // minutes, shown as 1 hour after integer division.
            int checkInterval = GlobalVars.prefs.getInt("syncCentralInterval"+currCode, 60) /60;
            String intervalTextOut = "";
            if (checkInterval >= 60) {
                int hours = checkInterval / 60;
                if (hours == 1)
                    intervalTextOut = hours+" "+getString(R.string.hours_singular);
                else
                    intervalTextOut = hours+" "+getString(R.string.hours);
            } else {
                if (checkInterval == 1)
                    intervalTextOut = checkInterval+" "+getString(R.string.minutes_singular);
                else
                    intervalTextOut = checkInterval+" "+getString(R.string.minutes);
            }
            StatusIntervalSubtext.setText(intervalTextOut);

            // Both coordinates must be non-empty and parse as floats, because Float.parseFloat
            // throws otherwise. The label is upper-cased, so 'Lat: 1.5, Lng: 2.5' becomes 'LAT:
            // 1.5, LNG: 2.5'.
            String lastLocationLat = GlobalVars.prefs.getString("centralLastLocationLat"+currCode, "");
            String lastLocationLng = GlobalVars.prefs.getString("centralLastLocationLng"+currCode, "");
            if(!lastLocationLat.equals("") && !lastLocationLng.equals("")){
                lastLat = Float.parseFloat(lastLocationLat);
                lastLng = Float.parseFloat(lastLocationLng);
                lastLocText =  "Lat: "+lastLocationLat+", Lng: "+lastLocationLng;
                lastLocText = lastLocText.toUpperCase();
                statusLocationSubtext.setVisibility(View.VISIBLE);
            } else {
                statusLocationSubtext.setVisibility(View.GONE);
            }
            String lastLocationType = GlobalVars.prefs.getString("centralLastLocationType"+currCode, "");
            int lastLocationAccuracy = GlobalVars.prefs.getInt("centralLastLocationAccuracy"+currCode, 0);
            String gpsType = getString(R.string.via_network);
            // A location time of 0 means none is stored, which leaves both time strings empty.
            long dateTimeOrig = GlobalVars.prefs.getLong("centralLastLocationTime"+currCode, 0);
            String lastLocTimeLine = "";
            String lastLocTime = "";
            if(dateTimeOrig>0) {
                lastLocTimeLine = getDate(dateTimeOrig, "dd.MM.yyyy - HH:mm:ss") + " " + getString(R.string.o_clock)+"\n";
                lastLocTime = getDate(dateTimeOrig, "dd.MM.yyyy - HH:mm:ss") + " " + getString(R.string.o_clock);
            }
            // Only the exact type 'gps' switches the label to the GPS text. Every other value is
            // reported as network.
            if(lastLocationType.equals("gps")) gpsType = getString(R.string.via_gps);
            // The location text is shown only when the accuracy is above 0, so it is also hidden
            // when coordinates exist without an accuracy.
            if(lastLocationAccuracy>0) {
                lastLocAccuracy = lastLocationAccuracy;
                // The visible text has up to three lines: the coordinates, the time line when a
                // time is stored, and the accuracy in metres with its source.
                String locationText = lastLocText + "\n" + lastLocTimeLine + getString(R.string.accuracy)+": " + lastLocationAccuracy + " m (" + gpsType + ")";
                // lastLocDetail is the one-line form used as the marker snippet, with time and
                // accuracy separated by ' | '.
                lastLocDetail = lastLocTime + " | " + getString(R.string.accuracy)+": " + lastLocationAccuracy + " m (" + gpsType + ")";
                statusLocationSubtext.setVisibility(View.VISIBLE);
                statusLocationSubtext.setText(locationText);
            } else {
                statusLocationSubtext.setVisibility(View.GONE);
            }

            // The map section is shown and drawn only when location syncing is on for this
            // central. setUpMapIfNeeded uses the values stored just above.
            final boolean syncCurrentLocation = GlobalVars.prefs.getBoolean("SyncCurrentLocation"+currCode, false);
            if (syncCurrentLocation) {
                // init map
                setUpMapIfNeeded();
                LocationContainer.setVisibility(View.VISIBLE);
            } else {
                LocationContainer.setVisibility(View.GONE);
            }

            // Runs after the sensor rows exist, because it indexes the freshly filled edit lists.
            // checkLoading runs last, so a waiting request can override the Save and Edit states
            // just set.
            checkSensorsEdit();
            checkLoading();

        } else {
            // Without a synced central, the status block is replaced by the no-sync text.
            OnlineSyncContainer.setVisibility(View.GONE);
            noSyncText.setVisibility(View.VISIBLE);
        }
        // Reached on both branches, so the initial progress dialog closes whether or not the
        // central has synced.
        hideProgress();
    }
    /**
     * Formats a millisecond timestamp with the given SimpleDateFormat pattern in the default
     * locale and time zone.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        DateFormat formatter = new SimpleDateFormat(dateFormat,Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
    /**
     * Posts a notification titled with the app name, using eventText2 as its text, ticker and
     * expanded text. Tapping it opens MainActivity and dismisses it; the expanded style and
     * priority are set only from API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNotify(String eventText1, String eventText2){
        BitmapFactory.decodeResource(getApplicationContext().getResources(),  R.drawable.notify_icon);
        String titleOut = getApplicationContext().getResources().getString(R.string.app_name);
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.notify_icon)
                .setContentTitle(titleOut)
                .setContentText(eventText2);
        notificationBuilder.setTicker(eventText2);
        if(Build.VERSION.SDK_INT >= 16) notificationBuilder.setStyle(new Notification.BigTextStyle(notificationBuilder).bigText(eventText2));
        if(Build.VERSION.SDK_INT >= 16) notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setWhen(new Date().getTime());
        // The ID adds currentTimeMillis divided by 10^9 to notificationID, so it changes only
        // every 10^9 ms, about 11.6 days. Notifications posted within that span share an ID and
        // replace each other.
        int uniqueID = notificationID+ (int) ((System.currentTimeMillis() / 1000000000));
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        // The same ID serves as the request code, and FLAG_ONE_SHOT lets the pending intent be
        // used only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), uniqueID, resultIntent,PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setVibrate(vibeVibe);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        Notification notify = notificationBuilder.build();
        notify.flags|=Notification.FLAG_SHOW_LIGHTS;
        manager.notify(uniqueID, notify);
    }
    /**
     * The back key also goes through goBack, which finishes this screen and starts MainActivity
     * before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first call requests the map asynchronously and lets mapReadyCallback draw. Later calls
     * redraw at once with the same steps, replacing the previous marker and circle.
     */
    private void setUpMapIfNeeded() {
        if (map == null) {
            mapView.getMapAsync(mapReadyCallback);
        } else {
            LatLng pos = new LatLng(lastLat, lastLng);
            if (marker != null) {
                marker = null;
            }
            if (circle != null) {
                circle = null;
            }
            map.clear();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17));
            marker = new MarkerOptions().title(lastLocText).snippet(lastLocDetail).position(pos);
            map.addMarker(marker);
            circle = new CircleOptions().center(pos).radius(lastLocAccuracy).fillColor(0x33ff0000).strokeColor(Color.TRANSPARENT);
            map.addCircle(circle);
        }
    }
    /**
     * Number of sensors stored for the given central, or 0 when none are stored.
     */
    private int getSensorsCount(String thisCode){
        return GlobalVars.prefs.getInt("sensorCount"+thisCode, 0);
    }
    /**
     * Toggles the selection of the row at position, an index into the five edit lists. Selecting
     * adds the MID and previews the opposite-state icon on a highlighted row; deselecting restores
     * the original icon and background. Save is enabled while at least one sensor is selected.
     */
    private void switchSensor(int position) {
        int origState = sensorsOrigState.get(position);
        int type = sensorsEditType.get(position);
        int mid = sensorsEditMID.get(position);
        LinearLayout item = sensorsEditItems.get(position);
        ImageView picto = sensorsEditPictos.get(position);
        int newPicto = 0;
        if (sensorsEditSensors.contains(mid)) {
            // The index is looked up first and passed to remove(int), which removes by position.
            // On an Integer list, passing the int MID directly would also be read as a position,
            // not as the value.
            int pos = sensorsEditSensors.indexOf(mid);
            sensorsEditSensors.remove(pos);
            newPicto = GlobalVars.getSensorPicto(type,origState);
            item.setBackgroundResource(R.drawable.empty);
            sensorEditCount--;
        } else {
            sensorsEditSensors.add(mid);
            // Any state other than STATE_SENSOR_OFF previews the OFF icon, and OFF previews the ON
            // icon.
            newPicto = origState == GlobalVars.STATE_SENSOR_OFF ? GlobalVars.getSensorPicto(type,GlobalVars.STATE_SENSOR_ON) : GlobalVars.getSensorPicto(type,GlobalVars.STATE_SENSOR_OFF);
            item.setBackgroundResource(R.drawable.entry_background);
            sensorEditCount++;
        }
        // When the count drops to 0 or below, it is pinned to 0 and Save returns to dimmed and
        // disabled.
        if (sensorEditCount > 0) {
            SaveButtonSensors.setEnabled(true);
            SaveButtonSensors.setAlpha(1.0f);
        } else {
            SaveButtonSensors.setEnabled(false);
            SaveButtonSensors.setAlpha(0.3f);
            sensorEditCount = 0;
        }
        picto.setImageResource(newPicto);
    }
    /**
     * Clears the selection and restores each row's original icon and background. Save stays
     * disabled: dimmed in edit mode, invisible outside it.
     */
    private void resetSensorsEdit() {
        sensorsEditSensors.clear();
        sensorEditCount = 0;
        // Loops over the current rows, so it relies on refreshData having filled all five lists to
        // the same length.
        int sensorCount = sensorsEditMID.size();
        for (int i = 0; i < sensorCount; i++) {
            int origState = sensorsOrigState.get(i);
            int type = sensorsEditType.get(i);
            LinearLayout item = sensorsEditItems.get(i);
            ImageView picto = sensorsEditPictos.get(i);
            int origPicto = GlobalVars.getSensorPicto(type,origState);
            picto.setImageResource(origPicto);
            item.setBackgroundResource(R.drawable.empty);
        }
        SaveButtonSensors.setEnabled(false);
        if (sensorEditActive)
            SaveButtonSensors.setAlpha(0.3f);
        else
            SaveButtonSensors.setAlpha(0.0f);
    }
    /**
     * This reapplies the kept selection to freshly built rows, looking each one up by MID. A MID
     * not present after a refresh drops out of the selection.
     */
    private void checkSensorsEdit() {
        if (sensorEditActive) {
            int saveCount = sensorsEditSensors.size();
            if (saveCount > 0) {
                SaveButtonSensors.setEnabled(true);
                SaveButtonSensors.setAlpha(1.0f);
                // Copied first because sensorsEditSensors is cleared and rebuilt in the loop
                // below, with sensorEditCount recounted alongside it.
                ArrayList<Integer> newSave = new ArrayList<Integer>();
                for (int i = 0; i < saveCount; i++) {
                    newSave.add(sensorsEditSensors.get(i));
                }
                sensorsEditSensors.clear();
                sensorEditCount = 0;
                for (int i = 0;i < saveCount; i++) {
                    int mid = newSave.get(i);
                    int pos = sensorsEditMID.indexOf(mid);
                    if (pos < 0)
                        continue;
                    int origState = sensorsOrigState.get(pos);
                    int type = sensorsEditType.get(pos);
                    LinearLayout item = sensorsEditItems.get(pos);
                    ImageView picto = sensorsEditPictos.get(pos);
                    sensorsEditSensors.add(mid);
                    int thisPicto = origState==GlobalVars.STATE_SENSOR_OFF ? GlobalVars.getSensorPicto(type,GlobalVars.STATE_SENSOR_ON) : GlobalVars.getSensorPicto(type,GlobalVars.STATE_SENSOR_OFF);
                    item.setBackgroundResource(R.drawable.entry_background);
                    picto.setImageResource(thisPicto);
                    sensorEditCount++;
                }
            } else {
                // With edit mode on but nothing selected, Save is dimmed and disabled.
                sensorsEditSensors.clear();
                sensorEditCount = 0;
                SaveButtonSensors.setEnabled(false);
                SaveButtonSensors.setAlpha(0.3f);
            }
        } else {
            // Outside edit mode, the rows simply return to their original look.
            resetSensorsEdit();
        }
    }
    /**
     * Starts ControllerService when it is not running. It checks again after 2 s, so the service
     * is not started if it came up in the meantime.
     */
    public void startServiceIfOff() {
        boolean running = isRunning("com.obrirex.bluetoseccontroller.ControllerService");
        if (!running) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isRunning("com.obrirex.bluetoseccontroller.ControllerService")) {
                        startAlarmService();
                    }
                }
            }, 2000);
        }
    }
    /**
     * Scans the running services reported by ActivityManager for the given fully qualified class
     * name. getRunningServices is deprecated, and the annotation silences that warning.
     */
    @SuppressWarnings("deprecation")
    private boolean isRunning(String cl) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (cl.equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    /**
     * Starts ControllerService through startService on every API level.
     */
    private void startAlarmService() {
        Intent intent = new Intent(getApplicationContext(), ControllerService.class);
        if (Build.VERSION.SDK_INT >= 26)
            startService(intent);
        else
            startService(intent);
    }
    /**
     * Builds a confirmation dialog for one of four modes. add_sms, add_mail and add_phone show an
     * input field; switch_sensors only asks for confirmation. Any other mode shows empty texts and
     * sends an empty action on confirm.
     */
    private void alertAsk(final String thisOption,final String inputText) {
        String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
        AlertDialog.Builder builder = new AlertDialog.Builder(StatusActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_ask2, null);
        final TextView headline = (TextView) dialogView.findViewById(R.id.dialog_headline);
        final TextView text = (TextView) dialogView.findViewById(R.id.dialog_text);
        final EditText inputField = (EditText) dialogView.findViewById(R.id.inputText);
        String headlineOut = "";
        String textOut = "";
        String positiveButton = getString(R.string.yes_text);
        String negativeButton = getString(R.string.no_text);
        inputField.setVisibility(View.GONE);
        if (thisOption.equals("add_sms")) {
            headlineOut = getString(R.string.new_sms_number);
            textOut = getString(R.string.add_sms_info_text);
            inputField.setVisibility(View.VISIBLE);
            // Phone and SMS input uses the numeric keyboard with the sign flag.
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            positiveButton = getString(R.string.add);
            negativeButton = getString(R.string.cancel_text);
        }  else if (thisOption.equals("add_mail")) {
            headlineOut = getString(R.string.new_mail);
            textOut = getString(R.string.add_mail_info_text);
            inputField.setVisibility(View.VISIBLE);
            positiveButton = getString(R.string.add);
            negativeButton = getString(R.string.cancel_text);
        } else if (thisOption.equals("add_phone")) {
            headlineOut = getString(R.string.new_phone_number);
            textOut = getString(R.string.add_phone_info_text);
            inputField.setVisibility(View.VISIBLE);
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            positiveButton = getString(R.string.add);
            negativeButton = getString(R.string.cancel_text);
        } else if (thisOption.equals("switch_sensors")) {
            headlineOut = getString(R.string.change_sensors);
            textOut = getString(R.string.switch_sensor_info_text);
        }


        textOut += "\n";
        headline.setText(headlineOut);
        text.setText(textOut);
        builder.setView(dialogView);
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(30);
                dialog.cancel();
            }
        });
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog cannot be dismissed by back or an outside tap, so only its two buttons close
        // it.
        final AlertDialog adialog = builder.create();
        adialog.setCancelable(false);
        adialog.show();
        // The positive listener is replaced after show(), because the buttons exist only once the
        // dialog is shown and the builder's listener would close the dialog on every click.
        // Invalid input therefore leaves the dialog open with a toast.
        adialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean proceed = false;
                vib.vibrate(30);
                String alertText = "";
                String newSetting = "";
                String newType = "";
                String newValue = "";
                String newInput = inputField.getText().toString();
                if (thisOption.equals("add_sms")) {
                    // An entry needs at least 7 characters: 1234567 passes, while 123456 shows the
                    // wrong-number toast. Mail and phone apply the same length rule with their own
                    // messages.
                    if (newInput.length() > 6) {
                        proceed = true;
                        newSetting = "add";
                        newType = "sms";
                        newValue = newInput;
                        // On success the related section is collapsed if open, together with its
                        // action buttons.
                        if (StatusSMSContainer.getVisibility() == View.VISIBLE) {
                            StatusImageSMS.setImageResource(R.drawable.show_button);
                            StatusSMSContainer.setVisibility(View.GONE);
                            ActionButtonsSMS.setVisibility(View.GONE);
                        }
                    } else {
                        alertText = getString(R.string.error_text_wrong_number);
                        newInput = "";
                        newValue = "";
                    }
                } else if (thisOption.equals("add_mail")) {
                    if (newInput.length() > 6) {
                        proceed = true;
                        newSetting = "add";
                        newType = "mail";
                        newValue = newInput;
                        if (StatusEmailsContainer.getVisibility() == View.VISIBLE) {
                            StatusImageEmails.setImageResource(R.drawable.show_button);
                            StatusEmailsContainer.setVisibility(View.GONE);
                            ActionButtonsMail.setVisibility(View.GONE);
                        }
                    } else {
                        alertText = getString(R.string.error_text_wrong_mail);
                        newInput = "";
                    }
                } else if (thisOption.equals("add_phone")) {
                    if (newInput.length() > 6) {
                        proceed = true;
                        newSetting = "add";
                        newType = "phone";
                        newValue = newInput;
                        if (StatusPhoneContainer.getVisibility() == View.VISIBLE) {
                            StatusImagePhone.setImageResource(R.drawable.show_button);
                            StatusPhoneContainer.setVisibility(View.GONE);
                            ActionButtonsPhone.setVisibility(View.GONE);
                        }
                    } else {
                        alertText = getString(R.string.error_text_wrong_number);
                        newInput = "";
                    }
                } else if (thisOption.equals("switch_sensors")) {
                    proceed = true;
                    newSetting = "switch";
                    newType = "sensors";
                    newValue = "";
                    // The selected MIDs are joined with commas in selection order, so selecting 12
                    // and then 7 sends '12,7'.
                    for (int i = 0;i<sensorsEditSensors.size();i++) {
                        if (i > 0) newValue += ",";
                        newValue += sensorsEditSensors.get(i);
                    }
                    if(StatusSensorsContainer.getVisibility() == View.VISIBLE) {
                        StatusImageSensors.setImageResource(R.drawable.show_button);
                        StatusSensorsContainer.setVisibility(View.GONE);
                        ActionButtonsSensors.setVisibility(View.GONE);
                    }
                    // The selection is cleared before the request is sent. The pending list is
                    // already copied into newValue, so the reset does not affect what is sent.
                    resetSensorsEdit();
                } else {
                    proceed = true;
                    newSetting = "";
                    newType = "";
                    newValue = "";
                }
                // On success the service is started if needed, the request is written through
                // sendAction and the dialog closes. Otherwise the toast is shown and the dialog
                // stays open.
                if (proceed) {
                    startServiceIfOff();
                    sendAction(newType, newSetting, newValue);

                    adialog.cancel();
                } else {
                    Toast.makeText(getApplicationContext(), alertText, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Writes a request for the shown central into preferences: target, type, setting and value1.
     * Value2 to value10 are cleared so nothing from an earlier request remains.
     */
    void sendAction(String type, String setting, String value1) {
        String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
        GlobalVars.prefs.edit().putString("CentralSettingTarget", currCode).commit();
        GlobalVars.prefs.edit().putString("CentralSettingType", type).commit();
        GlobalVars.prefs.edit().putString("CentralSettingSetting", setting).commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue1", value1).commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue2", "").commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue3", "").commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue4", "").commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue5", "").commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue6", "").commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue7", "").commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue8", "").commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue9", "").commit();
        GlobalVars.prefs.edit().putString("CentralSettingValue10", "").commit();
        // CentralSettingPressed is written false and then true, so a listener on that key sees a
        // change even when it was already true.
        GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", false).commit();
        GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", true).commit();
    }
    /**
     * Greys out each of the sensors, SMS, mail and phone sections that has a waiting request
     * younger than three minutes (3*60*1000 = 180000 ms), showing its overlays and disabling its
     * button. An older flag is ignored: a request stamped 200000 ms ago leaves the section normal.
     */
    void checkLoading() {
        long curr = System.currentTimeMillis();
        String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
        boolean sensorsWaiting = GlobalVars.prefs.getBoolean("ActionStatusSensorsWaiting" + currCode, false);
        boolean smsWaiting = GlobalVars.prefs.getBoolean("ActionStatusSMSWaiting" + currCode, false);
        boolean mailWaiting = GlobalVars.prefs.getBoolean("ActionStatusMailWaiting" + currCode, false);
        boolean phoneWaiting = GlobalVars.prefs.getBoolean("ActionStatusPhoneWaiting" + currCode, false);
        long sensorsWaitingTime = GlobalVars.prefs.getLong("ActionStatusSensorsWaitingTime" + currCode, 0);
        long smsWaitingTime = GlobalVars.prefs.getLong("ActionStatusSMSWaitingTime" + currCode, 0);
        long mailWaitingTime = GlobalVars.prefs.getLong("ActionStatusMailWaitingTime" + currCode, 0);
        long phoneWaitingTime = GlobalVars.prefs.getLong("ActionStatusPhoneWaitingTime" + currCode, 0);
        long elapsedSMS = curr - smsWaitingTime;
        long elapsedMail = curr - mailWaitingTime;
        long elapsedPhone = curr - phoneWaitingTime;
        if (sensorsWaiting && (curr - sensorsWaitingTime) < 3*60*1000) {
            EditButtonSensors.setAlpha(0.1f);
            EditButtonSensors.setEnabled(false);
            SaveButtonSensors.setAlpha(0.0f);
            SaveButtonSensors.setEnabled(false);
            StatusSensorsContent.setAlpha(0.1f);
            LoadingStatusSensors.setVisibility(View.VISIBLE);
            LoadingStatusSensorsMain.setVisibility(View.VISIBLE);
        } else {
            LoadingStatusSensors.setVisibility(View.GONE);
            LoadingStatusSensorsMain.setVisibility(View.GONE);
            EditButtonSensors.setAlpha(1.0f);
            EditButtonSensors.setEnabled(true);
            // When nothing is waiting, Save is set back to the look that matches sensorEditActive
            // and sensorEditCount.
            if(sensorEditActive) {
                if(sensorEditCount>0) {
                    SaveButtonSensors.setAlpha(1.0f);
                    SaveButtonSensors.setEnabled(true);
                } else {
                    SaveButtonSensors.setAlpha(0.3f);
                    SaveButtonSensors.setEnabled(false);
                }
            } else {
                SaveButtonSensors.setAlpha(0.0f);
                SaveButtonSensors.setEnabled(false);
            }
            StatusSensorsContent.setAlpha(1.0f);
        }
        // SMS, mail and phone follow the same rule with their own flag and time stamp. A missing
        // time stamp reads as 0, so its elapsed time is far over three minutes.
        if (smsWaiting && elapsedSMS < 3*60*1000) {
            AddButtonSMS.setAlpha(0.1f);
            AddButtonSMS.setEnabled(false);
            StatusSMSContent.setAlpha(0.1f);
            LoadingStatusSMS.setVisibility(View.VISIBLE);
            LoadingStatusSMSMain.setVisibility(View.VISIBLE);
        } else {
            LoadingStatusSMS.setVisibility(View.GONE);
            LoadingStatusSMSMain.setVisibility(View.GONE);
            AddButtonSMS.setAlpha(1.0f);
            AddButtonSMS.setEnabled(true);
            StatusSMSContent.setAlpha(1.0f);
        }
        if (mailWaiting && elapsedMail < 3*60*1000) {
            AddButtonMail.setAlpha(0.1f);
            AddButtonMail.setEnabled(false);
            StatusEMailsContent.setAlpha(0.1f);
            LoadingStatusEmails.setVisibility(View.VISIBLE);
            LoadingStatusEmailsMain.setVisibility(View.VISIBLE);
        } else {
            LoadingStatusEmails.setVisibility(View.GONE);
            LoadingStatusEmailsMain.setVisibility(View.GONE);
            AddButtonMail.setAlpha(1.0f);
            AddButtonMail.setEnabled(true);
            StatusEMailsContent.setAlpha(1.0f);
        }
        if (phoneWaiting && elapsedPhone < 3*60*1000) {
            AddButtonPhone.setAlpha(0.1f);
            AddButtonPhone.setEnabled(false);
            StatusPhoneContent.setAlpha(0.1f);
            LoadingStatusPhone.setVisibility(View.VISIBLE);
            LoadingStatusPhoneMain.setVisibility(View.VISIBLE);
        } else {
            LoadingStatusPhone.setVisibility(View.GONE);
            LoadingStatusPhoneMain.setVisibility(View.GONE);
            AddButtonPhone.setAlpha(1.0f);
            AddButtonPhone.setEnabled(true);
            StatusPhoneContent.setAlpha(1.0f);
        }
    }
    /**
     * Maps the level to an icon in steps of 10: above 90 gives the 100 icon, 81 to 90 the 90 icon,
     * and so on down to 11 to 20. The ranges 6 to 10, 1 to 5, and 0 or less have their own icons,
     * and adapterConnected picks each icon's charging variant.
     */
    private int getBatteryIcon(int batteryLevel, boolean adapterConnected) {
        int ret = R.drawable.picto_battery000;
        if (batteryLevel > 90) {
            ret = adapterConnected ? R.drawable.picto_battery100_charging : R.drawable.picto_battery100;
        } else if (batteryLevel > 80) {
            ret = adapterConnected ? R.drawable.picto_battery090_charging : R.drawable.picto_battery090;
        } else if (batteryLevel > 70) {
            ret = adapterConnected ? R.drawable.picto_battery080_charging : R.drawable.picto_battery080;
        } else if (batteryLevel > 60) {
            ret = adapterConnected ? R.drawable.picto_battery070_charging : R.drawable.picto_battery070;
        } else if (batteryLevel > 50) {
            ret = adapterConnected ? R.drawable.picto_battery060_charging : R.drawable.picto_battery060;
        } else if (batteryLevel > 40) {
            ret = adapterConnected ? R.drawable.picto_battery050_charging : R.drawable.picto_battery050;
        } else if (batteryLevel > 30) {
            ret = adapterConnected ? R.drawable.picto_battery040_charging : R.drawable.picto_battery040;
        } else if (batteryLevel > 20) {
            ret = adapterConnected ? R.drawable.picto_battery030_charging : R.drawable.picto_battery030;
        } else if (batteryLevel > 10) {
            ret = adapterConnected ? R.drawable.picto_battery020_charging : R.drawable.picto_battery020;
        } else if (batteryLevel > 5) {
            ret = adapterConnected ? R.drawable.picto_battery010_charging : R.drawable.picto_battery010;
        } else if (batteryLevel > 0) {
            ret = adapterConnected ? R.drawable.picto_battery005_charging : R.drawable.picto_battery005;
        } else {
            ret = adapterConnected ? R.drawable.picto_battery000_charging : R.drawable.picto_battery000;
        }
        return ret;
    }
    /**
     * Levels above 24 give the best icon, except 99, which gives the off icon. Then 17 to 24 gives
     * good, 9 to 16 moderate, 1 to 8 poor and 0 none, while negative values keep the off icon.
     */
    private int getGSMIcon (int gsmLevel) {
        int ret = R.drawable.picto_gsm_off;
        if (gsmLevel > 24) {
            ret = gsmLevel == 99 ? R.drawable.picto_gsm_off : R.drawable.picto_gsm_best;
        } else if (gsmLevel > 16) {
            ret = R.drawable.picto_gsm_good;
        } else if (gsmLevel > 8) {
            ret = R.drawable.picto_gsm_moderate;
        } else if (gsmLevel >0) {
            ret = R.drawable.picto_gsm_poor;
        } else if (gsmLevel == 0) {
            ret = R.drawable.picto_gsm_none;
        }
        return ret;
    }
    /**
     * Levels 4 down to 0 map to best, good, moderate, poor and disabled. Any other value, such as
     * the default -1, gives the off icon.
     */
    private int getWiFiIcon(int wifiLevel) {
        return wifiLevel ==4 ?  R.drawable.picto_wifi_best :
                wifiLevel ==3 ? R.drawable.picto_wifi_good :
                wifiLevel ==2 ? R.drawable.picto_wifi_moderate :
                wifiLevel ==1 ? R.drawable.picto_wifi_poor :
                wifiLevel ==0 ? R.drawable.picto_wifi_disabled : R.drawable.picto_wifi_off;
    }
}
