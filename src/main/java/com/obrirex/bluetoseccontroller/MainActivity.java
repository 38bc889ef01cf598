/*
 * Drives the main screen of a controller for up to three alarm centrals, showing each central's
 * sync and arming state and offering arming, disarming, camera, audio-recording and smart-home
 * switch actions. Nearly all state lives in GlobalVars.prefs. Most actions write a target, a type
 * and value keys, then flip a ...Pressed or Fetch... flag from false to true so that a registered
 * preference listener sees a change. prefsListener watches CentralSyncDone and ActionWaiting, and
 * refreshData and setLayout rebuild the views from the stored data for the central named by
 * currCode. onStart registers the listener and validates the selection, and onStop cancels the
 * delayed Handler tasks and unregisters it. Besides the preference path, there is a direct SMS
 * path (doAction, sendSMS) and an HTTPS path that posts a command and then polls the server until
 * it reports the command done.
 */
package com.obrirex.bluetoseccontroller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.net.ssl.HttpsURLConnection;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the item-selected callback for mainSpinner and the refresh callback for the swipe
 * layout; deviceSpinner gets its own anonymous listener in refreshSpinner.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener,
		SwipeRefreshLayout.OnRefreshListener {

	/* CONTEXT */
	private static Context 					context;

	/* SHARED PREFERENCES */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	private int								 		toastShown = 0;

	/**
	 * The one progress dialog that showProgress creates and hideProgress dismisses; showProgress
	 * dismisses any earlier dialog first, so two never stack.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog inputDialog;

	/**
	 * Set only by startAlarmService. onDestroy stops the service through this intent, so it stays
	 * null, and nothing is stopped, when the service was already running and this instance never
	 * started it.
	 */
	private Intent mServiceIntent;

    TelephonyManager 						telMgr;
    private boolean							simAvailable;
	private NotificationManager 			manager;
	/**
	 * Base notification id for setNotify. The id actually used adds the current time divided by
	 * 10^9 ms, so it changes roughly every 11.6 days, and notifications posted within one such
	 * window share an id and replace each other.
	 */
	int 									notificationID = 101101;
	static final String 					GROUP_KEY_NOTIFY = "group_key_notify";

	/* LIST ITEMS */
	List<Map<String, String>>  				lDate 		= new ArrayList<>();
	List<Map<String, String>>  				lTime 		= new ArrayList<>();
	List<Map<String, String>>  				lAction 	= new ArrayList<>();

	/**
	 * logDate, logTime and logAction are parallel lists that openLog fills from the logD, logT and
	 * logA preference keys, so index i in each belongs to the same log entry.
	 */
	ArrayList<String>  						logDate 	= new ArrayList<>();
	ArrayList<String>  						logTime 	= new ArrayList<>();
	ArrayList<String>  						logAction 	= new ArrayList<>();

	/**
	 * Backing list for deviceAdapter; refreshSpinner clears and refills it with one caption per
	 * configured central, or with a single placeholder when there are none.
	 */
	private ArrayList<String>  				arrayDevices;

	/* STATES AND GLOBAL VARIABLES */
	public static final int 				STATE_SENSOR_OFF = 0;
	/**
	 * A sensor whose stored State key equals this value is counted by favoriteSensorsEnabledCount;
	 * any other stored value, including the default 0, is not.
	 */
	public static final int 				STATE_SENSOR_ON  = 1;
	/**
	 * Host name put into both HTTPS URLs built here (writecommand.php and getcommands2.php);
	 * onCreate fills it from the stored preference and falls back to the built-in default host
	 * when the stored value is empty.
	 */
	private String AlarmtabServerAddress = "";
	/**
	 * True while a swipe or simulated refresh animation is meant to be showing; onRefresh and
	 * showFakeSync set it, and their delayed runnables and stopRefresh clear it.
	 */
	private boolean							refreshAniVisible = false;
	/**
	 * Starts at -1, which is outside the range of counts from zero upward, so it can mark a state
	 * before any counting has begun.
	 * -1 means no command is awaiting confirmation, and sending a command sets it to 0.
	 */
	private int								confirmCount = -1;

	/**
	 * SENT and DELIVERED are the broadcast actions that sendSMS wraps in PendingIntents; the
	 * platform fires them when the message leaves the device and when it is reported delivered.
	 */
	private static String 					SENT = "SMS_SENT";
	private static String 					DELIVERED = "SMS_DELIVERED";


	/**
	 * The dialog that showInfo last created. showInfo skips any new message while this one is
	 * still showing, and onStop dismisses it.
	 */
	AlertDialog infoDialog;

	/* VIBRATIONS */
	private Vibrator vib;
	/**
	 * Vibration pattern used for notifications: no initial delay, a 100 ms vibration, then a 0 ms
	 * pause.
	 */
	static long[] vibeVibe = {0,100,0};

	/* TABS */
	private ActionBar actionBar;

	// SCREEN DENSITY
	public int 								density;
	/**
	 * Set by getResolution from the display density bucket, and read by showInfo to turn its
	 * 60-unit title height into pixels. Because the field is static, the value computed by the
	 * most recent instance is shared.
	 */
	private static float                    densMultiplier;

	/* HANDLERS */
	private Handler							confirmHandler;
	/**
	 * Each Handler field is paired with the Runnable of the same suffix declared below. Keeping
	 * both as fields lets onStop remove the pending callback and then null the handler.
	 */
	private Handler							confirmRepeatHandler;
	private Handler							confirmHandler2;
	private Handler							imageHandler;
	private Handler							hideHandler;
	private Handler							statusHandler;
	private Handler							statusHandler2;
	private Handler							statusHandler3;
	private Handler							toastHandler;
	private Handler							swipeHandler;
	private Handler							handlerFinish;

	/* RUNNABLES */
	private Runnable 						confirmRunnable;
	private Runnable 						confirmRepeatRunnable;
	private Runnable 						confirmRunnable2;
	private Runnable 						imageRunnable;
	private Runnable 						hideRunnable;
	private Runnable 						statusRunnable;
	private Runnable 						statusRunnable2;
	private Runnable 						statusRunnable3;
	private Runnable 						toastRunnable;
	private Runnable 						swipeRunnable;
	private Runnable 						runnableFinish;

	/* JSON CALLBACKS */
	private String 							jsonResult = null;
	private String 							jsonResult2 = null;
	/**
	 * Raw JSON body of the last successful confirmation poll. JsonReadCommandConfirmTask writes it
	 * on its worker thread, and ListCommands parses it on the UI thread after the task finishes.
	 */
	private String 							jsonResultCommand = null;

	/* DIALOGS */
	protected Dialog						mSplashDialog;

	/* PERMISSIONS */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

	/**
	 * Request code passed with the single fine-location request that the dialog in
	 * checkLocationGranted makes when it is dismissed.
	 */
	private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;

	/* ANIMATIONS */
    Animation animationShow;
    Animation animationHide;

    Animation animationPushLeftOut;
    Animation animationPushLeftIn;

    Animation animationPushRightOut;
    Animation animationPushRightIn;

	Animation animationPushBottomOut;

	Animation animationPushTopIn;

	public static int 						SHOW_IMG;

	/* LAYOUTS */
	private LinearLayout					layoutAlarm;

	private RelativeLayout 					layoutMain;

	private ImageView 						startImage;

	// MAIN PANELS
	private int 							curLayout;

	/**
	 * Containers that checkLoadingButtons dims to 30% opacity while an arming or disarming request
	 * is pending; the Loading layouts below are the progress overlays shown on top of them.
	 */
	private LinearLayout 					ActionArmingContainer;
	private LinearLayout 					ActionDisarmingContainer;

	private RelativeLayout 					LoadingArming;
	private RelativeLayout 					LoadingDisarming;

	// ALARM PANELS
	private LinearLayout 					rowAlarm1;
	private LinearLayout 					rowAlarm2;

	/**
	 * Twelve rows, one per quick-arm button. setLayout hides rows 3 to 12 whenever the matching
	 * stored zone name is empty, and leaves rows 1 and 2 as the layout defines them.
	 */
	private LinearLayout 					LayoutArm1;
	private LinearLayout 					LayoutArm2;
	private LinearLayout 					LayoutArm3;
	private LinearLayout 					LayoutArm4;
	private LinearLayout 					LayoutArm5;
	private LinearLayout 					LayoutArm6;
	private LinearLayout 					LayoutArm7;
	private LinearLayout 					LayoutArm8;
	private LinearLayout 					LayoutArm9;
	private LinearLayout 					LayoutArm10;
	private LinearLayout 					LayoutArm11;
	private LinearLayout 					LayoutArm12;

	// ALARM BUTTONS
	private Button 							Button01;

	/**
	 * ButtonArm1 to ButtonArm12 map to favorite indexes 0 to 11 and to the zone tokens ssb_voll,
	 * ssb_aussen and ssb1 to ssb10, as wired in onCreate.
	 */
	private Button 							ButtonArm1;
	private Button 							ButtonArm2;
	private Button 							ButtonArm3;
	private Button 							ButtonArm4;
	private Button 							ButtonArm5;
	private Button 							ButtonArm6;
	private Button 							ButtonArm7;
	private Button 							ButtonArm8;
	private Button 							ButtonArm9;
	private Button 							ButtonArm10;
	private Button 							ButtonArm11;
	private Button 							ButtonArm12;

	private Button 							ButtonCamera;
	private Button 							ButtonAudioRecord;

	private Button 							ButtonSettings;
	private Button 							ButtonStatus;
	private Button							ButtonLog;
	private Button 							ButtonDisarm;

	// ALARM BUTTON TEXTS
	private TextView 						Button01Text;

	/**
	 * Labels of the twelve arm buttons, filled by setLayout from the fixed full-protection name, a
	 * stored favorite caption and the stored zone names.
	 */
	private TextView 						ButtonArm1Text;
	private TextView 						ButtonArm2Text;
	private TextView 						ButtonArm3Text;
	private TextView 						ButtonArm4Text;
	private TextView 						ButtonArm5Text;
	private TextView 						ButtonArm6Text;
	private TextView 						ButtonArm7Text;
	private TextView 						ButtonArm8Text;
	private TextView 						ButtonArm9Text;
	private TextView 						ButtonArm10Text;
	private TextView 						ButtonArm11Text;
	private TextView 						ButtonArm12Text;

	private TextView 						ButtonSettingsText;
	private TextView 						ButtonStatusText;
	private TextView						ButtonLogText;
	private TextView 						ButtonDisarmText;

	// ALARM MESSAGES
	private TextView noEntrySMText;
	private TextView noSyncText;

	private TextView alarmPlaceholder;

	private RelativeLayout 					mainSpinnerFrame;

	private Spinner 						mainSpinner;

	private RelativeLayout 					deviceSpinnerFrame;

	private Spinner 						deviceSpinner;


	// SMART HOME
	private TextView titleMainDevice;

	/**
	 * Ten camera buttons. When tapped, button n reads its camera number from cameraNo + currCode +
	 * (n-1), and setLayout shows only the first camerasCount of them.
	 */
	private Button ButtonBTSCamera1;
	private Button ButtonBTSCamera2;
	private Button ButtonBTSCamera3;
	private Button ButtonBTSCamera4;
	private Button ButtonBTSCamera5;
	private Button ButtonBTSCamera6;
	private Button ButtonBTSCamera7;
	private Button ButtonBTSCamera8;
	private Button ButtonBTSCamera9;
	private Button ButtonBTSCamera10;

	private LinearLayout LayoutBTSCamera1;
	private LinearLayout LayoutBTSCamera2;
	private LinearLayout LayoutBTSCamera3;
	private LinearLayout LayoutBTSCamera4;
	private LinearLayout LayoutBTSCamera5;
	private LinearLayout LayoutBTSCamera6;
	private LinearLayout LayoutBTSCamera7;
	private LinearLayout LayoutBTSCamera8;
	private LinearLayout LayoutBTSCamera9;
	private LinearLayout LayoutBTSCamera10;

	private TextView ButtonBTSCamera1Text;
	private TextView ButtonBTSCamera2Text;
	private TextView ButtonBTSCamera3Text;
	private TextView ButtonBTSCamera4Text;
	private TextView ButtonBTSCamera5Text;
	private TextView ButtonBTSCamera6Text;
	private TextView ButtonBTSCamera7Text;
	private TextView ButtonBTSCamera8Text;
	private TextView ButtonBTSCamera9Text;
	private TextView ButtonBTSCamera10Text;

	/**
	 * Wrappers and loading overlays for the ten camera buttons. checkLoadingButtons dims all ten
	 * together, along with the plain camera button, while a camera action is pending.
	 */
	private LinearLayout ActionBTSCameraButton1;
	private LinearLayout ActionBTSCameraButton2;
	private LinearLayout ActionBTSCameraButton3;
	private LinearLayout ActionBTSCameraButton4;
	private LinearLayout ActionBTSCameraButton5;
	private LinearLayout ActionBTSCameraButton6;
	private LinearLayout ActionBTSCameraButton7;
	private LinearLayout ActionBTSCameraButton8;
	private LinearLayout ActionBTSCameraButton9;
	private LinearLayout ActionBTSCameraButton10;

	private RelativeLayout LoadingActionBTSCamera1;
	private RelativeLayout LoadingActionBTSCamera2;
	private RelativeLayout LoadingActionBTSCamera3;
	private RelativeLayout LoadingActionBTSCamera4;
	private RelativeLayout LoadingActionBTSCamera5;
	private RelativeLayout LoadingActionBTSCamera6;
	private RelativeLayout LoadingActionBTSCamera7;
	private RelativeLayout LoadingActionBTSCamera8;
	private RelativeLayout LoadingActionBTSCamera9;
	private RelativeLayout LoadingActionBTSCamera10;

	private LinearLayout ActionCameraButton;
	private RelativeLayout LoadingActionCamera;
	private LinearLayout ActionAudioRecordButton;
	private RelativeLayout LoadingActionAudioRecord;

	/**
	 * Banner that refreshData shows only when the central is armed and its last alarm is newer
	 * than both its last arming and its last disarming; tapping it opens the log screen.
	 */
	private LinearLayout AlarmView;
	private TextView AlarmViewTop;
	private TextView AlarmViewBottom;

	/**
	 * Header of the collapsible smart-home section. Its open state is stored per central under
	 * SmartHomeMainOpen + code and restored by setLayout on every redraw.
	 */
	private RelativeLayout StatusSmartHome;
	private LinearLayout StatusSmartHomeContent;
	private ImageView StatusImageSmartHome;
	private TextView StatusSmartHomeHeadline;

	private RelativeLayout LoadingActionSmartHome;

	/**
	 * switchStateViewsOff, switchStateViewsOn, switchButtonsOff, switchButtonsOn and
	 * switchStatePos are parallel lists that setLayout clears and rebuilds with one entry per
	 * smart-home row, so index i in each refers to the same row.
	 */
	public ArrayList<RelativeLayout> switchStateViewsOff = new ArrayList<>();
	public ArrayList<RelativeLayout> switchStateViewsOn = new ArrayList<>();

	// READERS
	JsonReadCommandConfirmTask readCommandConfirmTask;

	/**
	 * checkLoadingButtons disables every button in these two lists while a switch request is
	 * pending, and enables them all again afterwards.
	 */
	private ArrayList<Button> switchButtonsOff = new ArrayList<>();
	private ArrayList<Button> switchButtonsOn = new ArrayList<>();

	public ArrayList<Integer> switchStatePos = new ArrayList<>();

	private Switch activateSwitch;
	/**
	 * Read from the firstrun preference, which defaults to true, so a fresh install reports a
	 * first run; setFirstrunVars then stores false and later launches skip the reset.
	 */
	public boolean ISFIRSTRUN;

	// STORED COMMAND VALUES
	private int CommandType = 0;
	/**
	 * CommandType, CommandObject and CommandMsg hold the last command passed to sendOnlineCommand;
	 * writeTaskCommand posts them, and ListCommands matches server rows against CommandMsg.
	 */
	private String CommandObject = "";
	private String CommandMsg = "";

	/**
	 * Rebuilt on every refreshSpinner call from arrayDevices, and attached to deviceSpinner there.
	 */
	private ArrayAdapter<String> deviceAdapter;
	private ArrayAdapter<CharSequence> mainAdapter;

	// STATUS TEXTS
	private TextView titleNoDevices;
	private TextView titleMainAlarm;

	private TextView ArmingStatusText;
	private TextView LastUpdateText;

	// SWIPE REFRESH
	private SwipeRefreshLayout swipeLayout;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A boolean resource decides whether the screen is locked to portrait, so resource
		// qualifiers can turn the lock on for some devices and off for others.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Notification manager used by setNotify; it is fetched once here, before any view is
		// built.
		manager = (NotificationManager) getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);

		setContentView(R.layout.activity_main);

		// Static context used by the static sendSMS and by makeProgress's toast. It must be set
		// before either of them runs, and it refers to the most recently created instance of this
		// activity.
		context = this;

		// The action bar is fetched only above API level 10; on older devices actionBar stays
		// null.
		if (Build.VERSION.SDK_INT > 10)
			actionBar = getActionBar();
		
		startImage = (ImageView) findViewById(R.id.startImage);

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Server Address
		GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes the defaults from the preferences XML only on the first call (the false flag), so
		// values the user has changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// A one-time step: once the flag is stored as true, the default host is never written here
		// again.
		if (!GlobalVars.prefs.getBoolean("InitialServerReset", false)) {
			GlobalVars.prefs.edit().putBoolean("InitialServerReset", true).commit();
			GlobalVars.prefs.edit().putString("AlarmtabServerAddress", "alarmserver.example").commit();
		}

		String tempAlarmtabServerAddress = GlobalVars.prefs.getString("AlarmtabServerAddress", "alarmserver.example");

		// A second one-time step clears the stored host. On the very first launch both steps run
		// one after the other, so the stored value ends up empty and the fallback below picks the
		// default host. Later launches use whatever host has been stored since.
		if (!GlobalVars.prefs.getBoolean("ResetServerAddressDone2", false)) {
			GlobalVars.prefs.edit().putBoolean("ResetServerAddressDone2", true).commit();
			GlobalVars.prefs.edit().putString("AlarmtabServerAddress", "").commit();
			tempAlarmtabServerAddress = "";
		}

		// An empty stored host falls back to the default, so AlarmtabServerAddress is never left
		// empty.
		if (!tempAlarmtabServerAddress.equals("")) {
			AlarmtabServerAddress = tempAlarmtabServerAddress;
		} else {
			AlarmtabServerAddress = "alarmserver.example";
		}

		// Swipe to refresh
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.activityRoot);
		// Pull-to-refresh calls onRefresh on this activity, which asks for a data fetch and runs
		// the refresh animation with a timeout.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_dark);

		// Refresh FCM if exists
		if (!GlobalVars.prefs.getString("fbToken", "").equals("")) {

			// The push token is refreshed only when one was stored before; if fbToken is empty,
			// nothing is requested or written.
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			GlobalVars.prefs.edit().putString("fbToken", refreshedToken).commit();

		}

		// Update the time this app was last run
		long nowLong = System.currentTimeMillis();
		Date dNow = new Date();
		Log.e("NowTime", "" + dNow);
		// Stamps lastRunTime with the launch time in epoch milliseconds on every creation of this
		// activity.
		GlobalVars.prefs.edit().putLong("lastRunTime", nowLong).commit();

		int currentOrientation = getResources().getConfiguration().orientation;

		// Animations
		animationHide = AnimationUtils.loadAnimation(this, R.anim.animation_hide);
		animationShow = AnimationUtils.loadAnimation(this, R.anim.animation_show);
		animationPushLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		animationPushLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		animationPushRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		animationPushRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		animationPushTopIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		animationPushBottomOut = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);

		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

		layoutAlarm = (LinearLayout) findViewById(R.id.layoutAlarm);

		layoutAlarm.setVisibility(View.VISIBLE);
		
		LastUpdateText = (TextView)findViewById(R.id.lastUpdateText);
		ArmingStatusText = (TextView) findViewById(R.id.armingStatusText);
		noSyncText = (TextView) findViewById(R.id.noSyncText);

		mainSpinner = (Spinner) findViewById(R.id.mainSpinner);
		// The main spinner's entries come from a string-array resource; its item-selected callback
		// is onItemSelected on this activity.
		mainAdapter = ArrayAdapter.createFromResource(this,
				R.array.spinner_array, R.layout.spinner_item);
		mainAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mainSpinner.setAdapter(mainAdapter);
		mainSpinner.setOnItemSelectedListener(this);

		arrayDevices = new ArrayList<String>();

		deviceSpinner = (Spinner) findViewById(R.id.deviceSpinner);

		CharSequence device_name_alarm1 = Html.fromHtml("<b>" + getResources().getString(R.string.alarm_system1) + "</b><br>"
				+ GlobalVars.prefs.getString("device_name_alarm1", ""));
		CharSequence device_name_alarm2 = Html.fromHtml("<b>" + getResources().getString(R.string.alarm_system2) + "</b><br>"
				+ GlobalVars.prefs.getString("device_name_alarm2", ""));
		CharSequence device_name_alarm3 = Html.fromHtml("<b>" + getResources().getString(R.string.alarm_system3) + "</b><br>"
				+ GlobalVars.prefs.getString("device_name_alarm3", ""));

		// refreshSpinner must run before the visibility calls below, because it is what looks up
		// mainSpinnerFrame and deviceSpinnerFrame; until then both fields are null.
		refreshSpinner();

		titleMainAlarm = (TextView)findViewById(R.id.titleMainAlarm);
		titleMainDevice = (TextView)findViewById(R.id.titleMainDevice);
		alarmPlaceholder = (TextView)findViewById(R.id.alarmPlaceholder);
		titleNoDevices = (TextView)findViewById(R.id.titleNoDevices);
		rowAlarm1 = (LinearLayout)findViewById(R.id.rowAlarm1);
		rowAlarm2 = (LinearLayout)findViewById(R.id.rowAlarm2);
		
		// Starting visibility: only the device spinner frame is shown, and the titles and action
		// rows stay hidden until refreshData and setLayout choose the real layout for the stored
		// number of centrals.
		mainSpinnerFrame.setVisibility(View.GONE);
		deviceSpinnerFrame.setVisibility(View.VISIBLE);
		titleMainAlarm.setVisibility(View.GONE);
		titleMainDevice.setVisibility(View.GONE);
		alarmPlaceholder.setVisibility(View.GONE);
		titleNoDevices.setVisibility(View.GONE);
		rowAlarm1.setVisibility(View.GONE);
		rowAlarm2.setVisibility(View.GONE);

		LayoutArm1 = (LinearLayout) findViewById(R.id.layoutArming1);
		LayoutArm2 = (LinearLayout) findViewById(R.id.layoutArming2);
		LayoutArm3 = (LinearLayout) findViewById(R.id.layoutArming3);
		LayoutArm4 = (LinearLayout) findViewById(R.id.layoutArming4);
		LayoutArm5 = (LinearLayout) findViewById(R.id.layoutArming5);
		LayoutArm6 = (LinearLayout) findViewById(R.id.layoutArming6);
		LayoutArm7 = (LinearLayout) findViewById(R.id.layoutArming7);
		LayoutArm8 = (LinearLayout) findViewById(R.id.layoutArming8);
		LayoutArm9 = (LinearLayout) findViewById(R.id.layoutArming9);
		LayoutArm10 = (LinearLayout) findViewById(R.id.layoutArming10);
		LayoutArm11 = (LinearLayout) findViewById(R.id.layoutArming11);
		LayoutArm12 = (LinearLayout) findViewById(R.id.layoutArming12);

		LayoutBTSCamera1 = (LinearLayout) findViewById(R.id.layoutActionBTS1);
		LayoutBTSCamera2 = (LinearLayout) findViewById(R.id.layoutActionBTS2);
		LayoutBTSCamera3 = (LinearLayout) findViewById(R.id.layoutActionBTS3);
		LayoutBTSCamera4 = (LinearLayout) findViewById(R.id.layoutActionBTS4);
		LayoutBTSCamera5 = (LinearLayout) findViewById(R.id.layoutActionBTS5);
		LayoutBTSCamera6 = (LinearLayout) findViewById(R.id.layoutActionBTS6);
		LayoutBTSCamera7 = (LinearLayout) findViewById(R.id.layoutActionBTS7);
		LayoutBTSCamera8 = (LinearLayout) findViewById(R.id.layoutActionBTS8);
		LayoutBTSCamera9 = (LinearLayout) findViewById(R.id.layoutActionBTS9);
		LayoutBTSCamera10 = (LinearLayout) findViewById(R.id.layoutActionBTS10);
		
		ButtonDisarm = (Button) findViewById(R.id.buttonDisarming);
		ButtonStatus = (Button) findViewById(R.id.buttonStatus);
		ButtonLog = (Button) findViewById(R.id.buttonLogAlarm);
		ButtonSettings = (Button) findViewById(R.id.buttonSettingsAlarm);

		ButtonDisarmText = (TextView) findViewById(R.id.buttonDisarmingText);
		ButtonStatusText = (TextView) findViewById(R.id.buttonStatusText);
		ButtonSettingsText = (TextView) findViewById(R.id.buttonSettingsAlarmText);
		ButtonLogText = (TextView) findViewById(R.id.buttonLogAlarmText);

		ButtonArm1 = (Button) findViewById(R.id.buttonArming1);
		ButtonArm2 = (Button) findViewById(R.id.buttonArming2);
		ButtonArm3 = (Button) findViewById(R.id.buttonArming3);
		ButtonArm4 = (Button) findViewById(R.id.buttonArming4);
		ButtonArm5 = (Button) findViewById(R.id.buttonArming5);
		ButtonArm6 = (Button) findViewById(R.id.buttonArming6);
		ButtonArm7 = (Button) findViewById(R.id.buttonArming7);
		ButtonArm8 = (Button) findViewById(R.id.buttonArming8);
		ButtonArm9 = (Button) findViewById(R.id.buttonArming9);
		ButtonArm10 = (Button) findViewById(R.id.buttonArming10);
		ButtonArm11 = (Button) findViewById(R.id.buttonArming11);
		ButtonArm12 = (Button) findViewById(R.id.buttonArming12);
		
		ButtonBTSCamera1 = (Button) findViewById(R.id.buttonBTSCamera1);
		ButtonBTSCamera2 = (Button) findViewById(R.id.buttonBTSCamera2);
		ButtonBTSCamera3 = (Button) findViewById(R.id.buttonBTSCamera3);
		ButtonBTSCamera4 = (Button) findViewById(R.id.buttonBTSCamera4);
		ButtonBTSCamera5 = (Button) findViewById(R.id.buttonBTSCamera5);
		ButtonBTSCamera6 = (Button) findViewById(R.id.buttonBTSCamera6);
		ButtonBTSCamera7 = (Button) findViewById(R.id.buttonBTSCamera7);
		ButtonBTSCamera8 = (Button) findViewById(R.id.buttonBTSCamera8);
		ButtonBTSCamera9 = (Button) findViewById(R.id.buttonBTSCamera9);
		ButtonBTSCamera10 = (Button) findViewById(R.id.buttonBTSCamera10);
		ButtonCamera = (Button) findViewById(R.id.buttonCamera);
		ButtonAudioRecord = (Button) findViewById(R.id.buttonAudioRecord);

		ActionArmingContainer = (LinearLayout) findViewById(R.id.actionArmingContainer);
		ActionDisarmingContainer = (LinearLayout) findViewById(R.id.actionDisarmingContainer);
		ActionCameraButton = (LinearLayout) findViewById(R.id.actionCameraButton);
		ActionAudioRecordButton = (LinearLayout) findViewById(R.id.actionAudioRecordButton);
		ActionBTSCameraButton1 = (LinearLayout) findViewById(R.id.actionCameraBTSButton1);
		ActionBTSCameraButton2 = (LinearLayout) findViewById(R.id.actionCameraBTSButton2);
		ActionBTSCameraButton3 = (LinearLayout) findViewById(R.id.actionCameraBTSButton3);
		ActionBTSCameraButton4 = (LinearLayout) findViewById(R.id.actionCameraBTSButton4);
		ActionBTSCameraButton5 = (LinearLayout) findViewById(R.id.actionCameraBTSButton5);
		ActionBTSCameraButton6 = (LinearLayout) findViewById(R.id.actionCameraBTSButton6);
		ActionBTSCameraButton7 = (LinearLayout) findViewById(R.id.actionCameraBTSButton7);
		ActionBTSCameraButton8 = (LinearLayout) findViewById(R.id.actionCameraBTSButton8);
		ActionBTSCameraButton9 = (LinearLayout) findViewById(R.id.actionCameraBTSButton9);
		ActionBTSCameraButton10 = (LinearLayout) findViewById(R.id.actionCameraBTSButton10);

		LoadingArming = (RelativeLayout) findViewById(R.id.loadingArming);
		LoadingDisarming = (RelativeLayout) findViewById(R.id.loadingDisarming);

		LoadingActionCamera = (RelativeLayout) findViewById(R.id.loadingActionCamera);
		LoadingActionAudioRecord = (RelativeLayout) findViewById(R.id.loadingActionAudioRecord);
		LoadingActionSmartHome = (RelativeLayout) findViewById(R.id.loadingActionSmartHome);
		LoadingActionBTSCamera1 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera1);
		LoadingActionBTSCamera2 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera2);
		LoadingActionBTSCamera3 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera3);
		LoadingActionBTSCamera4 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera4);
		LoadingActionBTSCamera5 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera5);
		LoadingActionBTSCamera6 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera6);
		LoadingActionBTSCamera7 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera7);
		LoadingActionBTSCamera8 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera8);
		LoadingActionBTSCamera9 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera9);
		LoadingActionBTSCamera10 = (RelativeLayout) findViewById(R.id.loadingActionBTSCamera10);
	
		ButtonArm1Text = (TextView) findViewById(R.id.buttonArming1Text);
		ButtonArm2Text = (TextView) findViewById(R.id.buttonArming2Text);
		ButtonArm3Text = (TextView) findViewById(R.id.buttonArming3Text);
		ButtonArm4Text = (TextView) findViewById(R.id.buttonArming4Text);
		ButtonArm5Text = (TextView) findViewById(R.id.buttonArming5Text);
		ButtonArm6Text = (TextView) findViewById(R.id.buttonArming6Text);
		ButtonArm7Text = (TextView) findViewById(R.id.buttonArming7Text);
		ButtonArm8Text = (TextView) findViewById(R.id.buttonArming8Text);
		ButtonArm9Text = (TextView) findViewById(R.id.buttonArming9Text);
		ButtonArm10Text = (TextView) findViewById(R.id.buttonArming10Text);
		ButtonArm11Text = (TextView) findViewById(R.id.buttonArming11Text);
		ButtonArm12Text = (TextView) findViewById(R.id.buttonArming12Text);
		
		ButtonBTSCamera1Text = (TextView) findViewById(R.id.buttonBTSCameraText1);
		ButtonBTSCamera2Text = (TextView) findViewById(R.id.buttonBTSCameraText2);
		ButtonBTSCamera3Text = (TextView) findViewById(R.id.buttonBTSCameraText3);
		ButtonBTSCamera4Text = (TextView) findViewById(R.id.buttonBTSCameraText4);
		ButtonBTSCamera5Text = (TextView) findViewById(R.id.buttonBTSCameraText5);
		ButtonBTSCamera6Text = (TextView) findViewById(R.id.buttonBTSCameraText6);
		ButtonBTSCamera7Text = (TextView) findViewById(R.id.buttonBTSCameraText7);
		ButtonBTSCamera8Text = (TextView) findViewById(R.id.buttonBTSCameraText8);
		ButtonBTSCamera9Text = (TextView) findViewById(R.id.buttonBTSCameraText9);
		ButtonBTSCamera10Text = (TextView) findViewById(R.id.buttonBTSCameraText10);
		
		StatusSmartHome = (RelativeLayout) findViewById(R.id.buttonSmartHome);
		StatusSmartHomeContent = (LinearLayout) findViewById(R.id.smartHomeMainContent);
		StatusImageSmartHome = (ImageView) findViewById(R.id.smartHomeImage);
		StatusSmartHomeHeadline = (TextView) findViewById(R.id.buttonSmartHomeHeadline);

		activateSwitch = (Switch) findViewById(R.id.activateSwitch);
		
		AlarmView = (LinearLayout) findViewById(R.id.alarmView);
		AlarmViewTop = (TextView) findViewById(R.id.alarmViewTop);
		AlarmViewBottom = (TextView) findViewById(R.id.alarmViewBottom);

		// Stores GoToAlarm as true before opening the log screen, leaving a flag that shows the
		// screen was reached from the alarm banner rather than from the log button.
		AlarmView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				GlobalVars.prefs.edit().putBoolean("GoToAlarm", true).commit();
				openLogs();
			}
		});

		// Toggles the smart-home section and stores the new open state under the selected
		// central's code, so switching centrals restores each central's own state.
		StatusSmartHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				if (StatusSmartHomeContent.getVisibility() == View.GONE) {
					StatusImageSmartHome.setImageResource(R.drawable.hide_button);
					StatusSmartHomeContent.setVisibility(View.VISIBLE);
					GlobalVars.prefs.edit().putBoolean("SmartHomeMainOpen" + currCode, true).commit();
				} else {
					StatusImageSmartHome.setImageResource(R.drawable.show_button);
					StatusSmartHomeContent.setVisibility(View.GONE);
					GlobalVars.prefs.edit().putBoolean("SmartHomeMainOpen" + currCode, false).commit();
				}
			}
		});

		// The plain camera and audio buttons pass number 0; askAction uses the number only for BTS
		// cameras and switches, and for these two types it sends just the chosen duration value.
		ButtonCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String command = "camera";
				int cameraNo = 0;
				askAction(command, cameraNo);
			}
		});
		ButtonAudioRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String command = "audio_record";
				int cameraNo = 0;
				askAction(command, cameraNo);
			}
		});

		// Camera button n (1 to 10) reads its camera number from cameraNo + currCode + (n-1) at
		// tap time, so a change of central or of stored numbers takes effect without rebinding. A
		// missing key gives 0.
		ButtonBTSCamera1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "0", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "1", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "2", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "3", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "4", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "5", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "6", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "7", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "8", 0);
				askAction(command, cameraNo);
			}
		});
		ButtonBTSCamera10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String command = "bts_camera";
				int cameraNo = GlobalVars.prefs.getInt("cameraNo" + currCode + "9", 0);
				askAction(command, cameraNo);
			}
		});

		// On a first run, show_setup is stored as true before any data is loaded.
		ISFIRSTRUN = GlobalVars.prefs.getBoolean("firstrun", true);
		if (ISFIRSTRUN) {
			GlobalVars.prefs.edit().putBoolean("show_setup", true).commit();
		}

		GlobalVars.getPrefState(getApplicationContext());
		
		// Runs only after every view used by refreshData and setLayout has been looked up above.
		// With no centrals stored, it reaches setLayout(false), which opens the setup screen and
		// finishes this activity.
		refreshData();

		// The settings screen always sits behind the master PIN. A correct PIN finishes this
		// activity and then opens SettingsActivity.
		ButtonSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				showPINDialog("settings", "", "", "");
			}
		});

		ButtonLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				openLogs();
			}
		});

		ButtonStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				openStatus();
			}
		});

		// Does nothing while no central is configured. Otherwise the per-central AskPINForCommand
		// flag, which defaults to true, chooses between the PIN dialog and a plain yes/no
		// confirmation; both routes end by writing the disarm command keys.
		ButtonDisarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				String command = "disarming";
				if(GlobalVars.ALARM_COUNT > 0){
					String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
					boolean askPin = GlobalVars.prefs.getBoolean("AskPINForCommand" + currCode, true);
					if(askPin){
						showPINDialog("command", command, "", "");
					} else {
						alertAsk(command, "", "");
					}
				}
			}
		});

		// btsNum is the favorite index (0 to 11) used to read the caption and count favorite
		// sensors, and btsCommand is the zone token that alertAsk and showPINDialog later map back
		// to the same index.
		ButtonArm1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 0;
				String btsCommand = "ssb_voll";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 1;
				String btsCommand = "ssb_aussen";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 2;
				String btsCommand = "ssb1";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 3;
				String btsCommand = "ssb2";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 4;
				String btsCommand = "ssb3";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 5;
				String btsCommand = "ssb4";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 6;
				String btsCommand = "ssb5";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 7;
				String btsCommand = "ssb6";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 8;
				String btsCommand = "ssb7";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 9;
				String btsCommand = "ssb8";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 10;
				String btsCommand = "ssb9";

				checkArming(btsNum, btsCommand);
			}
		});

		ButtonArm12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				int btsNum = 11;
				String btsCommand = "ssb10";

				checkArming(btsNum, btsCommand);
			}
		});

		// Switch
		activateSwitch.setChecked(GlobalVars.prefs.getBoolean("AutoActivate", false));
		// The switch can only clear the stored flag. Checking it while AutoActivate is false
		// unchecks it again at once, and the nested callback that follows finds nothing to change.
		// Unchecking it while AutoActivate is true stores false.
		activateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (GlobalVars.prefs.getBoolean("AutoActivate", false)) {
					GlobalVars.prefs.edit().putBoolean("AutoActivate", false).commit();
				} else {
					buttonView.setChecked(false);
				}
			}

		});

		// showInfo scales its title by the densMultiplier computed here, so this must run before
		// any info dialog the user can trigger.
		getResolution();

		// On the first launch the stored counts are reset to 0 and the names, numbers, PINs and
		// commands to empty, after the initial refreshData has already run.
		if (ISFIRSTRUN) {
			setFirstrunVars();
		}

		// Checks for the background service and, if it is absent, schedules a second check and a
		// start two seconds later.
		startServiceIfOff();

		// Prefs Listener
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// The sync flag is cleared straight after it is read, so the next true written by
				// the syncing side is a real change and fires this listener again. A sync finished
				// for a central other than the selected one is consumed without touching the
				// screen.
				if (key.equals("CentralSyncDone")) {

					boolean changed = sharedPreferences.getBoolean(key, false);

					if (changed) {

						sharedPreferences.edit().putBoolean("CentralSyncDone", false).commit();

						boolean syncError = false;

						// When the sync reported an error, the error flag is consumed and the
						// stored data is not reloaded, but stopRefresh below still ends the
						// refresh animation.
						if (GlobalVars.prefs.getBoolean("CentralSyncError", false)) {
							syncError = true;
							GlobalVars.prefs.edit().putBoolean("CentralSyncError", false).commit();
						}

						String CentralSyncCode = GlobalVars.prefs.getString("CentralSyncCode", GlobalVars.PHONE_ALARM1);
						String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
						
						if(CentralSyncCode.equals(currCode)){
							if (!syncError)
								refreshData();
	
							stopRefresh();
						}
					}
				}

				// Only a change to true redraws the waiting overlays for the selected central.
				// When the flag goes back to false, the overlays stay as they are until the next
				// checkLoadingButtons call from setLayout.
				if (key.equals("ActionWaiting") && sharedPreferences.getBoolean(key, false)) {
					String currCode = GlobalVars.prefs.getString("currCode",
					GlobalVars.PHONE_ALARM1);

					checkLoadingButtons(currCode);
				}
			}
		};
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// app kommt nach vorne - Meldungen einschalten
		Log.e("Onresume", "true");
		startServiceIfOff();
		
		// appInFront is true between onResume and onPause; setFirstrunVars also writes true on the
		// first launch.
		GlobalVars.prefs.edit().putBoolean("appInFront", true).commit();    	

		// force refresh
    	if (GlobalVars.prefs.getBoolean("NewCentralAdded", false)) {
    		final String thisSSB=GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
    		// Worked example: with an interval of 60 s, interval is 60000 and the stored refresh
    		// time is moved back by 61000 ms, so now minus the stored value exceeds 60000 and the
    		// next checkSync fetches at once.
    		int interval = 1000 * GlobalVars.prefs.getInt("onlineSyncInterval"+thisSSB, GlobalVars.DEFAULT_SYNC_INTERVAL);
    		// Neue Zentrale! Sync mit der Host App noetig
    		GlobalVars.prefs.edit().putBoolean("NewCentralAdded", false).commit();
    		// set lastDataRefresh variable to sync interval ms before now to force refresh
    		GlobalVars.prefs.edit().putLong("lastDataRefresh"+thisSSB, GlobalVars.prefs.getLong("lastDataRefresh"+thisSSB, 0) - (interval+1000)).commit();
    	}
	}

	@Override
	protected void onPause() {
		// The flag is written before super.onPause, so it already reads false while the pause is
		// being handled.
		GlobalVars.prefs.edit().putBoolean("appInFront", false).commit();    	
		super.onPause();
	}

    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.e("OnStart", "true");
		// Registered here and unregistered in onStop, so preference changes redraw the screen only
		// while the activity is visible.
		GlobalVars.prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		GlobalVars.getPrefState(getApplicationContext());
		
		// welche Zentrale ist ausgewaehlt? 
    	String thisSSB=GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
    	
    	// Variablen tweaken, falls missbraeuchlich angepasst
    	boolean phoneFound=false;
    	// A stored central number above ALARM_COUNT, or a currCode that matches none of the three
    	// non-empty phone codes, resets the selection to central 1 and its code. Example: with two
    	// centrals and currCentral 3, the test 3 > 2 holds and central 1 is selected. An empty
    	// phone code never counts as a match.
    	int thisCentral=GlobalVars.prefs.getInt("currCentral", 1);
    	if (!GlobalVars.PHONE_ALARM1.equals("") && GlobalVars.PHONE_ALARM1.equals(thisSSB)) phoneFound = true;
    	if (!GlobalVars.PHONE_ALARM2.equals("") && GlobalVars.PHONE_ALARM2.equals(thisSSB)) phoneFound = true;
    	if (!GlobalVars.PHONE_ALARM3.equals("") && GlobalVars.PHONE_ALARM3.equals(thisSSB)) phoneFound = true;

		if (thisCentral>GlobalVars.ALARM_COUNT || !phoneFound) {
			thisCentral = 1;
			GlobalVars.prefs.edit().putInt("currCentral", thisCentral).commit();
			GlobalVars.prefs.edit().putString("currCode", GlobalVars.PHONE_ALARM1).commit();
			thisSSB = GlobalVars.PHONE_ALARM1;
		}
    	
    	
    	// trigger dealer sync, if no info stored or time since then is left
    	String dealerCode=GlobalVars.prefs.getString("dealer_name_alarm"+thisSSB, "D000001");
   		
    	// A dealer code other than the default with no stored caption forces a read at once.
    	// Otherwise a read is requested when the last one is more than 3,600,000 ms (one hour)
    	// old, which also covers a stored time of 0. ReadDealerNow is written false and then true,
    	// so the change is seen even if it was true already.
    	if (!dealerCode.equals("D000001") && GlobalVars.prefs.getString("dealer_caption_alarm"+thisSSB, "").equals("")) {
    		// dealerCode is set, but no data - force read data info from server NOW
			GlobalVars.prefs.edit().putString("ReadDealerCode", GlobalVars.prefs.getString("dealer_name_alarm"+thisSSB, "D000001")).commit();
    		GlobalVars.prefs.edit().putBoolean("ReadDealerNow", false).commit();
    		GlobalVars.prefs.edit().putBoolean("ReadDealerNow", true).commit();    	  
    	} else if (System.currentTimeMillis() - GlobalVars.prefs.getLong("lastDealerRefresh"+thisSSB , 0) > 1000 * 60 * 60)  {
    		// no data read so far or data read a long time ago - read delaer data now
    		GlobalVars.prefs.edit().putString("ReadDealerCode", GlobalVars.prefs.getString("dealer_name_alarm"+thisSSB, "D000001")).commit();
    		GlobalVars.prefs.edit().putBoolean("ReadDealerNow", false).commit();
    		GlobalVars.prefs.edit().putBoolean("ReadDealerNow", true).commit();    	  
    	} 

    	// Den wirklichen Refresh-Zeitpunkt pruefen und daten aktualisieren
    	checkSync(false);

    	// Redraws from stored data right after checkSync; any fetch that checkSync scheduled
    	// starts 1.5 s later and redraws again through prefsListener when it finishes.
    	refreshData();
    	
    	// onResume clears NewCentralAdded after this method runs, so the else branch is taken only
    	// on the first start after a central was added. On that start the battery and version
    	// checks are skipped, and only the permission request and a delayed info dialog run.
    	if (!GlobalVars.prefs.getBoolean("NewCentralAdded", false)) {
			if (GlobalVars.ALARM_COUNT > 0) {
				// checkDefaultPermissions returns true only when nothing had to be requested. The
				// battery check runs once per install, and location is checked only when
				// checkBatteryOptimized lets it proceed.
				if (checkDefaultPermissions()) {
					// Stelle sicher, dass die App dauerhaft laeuft! Erfordert Ausnahme in der Betterymanager-Liste
					if (!GlobalVars.prefs.getBoolean("FirstCheckBattery", false)) {
						GlobalVars.prefs.edit().putBoolean("FirstCheckBattery", true).commit();
						if (checkBatteryOptimized()) checkLocationGranted();
					}
				}
				// check if tablet and new version installed
				checkInstalledVersion(GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1));
			}
    	} else {
    		// The info dialog is posted 500 ms later rather than shown at once, so it opens after
    		// the activity has started.
    		final String toastText=MainActivity.this.getResources().getString(R.string.new_central_sync_info_text);
    
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    		      @Override
    		      public void run() {
    		    	  // this code will be executed 500 milliseconds 
    		          // after activity has started
    		    	  MainActivity.this.showInfo(getString(R.string.first_sync_headline), toastText);
    		      }
    		}, 500);
    		
        	checkDefaultPermissions();
    	}
    	
     }
    
    @Override
    protected void onDestroy() {
		// Stops the service only if this instance started it; otherwise mServiceIntent is null and
		// the service keeps running.
		if(mServiceIntent!=null) stopService(mServiceIntent);
    	super.onDestroy();
    }
    

    @Override
    protected void onStop() {
		// beim Beenden der Applikation das lastRefreshLayout auf 0 setzen, dann
		// muss immer erstmal das Sperrlayout komplett neu geladen werden
    	String thisSSB=GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
    	// Zeroing lastRefreshLayout for the selected central marks its layout as never drawn, so
    	// the next start rebuilds it fully.
    	GlobalVars.prefs.edit().putLong("lastRefreshLayout"+thisSSB, 0).commit();

    	// activity stopped, handler stop as well
    	if (handlerFinish!=null) {
			// Each pending delayed task held in a field is removed and its handler nulled, so none
			// of them touches views or dialogs after the activity has left the screen.
			handlerFinish.removeCallbacks(runnableFinish);
			handlerFinish=null;
    	}
    	if (hideHandler!=null) {
			hideHandler.removeCallbacks(hideRunnable);
			hideHandler=null;
    	}
    	if (confirmHandler!=null) {
			confirmHandler.removeCallbacks(confirmRunnable);
			confirmHandler=null;
    	}
    	if (confirmHandler2!=null) {
			confirmHandler2.removeCallbacks(confirmRunnable2);
			confirmHandler2=null;
    	}
    	if (confirmRepeatHandler!=null) {
			confirmRepeatHandler.removeCallbacks(confirmRepeatRunnable);
			confirmRepeatHandler=null;
    	}
    	if (toastHandler!=null) {
			toastHandler.removeCallbacks(toastRunnable);
			toastHandler=null;
    	}
    	if (statusHandler!=null) {
    		statusHandler.removeCallbacks(statusRunnable);
			statusHandler=null;
    	}
    	if (statusHandler2!=null) {
    		statusHandler2.removeCallbacks(statusRunnable2);
			statusHandler2=null;
    	}
    	if (statusHandler3!=null) {
    		statusHandler3.removeCallbacks(statusRunnable3);
			statusHandler3=null;
    	}
    	if (imageHandler!=null) {
    		imageHandler.removeCallbacks(imageRunnable);
			imageHandler=null;
    	}
    	if (swipeHandler!=null) {
    		swipeHandler.removeCallbacks(swipeRunnable);
    		swipeHandler=null;
    	}
    	if (infoDialog!=null) infoDialog.dismiss();
    	// Also ends a running swipe animation and restores full opacity before the listener is
    	// unregistered.
    	stopRefresh();
   
    	GlobalVars.prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onStop();
    }
    
    // user will leave the app
    @Override
    protected void onUserLeaveHint() {
    	long nowLeave = System.currentTimeMillis();
		Log.e("UserLeaveHint", "true");
    	super.onUserLeaveHint();
    }
    

    
    /**
     * Returns true only when location is usable now. On API 23 and above, fine location must be
     * granted and either GPS or network location switched on; below 23 only the provider check
     * applies. When the permission is missing it shows an explanation and returns false at once,
     * without waiting for the user's answer.
     */
    private boolean checkLocationGranted() {
    	// fuer location-Abruf noetig, auch fuer Bluetooth Discovery 
        int permissionCheck = 0;
    	if (Build.VERSION.SDK_INT >= 23) {
        	// if Android 6 or higher than check manifest permissions and grant them
    	    permissionCheck = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION); 
    		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
    			// grant permission
    	        try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// Add the buttons
					builder.setMessage(R.string.grant_location_text).setTitle(R.string.grant_location_title);
					builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// vibrieren
							vib.vibrate(30);
							
							dialog.cancel();
						}
					});
		   
			    	// dismiss listener - request location permission
		    	    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {		    	    	
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The system permission request runs when the explanation is dismissed
							// in any way, whether by OK or by back, because the dialog is
							// cancelable.
							requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
						}
		    	    	
		    	    });

					// Create the AlertDialog
					AlertDialog dialog = builder.create();
						dialog.setCancelable(true);
						dialog.show();	

					
				} catch (Exception e) {
					e.printStackTrace();
				}
    		} else {
    			// permission checked, check if location data is turned on
    			if(checkLocEnabled()) {
    				
    				// location enabled - OK		    		             	            
    	            return true;
    	        } else {
	    	    	// location disabled
	    	    	showLocDisabledDialog();
    	        }
    		}
    	} else {
    		// Below API 23 the permission is granted at install time, so only whether a provider
    		// is switched on is checked.
    		if(checkLocEnabled()) {
				// location enabled - OK		    		   
	            return true;
	        } else {
		    	// location disabled
		    	showLocDisabledDialog();
	        }
    	}

    	// default 
    	return false;
    }
    
    /**
     * Asks whether to open the location settings; yes opens the system location-source screen and
     * no just closes the dialog.
     */
    public void showLocDisabledDialog() {
	   // location disabled
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Add the buttons
		builder.setMessage(R.string.location_service_info_text)
		    	   .setTitle(R.string.location_service_info_headline);
		   builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							// vibrieren
							vib.vibrate(30);
					        
					        // auf die Location Einstellungen gehen
					        openLocationSettings();
					        dialog.cancel();
			           }
		   });
	   
		   builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							// vibrieren
							vib.vibrate(30);
						
							dialog.cancel();
			           }
		   });
		   
			// Create the AlertDialog
	    	builder.show();
   }
    
    
    public void openLocationSettings() {
    	//Location - Einstellungen oeffnen 

    	startActivity(new Intent(
    			android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    
    }
    
    /**
     * True when either the GPS or the network provider is on; each provider check swallows
     * exceptions and reports them as off.
     */
    public boolean checkLocEnabled() {
    	// pruefen, ob Location Data verfuegbar ist 
        boolean gps_enabled = checkGPSEnabled();
        boolean network_enabled = this.checkNetworkEnabled();

        if(gps_enabled || network_enabled) return true;
    	else return false;
    }
    
    public boolean checkGPSEnabled() {
    	// pruefen, ob GPS location Data verfuegbar ist 
    	LocationManager lm = (LocationManager) getApplicationContext()	.getSystemService(Context.LOCATION_SERVICE);
    	boolean gps_enabled = false;

    	// isProviderEnabled can throw for an unavailable provider; the exception is swallowed and
    	// the provider then counts as off.
    	try {
    		gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	} catch (Exception ex) {
    	}
    	
    	return gps_enabled;
    }
    
    public boolean checkNetworkEnabled() {
    	// pruefen, ob network location Data verfuegbar ist 
    	LocationManager lm = (LocationManager) getApplicationContext()	.getSystemService(Context.LOCATION_SERVICE);
    	boolean network_enabled = false;

    	try {
    		network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	} catch (Exception ex) {
    	}
    	
    	return network_enabled;
    }
    
    /**
     * Runs the pre-arming checks in a fixed order and opens at most one dialog: an active timer,
     * then missing location, then missing mail and SMS targets, then a disconnected power adapter,
     * and only then the PIN dialog or the plain arming confirmation. Answering yes to a warning
     * continues with the remaining checks in alertAsk. Example: timer off, GPS on, mailCount 2, a
     * SIM card and smsCount 0 give the no_sms warning.
     */
    private void checkArming(int thisQuickButton, String targetSSB) {
    	// ask which type of arming should be activated
    	// settings are read for the currently selected central
    	String thisSSB=GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
    	String thisButton="arming";
    	String thisCaption=GlobalVars.prefs.getString("favoriteNameCaption"+thisSSB+thisQuickButton, "");
		// favoriteCount is the number of sensors on the selected central whose favorite list names
		// this button's favorite, and favoriteEnabledCount counts only those that are also
		// switched on.
		int favoriteCount=this.favoriteSensorsCount(thisSSB,thisQuickButton);
		int favoriteEnabledCount=this.favoriteSensorsEnabledCount(thisSSB,thisQuickButton);
		
		// The SMS count matters only when the central reports a SIM card. Without one, a missing
		// mail target gives no_mail, and with mail present the checks go straight to the adapter.
		if (favoriteCount>=0 && favoriteEnabledCount>=0) {
	        //check options for activating
			if (GlobalVars.prefs.getBoolean("optionTimer"+thisSSB, false)) {
	        	// timer active
		    	alertAsk("timer_active", targetSSB, thisCaption);
	        } else 
	        if (!GlobalVars.prefs.getBoolean("centralLocationGPSActive"+thisSSB, false)) {
	        	// no gps active
	        	if (!GlobalVars.prefs.getBoolean("centralLocationNetworkActive"+thisSSB, false)) {
		        	// no network active
		    		alertAsk("no_location", targetSSB, thisCaption);
	        	} else {
		        	// no gps active
		    		alertAsk("no_gps", targetSSB, thisCaption);
	        	}
	        } else 
	        if (GlobalVars.prefs.getInt("mailCount"+thisSSB, 0) <= 0) {
	        	// no mail present
				if (GlobalVars.prefs.getBoolean("centralSIMCard"+thisSSB, false)) {
					// SIM card inserted, SMS available
					if (GlobalVars.prefs.getInt("smsCount"+thisSSB, 0) <= 0) {
						// no mail or sms available
			    		alertAsk("no_mail_sms", targetSSB, thisCaption);
					} else {
						// no mail available, but SMS
			    		alertAsk("no_mail", targetSSB, thisCaption);
					}
				} else {
					// no SMS available - mail is missing
		    		alertAsk("no_mail", targetSSB, thisCaption);
				}
	        } else 
	        // mails available
	        if (GlobalVars.prefs.getBoolean("centralSIMCard"+thisSSB, false)) {
				// SIM card inserted - check for SMS
				if (GlobalVars.prefs.getInt("smsCount"+thisSSB, 0) <= 0) {
	        		// no sms available
		    		alertAsk("no_sms", targetSSB, thisCaption);
				} else if (!GlobalVars.prefs.getBoolean("centralAdapterConnected"+thisSSB, false)) {
	        		// adapter not connected
		    		alertAsk("no_adapter_connected", targetSSB, thisCaption);
				} else if (GlobalVars.prefs.getBoolean("AskPINForCommand"+thisSSB, true)) {
	        		// SMS und Mails vorhanden - Sperren erlaubt - PIN abfragen, wenn notwendig
        			showPINDialog("command", "arming", targetSSB, thisCaption);
				} else {
        			alertAsk(thisButton, targetSSB, thisCaption);
	        	}
	        } else if (!GlobalVars.prefs.getBoolean("centralAdapterConnected"+thisSSB, false)) {
		        // adapter not connected
	    		alertAsk("no_adapter_connected", targetSSB, thisCaption);
			} else if (GlobalVars.prefs.getBoolean("AskPINForCommand"+thisSSB, true)) {
		        // SMS und Mails vorhanden - Sperren erlaubt - PIN abfragen, wenn notwendig
				showPINDialog("command", "arming", targetSSB, thisCaption);
			} else {
	        	// no SMS required - mail is available or mail is not required, 
				alertAsk(thisButton, targetSSB, thisCaption);
			}
		} else if (favoriteCount<0) {
    		showInfo(thisCaption, getResources().getString(R.string.favorites_activate_empty));
        } else if (favoriteEnabledCount<0) {
			showInfo(thisCaption, getResources().getString(R.string.favorites_activate_enabled_empty));
        }
    }

    
    
    /**
     * Resets the stored counts to 0 and the names, numbers, PINs and commands of three centrals
     * and three devices to empty strings. Each value is committed on its own, which means one
     * synchronous disk write per key.
     */
    private void setFirstrunVars() {
    	// Beim ersten Start alle Variablen setzen/loeschen fuer later on Abfragen
    	GlobalVars.prefs.edit().putBoolean("firstrun", false).commit();

    	GlobalVars.prefs.edit().putInt("alarm_count", 0).commit();
    	GlobalVars.prefs.edit().putInt("device_count", 0).commit();
    	GlobalVars.prefs.edit().putInt("last_view", 0).commit();
    	
    	// Alarm
    	GlobalVars.prefs.edit().putString("device_name_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("device_name_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("device_name_alarm3", "").commit();

    	GlobalVars.prefs.edit().putString("phone_number_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("phone_number_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("phone_number_alarm3", "").commit();
    	
    	GlobalVars.prefs.edit().putString("pin_code_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("pin_code_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("pin_code_alarm3", "").commit();
    	
    	GlobalVars.prefs.edit().putString("command_arming_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_arming_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_arming_alarm3", "").commit();
    	GlobalVars.prefs.edit().putString("command_disarming_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_disarming_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_disarming_alarm3", "").commit();
    	GlobalVars.prefs.edit().putString("command_partly_arming_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_partly_arming_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_partly_arming_alarm3", "").commit();
    	GlobalVars.prefs.edit().putString("command_alert_off_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_alert_off_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_alert_off_alarm3", "").commit();
    	GlobalVars.prefs.edit().putString("command_status_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_status_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_status_alarm3", "").commit();
    	
    	// devices
    	GlobalVars.prefs.edit().putString("device_name_device1", "").commit();
    	GlobalVars.prefs.edit().putString("device_name_device2", "").commit();
    	GlobalVars.prefs.edit().putString("device_name_device3", "").commit();

    	GlobalVars.prefs.edit().putString("phone_device1", "").commit();
    	GlobalVars.prefs.edit().putString("phone_device2", "").commit();
    	GlobalVars.prefs.edit().putString("phone_device3", "").commit();
    	
    	GlobalVars.prefs.edit().putString("command_device_on_device1", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_on_device2", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_on_device3", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_off_device1", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_off_device2", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_off_device3", "").commit();
    	
    	GlobalVars.prefs.edit().putBoolean("appInFront", true).commit();    	
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// fetch layout orientation
    	int orientation = this.getResources().getConfiguration().orientation;
    	
    	// Determine screen size
    	Point mRealSizes = new Point();
    	this.getWindowManager().getDefaultDisplay().getSize(mRealSizes);

    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		// Only the turn-off item is handled; any other item id is also reported as handled by
		// returning true.
		switch (item.getItemId()) {
				case R.id.action_turnoff:
			    	// vibrieren
					vib.vibrate(10);
					
					showAskTurnOff();
						
				break;
		}
		return true;
    }
	
	
    /**
     * Maps an action name to a dialog title. The three device numbers share the same on and off
     * titles, and any other name falls back to the generic information title.
     */
    private String getInfoTitle(String action){    	    	
    	String title;
    	    	
    	if (action.equals("arming")) title = getResources().getString(R.string.arming_text2);
    	else if (action.equals("disarming")) title = getResources().getString(R.string.disarming_text); 
    	else if (action.equals("partly_arming")) title = getResources().getString(R.string.partly_arming_text); 
    	else if (action.equals("alert_off")) title = getResources().getString(R.string.alert_off_text); 
    	else if (action.equals("status")) title = getResources().getString(R.string.status_text);
    	else if (action.equals("device1")) title = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOn);
    	else if (action.equals("device1_off")) title = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOff);
    	else if (action.equals("device2")) title = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOn);
    	else if (action.equals("device2_off")) title = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOff);
		else if (action.equals("device3")) title = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOn);
		else if (action.equals("device3_off")) title = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOff);    	
    	else title = getResources().getString(R.string.information);
    	        	
    	return title;
    }
    
    
    /**
     * Maps an action name to the dialog body; device actions and unknown names fall back to the
     * generic information text.
     */
    private String getInfoText(String action){    	    	
    	String text;
    	    	
    	if (action.equals("arming")) text = getResources().getString(R.string.info_text_arming2);
    	else if (action.equals("disarming")) text = getResources().getString(R.string.info_text_disarming); 
    	else if (action.equals("partly_arming")) text = getResources().getString(R.string.info_text_partly_arming); 
    	else if (action.equals("alert_off")) text = getResources().getString(R.string.info_text_alert_off); 
    	else if (action.equals("status")) text = getResources().getString(R.string.info_text_status); 
    	else text = getResources().getString(R.string.information_text);
    	        	
    	return text;
    }    
    	
	
	/**
	 * Builds the dialog for one direct action on the selected central. On confirmation it writes
	 * CentralSettingTarget, CentralSettingType and ten value slots, then flips
	 * CentralSettingPressed from false to true. Camera, audio, BTS camera and switch-on offer a
	 * choice from a spinner; switch-off has no choices, hides the spinner and sends only the
	 * switch number.
	 */
	private void askAction(String thisType, int thisNo) {
		//thisType = camera, audio_record, bts_camera, switch_on, switch_off
								
		String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		
		String title = "";
		String text = "";
		String[] entries = null;
		String[] entryValues = null;
		int negativeButton = R.string.cancel_text;
		int positiveButton = R.string.execute_text;
		
		if (thisType.equals("camera")) {
			title = getString(R.string.take_picture_text);
			text = getString(R.string.take_picture_dialog_text);
			
			entries = getResources().getStringArray(R.array.action_camera_entries);
			entryValues = getResources().getStringArray(R.array.action_entriesvalues);							
		} else if (thisType.equals("audio_record")) {
			title = getString(R.string.record_audio_text);
			text = getString(R.string.record_audio_dialog_text);
			
			entries = getResources().getStringArray(R.array.action_record_entries);
			entryValues = getResources().getStringArray(R.array.action_entriesvalues);								
		} else if (thisType.equals("bts_camera")) {
			title = getString(R.string.take_picture_bts_text);
			text = getString(R.string.take_picture_bts_dialog_text);
			
			entries = getResources().getStringArray(R.array.action_camera_entries);
			entryValues = getResources().getStringArray(R.array.action_entriesvalues);							
		} else if (thisType.equals("switch_on")) {
			title = getString(R.string.smart_home_switch_on_title);
			text = getString(R.string.smart_home_switch_on_dialog_text);
			
			entries = getResources().getStringArray(R.array.action_switch_entries);
			entryValues = getResources().getStringArray(R.array.action_switch_entriesvalues);								
		} else if (thisType.equals("switch_off")) {
			title = getString(R.string.smart_home_switch_off_title);
			text = getString(R.string.smart_home_switch_off_dialog_text);
			
			negativeButton = R.string.no_text;
			positiveButton = R.string.yes_text;	
		}
				
		// A trailing newline leaves space between the text and the spinner or the buttons.
		text += "\n";
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);			                    
    	final View modDialog = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);
	
		TextView txtDialogHeadline = (TextView)modDialog.findViewById(R.id.dialog_headline);		
		TextView txtDialogText = (TextView)modDialog.findViewById(R.id.dialog_text);
			
		final Spinner actionSpinner = (Spinner)modDialog.findViewById(R.id.actionSpinner);
		
		txtDialogHeadline.setText(title);		
		txtDialogText.setText(text);
		
		// entries stays null for switch_off and for any unknown type, which hides the spinner; the
		// positive handler then never indexes the value array.
		if (entries != null) {			
			ArrayList<String> modDurationList = new ArrayList<String>();
			
			for (int i=0; i<entries.length; i++) {
				modDurationList.add(entries[i]);	    		
			}
			
			ArrayAdapter<String> modDurationAdapter = new ArrayAdapter<String>(this, R.layout.spinner_small_item2, modDurationList);
			modDurationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);
			actionSpinner.setAdapter(modDurationAdapter);
			
			// Default choices are the first entry for both camera types and index 3 for audio. For
			// a switch it is the position last used for that switch on this central, or 3 when
			// none is stored.
			if (thisType.equals("camera")) actionSpinner.setSelection(0);
			else if (thisType.equals("audio_record")) actionSpinner.setSelection(3);
			else if (thisType.equals("bts_camera")) actionSpinner.setSelection(0);
			else if (thisType.equals("switch_on"))
				actionSpinner.setSelection(GlobalVars.prefs.getInt("smartHome" + thisNo + "LastSelection" + currCode, 3));
		} else {
			actionSpinner.setVisibility(View.GONE);				
			entryValues = null;
		}				
		
		builder.setView(modDialog);	
				
		builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   vib.vibrate(30);
		        	   dialog.cancel();		        				        				        	  
		           }
		       });
		
		// Copied into a final local so the click handler below can use it.
		final String[] spinnerEntriesValues = entryValues;
		
		builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {	        	   
	        	   vib.vibrate(30);
	        	   
	        	   String thisNoStr = thisNo+"";
	        	   if (thisType.equals("camera") || thisType.equals("audio_record") || thisType.equals("bts_camera") || thisType.equals("switch_on")) {

			        	// The value sent is the entry at the same position in the values array as
			        	// the visible label, so both resource arrays must have the same order and
			        	// at least as many values as labels.
			        	String tempDurationStr = spinnerEntriesValues[actionSpinner.getSelectedItemPosition()];									        	
			        	int tempSelection = actionSpinner.getSelectedItemPosition();
			        	   	
			        	if (thisType.equals("camera") || thisType.equals("audio_record")) {			        			        	
			        					        			        	
			        		GlobalVars.prefs.edit().putString("CentralSettingTarget", currCode).commit();
							GlobalVars.prefs.edit().putString("CentralSettingType", thisType).commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue1", tempDurationStr).commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue2", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue3", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue4", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue5", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue6", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue7", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue8", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue9", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue10", "").commit();	
							
						} else if (thisType.equals("bts_camera")) {
							
							GlobalVars.prefs.edit().putString("CentralSettingTarget", currCode).commit();
							GlobalVars.prefs.edit().putString("CentralSettingType", thisType).commit();
							// For a BTS camera, value 1 is the camera number and value 2 is the
							// chosen option; every unused slot is written as empty, so values from
							// an earlier request do not remain.
							GlobalVars.prefs.edit().putString("CentralSettingValue1", thisNoStr).commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue2", tempDurationStr).commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue3", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue4", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue5", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue6", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue7", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue8", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue9", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue10", "").commit();
							
						} else if (thisType.equals("switch_on")) {
							
							GlobalVars.prefs.edit().putString("CentralSettingTarget", currCode).commit();
							GlobalVars.prefs.edit().putString("CentralSettingType", thisType).commit();
							// A switch is addressed as its module id followed by ",right", for
							// example "7,right" for id 7; value 2 holds the chosen option.
							GlobalVars.prefs.edit().putString("CentralSettingValue1", thisNoStr + "," + "right").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue2", tempDurationStr).commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue3", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue4", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue5", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue6", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue7", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue8", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue9", "").commit();
							GlobalVars.prefs.edit().putString("CentralSettingValue10", "").commit();	
							
							// Remembers the chosen position per switch and central, and it becomes
							// the default selection the next time this dialog opens for that
							// switch.
							GlobalVars.prefs.edit().putInt("smartHome" + thisNoStr + "LastSelection" + currCode, tempSelection).commit();
							
						}
						
						// Writing false and then true makes the flag change even when it was
						// already true, so a listener on the key is notified for every request.
						GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", false).commit();
						GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", true).commit(); 
						
					} else if (thisType.equals("switch_off")) {
						
						// Switch-off sends the same address format as switch-on but leaves value 2
						// empty.
						GlobalVars.prefs.edit().putString("CentralSettingTarget", currCode).commit();
						GlobalVars.prefs.edit().putString("CentralSettingType", thisType).commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue1", thisNoStr + "," + "right").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue2", "").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue3", "").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue4", "").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue5", "").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue6", "").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue7", "").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue8", "").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue9", "").commit();
						GlobalVars.prefs.edit().putString("CentralSettingValue10", "").commit();
						
						GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", false).commit();
						GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", true).commit(); 
						
					}					
	        	   
	        	   dialog.cancel();	        
	           }
	       });									       
			AlertDialog dialogAlarm = builder.create();
			// Not cancelable: the dialog closes only through one of its two buttons.
			dialogAlarm.setCancelable(false);
			dialogAlarm.show();   	
    }
	
	/**
	 * Shows one yes/no dialog chosen by thisButton. For arming and disarming, yes writes the
	 * command keys for the selected central. For each warning key, yes continues the arming checks
	 * from the step after that warning, so the user can arm knowingly despite missing location,
	 * mail, SMS or power. Follow-up dialogs are posted 50 ms after the click, so the current one
	 * has closed first.
	 */
	private void alertAsk(final String thisButton, final String thisSSB, final String thisCaption) {
		String text = "";
		String title = "";
		String object = "";
		int type = 0;
		
		final String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		
		// Starts with the generic text for the action; the warning branches below replace it, and
		// the arming branch puts the zone label in front of it.
		text = getInfoText(thisButton);
		if (thisButton.equals("arming")) {
			title = getInfoTitle(thisButton);

			final String ssbalarm1 = GlobalVars.prefs.getString("ssb1_alarm"+currCode, "");
			final String ssbalarm2 = GlobalVars.prefs.getString("ssb2_alarm"+currCode, "");
			final String ssbalarm3 = GlobalVars.prefs.getString("ssb3_alarm"+currCode, "");
			final String ssbalarm4 = GlobalVars.prefs.getString("ssb4_alarm"+currCode, "");
			final String ssbalarm5 = GlobalVars.prefs.getString("ssb5_alarm"+currCode, "");
			final String ssbalarm6 = GlobalVars.prefs.getString("ssb6_alarm"+currCode, "");
			final String ssbalarm7 = GlobalVars.prefs.getString("ssb7_alarm"+currCode, "");
			final String ssbalarm8 = GlobalVars.prefs.getString("ssb8_alarm"+currCode, "");
			final String ssbalarm9 = GlobalVars.prefs.getString("ssb9_alarm"+currCode, "");
			final String ssbalarm10 = GlobalVars.prefs.getString("ssb10_alarm"+currCode, "");
			
			// name of the selected protection area, prefixed to the info text
			String ssbText = "";
			// ssb_voll and ssb_aussen use fixed localized names, while ssb1 to ssb10 use the zone
			// names stored for the central. The favorite index follows the button position:
			// ssb_voll 0, ssb_aussen 1, ssbN N+1, so ssb4 reads favoriteName + code + 5.
			if (thisSSB.equals("ssb_voll")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + getString(R.string.ssb_voll).toString().toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+0, "");
			}
			else if (thisSSB.equals("ssb_aussen")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + getString(R.string.ssb_aussen).toString().toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+1, "");
			}
			else if (thisSSB.equals("ssb1")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm1.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+2, "");
			}
			else if (thisSSB.equals("ssb2")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm2.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+3, "");
			}
			else if (thisSSB.equals("ssb3")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm3.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+4, "");
			}
			else if (thisSSB.equals("ssb4")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm4.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+5, "");
			}
			else if (thisSSB.equals("ssb5")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm5.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+6, "");
			}
			else if (thisSSB.equals("ssb6")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm6.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+7, "");
			}
			else if (thisSSB.equals("ssb7")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm7.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+8, "");
			}
			else if (thisSSB.equals("ssb8")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm8.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+9, "");
			}
			else if (thisSSB.equals("ssb9")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm9.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+10, "");
			}
			else if (thisSSB.equals("ssb10")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + ssbalarm10.toUpperCase();
	    		object = GlobalVars.prefs.getString("favoriteName"+currCode+11, "");
			}

			// The zone label goes in front of the arming text, so the user sees which zone is
			// about to be armed.
			text = ssbText + " " + text;
			type = GlobalVars.TYPE_COMMAND_ARM;
		}
		else if (thisButton.equals("disarming")) {
			title = getInfoTitle(thisButton);
			type = GlobalVars.TYPE_COMMAND_DISARM;
    		object = "";
		}
		else if (thisButton.equals("timer_active")) {
			title = getString(R.string.timer_enabled_title).toString();
			text = getString(R.string.favorites_activate_timer_active).toString();
    		object = "";
		}
		else if (thisButton.equals("no_mail_sms")) {
			title = getString(R.string.no_mail_sms_title).toString();
			text = getString(R.string.no_mail_sms_text).toString();
    		object = "";
		}
		else if (thisButton.equals("no_mail")) {
			title = getString(R.string.no_mail_title).toString();
			text = getString(R.string.no_mail_text).toString();
    		object = "";
		}
		else if (thisButton.equals("no_sms")) {
			title = getString(R.string.no_sms_title).toString();
			text = getString(R.string.no_sms_info_text).toString();
    		object = "";
		}
		else if (thisButton.equals("no_adapter_connected")) {
			title = getString(R.string.no_power_title).toString();
			text = getString(R.string.no_power_text).toString();
    		object = "";
		}
		else if (thisButton.equals("no_location")) {
			title = getString(R.string.location_service_disabled_title).toString();
			text = getString(R.string.location_service_disabled_text).toString();
    		object = "";
		}
		else if (thisButton.equals("no_gps")) {
			title = getString(R.string.location_gps_disabled_title).toString();
			text = getString(R.string.location_gps_disabled_text).toString();
    		object = "";
		}

		text = text + "\n";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.dialog_ask, null);
		TextView headline_info = (TextView) layout.findViewById(R.id.dialog_headline);
		TextView text_info = (TextView) layout.findViewById(R.id.dialog_text);
		
		headline_info.setText(title);
		text_info.setText(text);
		
		builder.setView(layout);
    	builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				vib.vibrate(30);
				dialog.cancel();
			}
		});
    	
    	// Final copies of type and object for the click handler; warning keys leave type at 0 and
    	// object empty.
    	final int thisType = type;
    	final String thisObject = object;

    	builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				vib.vibrate(30);
				// After the timer warning, the chain resumes at the location check, which is the
				// step checkArming runs after the timer test.
				if (thisButton.equals("timer_active")) {
                	if (!GlobalVars.prefs.getBoolean("centralLocationGPSActive"+currCode, false)) {
						if (!GlobalVars.prefs.getBoolean("centralLocationNetworkActive"+currCode, false)) {
		                	new Handler().postDelayed(new Runnable() {
		                		@Override
		                		public void run() {
		                    		alertAsk("no_location", thisSSB, thisCaption);
		                		}
		                	}, 50);
						}
						else {
		                	new Handler().postDelayed(new Runnable() {
		                		@Override
		                		public void run() {
		                    		alertAsk("no_gps", thisSSB, thisCaption);
		                		}
		                	}, 50);
						}
            		}
                	else if (GlobalVars.prefs.getInt("mailCount"+currCode, 0) <= 0) {
                		if (GlobalVars.prefs.getBoolean("centralSIMCard"+currCode, false)) {
                        	if (GlobalVars.prefs.getInt("smsCount"+currCode, 0) <= 0) {
			                	new Handler().postDelayed(new Runnable() {
			                		@Override
			                		public void run() {
			                    		alertAsk("no_mail_sms", thisSSB, thisCaption);
			                		}
			                	}, 50);
                        	}
                        	else {
			                	new Handler().postDelayed(new Runnable() {
			                		@Override
			                		public void run() {
			                    		alertAsk("no_mail", thisSSB, thisCaption);
			                		}
			                	}, 50);
                        	}
                		}
                		else {
		                	new Handler().postDelayed(new Runnable() {
		                		@Override
		                		public void run() {
		                    		alertAsk("no_mail", thisSSB, thisCaption);
		                		}
		                	}, 50);
                		}
            		}
                	else if (GlobalVars.prefs.getBoolean("centralSIMCard"+currCode, false) && GlobalVars.prefs.getInt("smsCount"+currCode, 0) <= 0) {
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                    		alertAsk("no_sms", thisSSB, thisCaption);
	                		}
	                	}, 50);
            		}
                	else if (!GlobalVars.prefs.getBoolean("centralAdapterConnected"+currCode, false)) {
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                    		alertAsk("no_adapter_connected", thisSSB, thisCaption);
	                		}
	                	}, 50);
            		}
                	else if (GlobalVars.prefs.getBoolean("AskPINForCommand"+currCode, true)) {
                		showPINDialog("command", "arming", thisSSB, thisCaption);
                	}
                	else {
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                    		alertAsk("arming", thisSSB, thisCaption);
	                		}
	                	}, 50);
            		}
                }
				else if (thisButton.equals("no_location") || thisButton.equals("no_gps")) {
                	// After a location warning, the chain resumes at the mail and SMS check.
                	if (GlobalVars.prefs.getInt("mailCount"+currCode, 0) <= 0) {
                		if (GlobalVars.prefs.getBoolean("centralSIMCard"+currCode, false)) {
                        	if (GlobalVars.prefs.getInt("smsCount"+currCode, 0) <= 0) {
			                	new Handler().postDelayed(new Runnable() {
			                		@Override
			                		public void run() {
			                    		alertAsk("no_mail_sms", thisSSB, thisCaption);
			                		}
			                	}, 50);
                        	}
                        	else {
			                	new Handler().postDelayed(new Runnable() {
			                		@Override
			                		public void run() {
			                    		alertAsk("no_mail", thisSSB, thisCaption);
			                		}
			                	}, 50);
                        	}
                		}
                		else {
		                	new Handler().postDelayed(new Runnable() {
		                		@Override
		                		public void run() {
		                    		alertAsk("no_mail", thisSSB, thisCaption);
		                		}
		                	}, 50);
                		}
            		}
                	else if (GlobalVars.prefs.getBoolean("centralSIMCard"+currCode, false) && GlobalVars.prefs.getInt("smsCount"+currCode, 0) <= 0) {
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                    		alertAsk("no_sms", thisSSB, thisCaption);
	                		}
	                	}, 50);
            		}
                	else if (!GlobalVars.prefs.getBoolean("centralAdapterConnected"+currCode, false)) {
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                    		alertAsk("no_adapter_connected", thisSSB, thisCaption);
	                		}
	                	}, 50);
            		}
                	else if (GlobalVars.prefs.getBoolean("AskPINForCommand"+currCode, true)) {
                		showPINDialog("command", "arming", thisSSB, thisCaption);
                	}
                	else {
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                    		alertAsk("arming", thisSSB, thisCaption);
	                		}
	                	}, 50);
            		}
				}
                else if (thisButton.equals("no_mail") || thisButton.equals("no_sms") || thisButton.equals("no_mail_sms")) {
                	// After a mail or SMS warning, the chain resumes at the power-adapter check.
                	if (!GlobalVars.prefs.getBoolean("centralAdapterConnected"+currCode, false)) {
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                    		alertAsk("no_adapter_connected", thisSSB, thisCaption);
	                		}
	                	}, 50);
            		}
                	else if (GlobalVars.prefs.getBoolean("AskPINForCommand"+currCode, true)) {
                		showPINDialog("command", "arming", thisSSB, thisCaption);
                	}
                	else {
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                    		alertAsk("arming", thisSSB, thisCaption);
	                		}
	                	}, 50);
            		}
                }
                else if (thisButton.equals("no_adapter_connected")) {
                    // After the adapter warning, only the PIN dialog or the final arming
                    // confirmation remains.
                    if (GlobalVars.prefs.getBoolean("AskPINForCommand"+currCode, true)) {
                		showPINDialog("command", "arming", thisSSB, thisCaption);
                    }
                    else {
                    	new Handler().postDelayed(new Runnable() {
                    		@Override
                    		public void run() {
                        		alertAsk("arming", thisSSB, thisCaption);
                    		}
                    	}, 50);
                    }
                }
                else {
					// Reached for arming and disarming, since every warning key is handled above.
					// The service is started if needed, and the command keys are written, ending
					// with the false-then-true flip of CentralCommandPressed that signals a new
					// command.
					startServiceIfOff();
					
					GlobalVars.prefs.edit().putString("CentralCommandTarget", currCode).commit();

					GlobalVars.prefs.edit().putInt("CentralCommandType", thisType).commit();
					GlobalVars.prefs.edit().putString("CentralCommandObject", thisObject).commit();
					GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", false).commit();
					GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", true).commit();
                }
				dialog.cancel();
			}
		});
    	
    	final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Builds and sends an SMS for one action. The device spinner position (0 to 2) picks phone
	 * number and PIN, and the text is the PIN followed by a command word. For arming the word is
	 * the localized full or outside name or the stored zone name for ssb1 to ssb10, and an unknown
	 * zone sends the PIN alone. A position outside 0 to 2, or an unknown action, leaves phone and
	 * text empty.
	 */
	private void doAction(String action, String gsmRequest) {
		String gsmPhone = "";
		String gsmPin = "";
		String gsmText = "";
		String buttonPressed = "";
		int activePhone = 0;
		
		GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		
		if(action.equals("arming")) {
			buttonPressed = "alarm";
			
			// The device spinner's position, not currCode, chooses the central here.
			final int selectedDeviceIndex = deviceSpinner.getSelectedItemPosition();
			switch (selectedDeviceIndex) {
			case 0:
				activePhone = 1;
				gsmPhone = GlobalVars.PHONE_ALARM1;
				gsmPin = GlobalVars.PIN_ALARM1;

				String ssb1_1 = GlobalVars.prefs.getString("ssb1_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb2_1 = GlobalVars.prefs.getString("ssb2_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb3_1 = GlobalVars.prefs.getString("ssb3_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb4_1 = GlobalVars.prefs.getString("ssb4_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb5_1 = GlobalVars.prefs.getString("ssb5_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb6_1 = GlobalVars.prefs.getString("ssb6_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb7_1 = GlobalVars.prefs.getString("ssb7_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb8_1 = GlobalVars.prefs.getString("ssb8_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb9_1 = GlobalVars.prefs.getString("ssb9_alarm"+GlobalVars.PHONE_ALARM1, "");
				String ssb10_1 = GlobalVars.prefs.getString("ssb10_alarm"+GlobalVars.PHONE_ALARM1, "");
				
				if(gsmRequest.equals("ssb_voll")) {
					gsmText = gsmPin+getString(R.string.ssb_voll);
				} else if(gsmRequest.equals("ssb_aussen")) {
					gsmText = gsmPin+getString(R.string.ssb_aussen);
				} else if(gsmRequest.equals("ssb1")) {
					gsmText = gsmPin+ssb1_1;
				} else if(gsmRequest.equals("ssb2")) {
					gsmText = gsmPin+ssb2_1;
				} else if(gsmRequest.equals("ssb3")) {
					gsmText = gsmPin+ssb3_1;
				} else if(gsmRequest.equals("ssb4")) {
					gsmText = gsmPin+ssb4_1;
				} else if(gsmRequest.equals("ssb5")) {
					gsmText = gsmPin+ssb5_1;
				} else if(gsmRequest.equals("ssb6")) {
					gsmText = gsmPin+ssb6_1;
				} else if(gsmRequest.equals("ssb7")) {
					gsmText = gsmPin+ssb7_1;
				} else if(gsmRequest.equals("ssb8")) {
					gsmText = gsmPin+ssb8_1;
				} else if(gsmRequest.equals("ssb9")) {
					gsmText = gsmPin+ssb9_1;
				} else if(gsmRequest.equals("ssb10")) {
					gsmText = gsmPin+ssb10_1;
				} else {
					gsmText = gsmPin;
				}
				break;
			case 1:
				activePhone = 2;
				gsmPhone = GlobalVars.PHONE_ALARM2;
				gsmPin = GlobalVars.PIN_ALARM2;

				String ssb1_2 = GlobalVars.prefs.getString("ssb1_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb2_2 = GlobalVars.prefs.getString("ssb2_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb3_2 = GlobalVars.prefs.getString("ssb3_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb4_2 = GlobalVars.prefs.getString("ssb4_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb5_2 = GlobalVars.prefs.getString("ssb5_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb6_2 = GlobalVars.prefs.getString("ssb6_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb7_2 = GlobalVars.prefs.getString("ssb7_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb8_2 = GlobalVars.prefs.getString("ssb8_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb9_2 = GlobalVars.prefs.getString("ssb9_alarm"+GlobalVars.PHONE_ALARM2, "");
				String ssb10_2 = GlobalVars.prefs.getString("ssb10_alarm"+GlobalVars.PHONE_ALARM2, "");

				if(gsmRequest.equals("ssb_voll")) {
					gsmText = gsmPin+getString(R.string.ssb_voll);
				} else if(gsmRequest.equals("ssb_aussen")) {
					gsmText = gsmPin+getString(R.string.ssb_aussen);
				} else if(gsmRequest.equals("ssb1")) {
					gsmText = gsmPin+ssb1_2;
				} else if(gsmRequest.equals("ssb2")) {
					gsmText = gsmPin+ssb2_2;
				} else if(gsmRequest.equals("ssb3")) {
					gsmText = gsmPin+ssb3_2;
				} else if(gsmRequest.equals("ssb4")) {
					gsmText = gsmPin+ssb4_2;
				} else if(gsmRequest.equals("ssb5")) {
					gsmText = gsmPin+ssb5_2;
				} else if(gsmRequest.equals("ssb6")) {
					gsmText = gsmPin+ssb6_2;
				} else if(gsmRequest.equals("ssb7")) {
					gsmText = gsmPin+ssb7_2;
				} else if(gsmRequest.equals("ssb8")) {
					gsmText = gsmPin+ssb8_2;
				} else if(gsmRequest.equals("ssb9")) {
					gsmText = gsmPin+ssb9_2;
				} else if(gsmRequest.equals("ssb10")) {
					gsmText = gsmPin+ssb10_2;
				} else {
					gsmText = gsmPin;
				}

				break;
			case 2:
				activePhone = 3;
				gsmPhone = GlobalVars.PHONE_ALARM3;
				gsmPin = GlobalVars.PIN_ALARM3;

				String ssb1_3 = GlobalVars.prefs.getString("ssb1_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb2_3 = GlobalVars.prefs.getString("ssb2_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb3_3 = GlobalVars.prefs.getString("ssb3_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb4_3 = GlobalVars.prefs.getString("ssb4_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb5_3 = GlobalVars.prefs.getString("ssb5_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb6_3 = GlobalVars.prefs.getString("ssb6_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb7_3 = GlobalVars.prefs.getString("ssb7_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb8_3 = GlobalVars.prefs.getString("ssb8_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb9_3 = GlobalVars.prefs.getString("ssb9_alarm"+GlobalVars.PHONE_ALARM3, "");
				String ssb10_3 = GlobalVars.prefs.getString("ssb10_alarm"+GlobalVars.PHONE_ALARM3, "");

				if(gsmRequest.equals("ssb_voll")) {
					gsmText = gsmPin+getString(R.string.ssb_voll);
				} else if(gsmRequest.equals("ssb_aussen")) {
					gsmText = gsmPin+getString(R.string.ssb_aussen);
				} else if(gsmRequest.equals("ssb1")) {
					gsmText = gsmPin+ssb1_3;
				} else if(gsmRequest.equals("ssb2")) {
					gsmText = gsmPin+ssb2_3;
				} else if(gsmRequest.equals("ssb3")) {
					gsmText = gsmPin+ssb3_3;
				} else if(gsmRequest.equals("ssb4")) {
					gsmText = gsmPin+ssb4_3;
				} else if(gsmRequest.equals("ssb5")) {
					gsmText = gsmPin+ssb5_3;
				} else if(gsmRequest.equals("ssb6")) {
					gsmText = gsmPin+ssb6_3;
				} else if(gsmRequest.equals("ssb7")) {
					gsmText = gsmPin+ssb7_3;
				} else if(gsmRequest.equals("ssb8")) {
					gsmText = gsmPin+ssb8_3;
				} else if(gsmRequest.equals("ssb9")) {
					gsmText = gsmPin+ssb9_3;
				} else if(gsmRequest.equals("ssb10")) {
					gsmText = gsmPin+ssb10_3;
				} else {
					gsmText = gsmPin;
				}

				break;
			}
		} else if(action.equals("disarming")) {
			buttonPressed = "alarm";
			
			final int selectedDeviceIndex = deviceSpinner.getSelectedItemPosition();
			switch (selectedDeviceIndex) {
			case 0:
				activePhone = 1;
				gsmPhone = GlobalVars.PHONE_ALARM1;
				gsmPin = GlobalVars.PIN_ALARM1;
				gsmText = gsmPin+getString(R.string.disarm_name);
				break;
			case 1:
				activePhone = 2;
				gsmPhone = GlobalVars.PHONE_ALARM2;
				gsmPin = GlobalVars.PIN_ALARM2;
				gsmText = gsmPin+getString(R.string.disarm_name);
				break;
			case 2:
				activePhone = 3;
				gsmPhone = GlobalVars.PHONE_ALARM3;
				gsmPin = GlobalVars.PIN_ALARM3;
				gsmText = gsmPin+getString(R.string.disarm_name);
				break;
			}
		} else if(action.equals("status")) {
			buttonPressed = "alarm";
			final int selectedDeviceIndex = deviceSpinner.getSelectedItemPosition();
			switch (selectedDeviceIndex) {
			case 0:
				activePhone = 1;
				gsmPhone = GlobalVars.PHONE_ALARM1;
				gsmPin = GlobalVars.PIN_ALARM1;
				gsmText = gsmPin+getString(R.string.status_name);
				break;
			case 1:
				activePhone = 2;
				gsmPhone = GlobalVars.PHONE_ALARM2;
				gsmPin = GlobalVars.PIN_ALARM2;
				gsmText = gsmPin+getString(R.string.status_name);
				break;
			case 2:
				activePhone = 3;
				gsmPhone = GlobalVars.PHONE_ALARM3;
				gsmPin = GlobalVars.PIN_ALARM3;
				gsmText = gsmPin+getString(R.string.status_name);
				break;
			}
		}

		// makeProgress logs the action and shows progress before the message is handed to sendSMS.
		makeProgress("sending", action, buttonPressed, activePhone);
		sendSMS(gsmPhone, gsmText);
	}
	
	public void openSettings() {
		// The activity is finished before SettingsActivity starts, so returning from settings
		// creates a fresh main screen.
		finish();
		Intent settingIntent = new Intent(MainActivity.this, SettingsActivity.class);
		startActivity(settingIntent);
	}
	
	public void openStatus() {
		Intent statusIntent = new Intent(MainActivity.this, StatusActivity.class);
		startActivity(statusIntent);
		overridePendingTransition(R.anim.push_right_in_fast, R.anim.push_left_out_fast);
	}
	
	public void openLogs() {
		Intent logIntent = new Intent(MainActivity.this, LogsActivity.class);
		startActivity(logIntent);
		overridePendingTransition(R.anim.push_right_in_fast, R.anim.push_left_out_fast);
	}
	
	/**
	 * Lists the locally stored log, newest first: entries 0 to log_count-1 are read in order and
	 * then added from the last index down. Example: with log_count 3 the rows appear as entries 2,
	 * 1, 0. With no entries, the header row is hidden and a single empty-state row is shown.
	 */
	public void openLog() {
		// The lists are cleared first so that a second call does not append to the entries of the
		// first.
		if(logDate.size()>0) {
			logDate.clear();
			logTime.clear();
			logAction.clear();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

    	LayoutInflater inflater = getLayoutInflater();
    	View dialogLayout = inflater.inflate(R.layout.logview, null);
    	builder.setView(dialogLayout);
    	
    	LinearLayout listViewMain = (LinearLayout) dialogLayout.findViewById(R.id.listViewMain);
    	LinearLayout listViewRowTop = (LinearLayout) dialogLayout.findViewById(R.id.listViewRowTop);
    	
    	TextView textView1;
    	TextView textView2;
    	TextView textView3;
    	View logLayoutContent;
    	
    	int log_count = GlobalVars.prefs.getInt("log_count", 0);
		
    	if(log_count>0) {
    		for (int i = 0; i < log_count; i++) {
				String logD = "logD"+i;
				String logT = "logT"+i;
				String logA = "logA"+i;
				logDate.add(GlobalVars.prefs.getString(logD, ""));
				logTime.add(GlobalVars.prefs.getString(logT, ""));
				logAction.add(GlobalVars.prefs.getString(logA, ""));
			}

			for (int i = log_count-1; i >= 0; i--) {
				String log_date = logDate.get(i);
				String log_time = logTime.get(i);
				String log_action = logAction.get(i);
				
				logLayoutContent = inflater.inflate(R.layout.log_row, null);
				
				textView1 = (TextView) logLayoutContent.findViewById(R.id.text1);
				textView2 = (TextView) logLayoutContent.findViewById(R.id.text2);
				textView3 = (TextView) logLayoutContent.findViewById(R.id.text3);
				
				textView1.setText(log_date);
				textView2.setText(log_time);
				textView3.setText(log_action);
					
				listViewMain.addView(logLayoutContent);
			}
		} else {
			listViewRowTop.setVisibility(View.GONE);
			logLayoutContent = inflater.inflate(R.layout.log_row_empty, null);

			textView1 = (TextView) logLayoutContent.findViewById(R.id.text1);
			listViewMain.addView(logLayoutContent);
		}
    	
    	builder.setPositiveButton(R.string.close_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(30);
                dialog.cancel();
            }
        });
    	AlertDialog dialog = builder.create();
    	dialog.show();

	}
	
	private void buttonsEnDisable(Boolean en) {
		if(en) {

		} else {

		}
	}

	
	
	/**
	 * Redraws the whole main panel for the selected central from stored data. With no centrals it
	 * opens setup unless skipSetup is true, and shows the empty state. Otherwise it sets the
	 * last-update line, the waiting overlays, the twelve arm buttons, the smart-home rows and the
	 * camera buttons, and then spinner and title visibility. refreshData passes true on its normal
	 * path and false when no centrals exist.
	 */
	private void setLayout(boolean skipSetup) {
		
		
		// showSetup finishes this activity, so the rest of this branch only updates views that are
		// about to go away.
		if(GlobalVars.prefs.getInt("alarm_count", 0)==0) {

			if(!skipSetup)
				showSetup();
			
			showLayout("alarm");
			
			// disable everything
			mainSpinner.setSelection(0);
			mainSpinner.setEnabled(false);
			deviceSpinner.setEnabled(false);
			buttonsEnDisable(false);
			
			deviceSpinnerFrame.setVisibility(View.GONE);
			mainSpinnerFrame.setVisibility(View.GONE);
			
			titleMainAlarm.setText(R.string.noDevicesFound);
			titleMainAlarm.setVisibility(View.VISIBLE);
			titleMainDevice.setVisibility(View.GONE);
			
			alarmPlaceholder.setVisibility(View.VISIBLE);
			titleNoDevices.setVisibility(View.VISIBLE);
			
			rowAlarm1.setVisibility(View.GONE);
			rowAlarm2.setVisibility(View.GONE);
			
		} else {

			// lese Code Daten aus
			String currAlarmCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
			
			// The last-update time is the stored epoch milliseconds formatted as day.month.year -
			// hours:minutes in the device's zone; a missing value is read as 0.
			String lastUpdate = getString(R.string.last_update2)+":\n"+getDate(GlobalVars.prefs.getLong("lastDataUpdate"+currAlarmCode, 0), "dd.MM.yyyy - HH:mm")+" " + getString(R.string.o_clock);
			
			String gmtString = GlobalVars.prefs.getString("gmtDiff"+currAlarmCode, "");
			String gmtStringFin = "";
			if(!gmtString.equals("")) {
				// gmtDiff holds an offset in milliseconds as text. A value that is not a whole
				// number, or one too large for the int lookup below, throws NumberFormatException.
				// Example: 3600000 gives 3600 s, offsetHours 1 and offsetMins 0, shown as " (GMT
				// +01:00)".
				long gmtLong = Long.parseLong(gmtString)/1000;
				
				String [] timeZoneIDs = TimeZone.getAvailableIDs(Integer.parseInt(gmtString));
				
				if(timeZoneIDs != null && timeZoneIDs.length > 0 && !timeZoneIDs[0].equals("")){
					TimeZone timeZone = TimeZone.getTimeZone(timeZoneIDs[0]);
				}
				
				int offsetSecs = (int)gmtLong;

				int offsetHours = offsetSecs / 60 / 60;
				
				int offsetMins = (offsetSecs % 3600) / 60;
				
				String hoursText = "";
				
				if(offsetHours >= 0) {
					hoursText = "+"+offsetHours;
					
					if(offsetHours<10)
						hoursText = "+0"+offsetHours;
					
				} else {
					// For a negative offset the minute remainder is negative too, so it is
					// negated. Example: -16200 s gives offsetHours -4 and offsetMins -30, shown as
					// "-04:30".
					hoursText = "-"+(offsetHours*-1);
					offsetMins = offsetMins*-1;

					if((offsetHours*-1)<10)
						hoursText = "-0"+(offsetHours*-1);
				} 
				
				String minsText = offsetMins+"";
				
				// Pads minutes to two digits, so 5 becomes "05" and 30 stays "30".
				if(offsetMins<10)
					minsText = "0"+offsetMins;
				
				gmtStringFin = " (GMT "+hoursText+":"+minsText+")";
			}
			
			LastUpdateText.setText(lastUpdate+gmtStringFin);
			
			// lade-Button wieder mit Text beschreiben
			checkLoadingButtons(currAlarmCode);
			
			// Alarm-Buttons
			String bArm3Txt = GlobalVars.prefs.getString("ssb1_alarm"+currAlarmCode, "");
			String bArm4Txt = GlobalVars.prefs.getString("ssb2_alarm"+currAlarmCode, "");
			String bArm5Txt = GlobalVars.prefs.getString("ssb3_alarm"+currAlarmCode, "");
			String bArm6Txt = GlobalVars.prefs.getString("ssb4_alarm"+currAlarmCode, "");
			String bArm7Txt = GlobalVars.prefs.getString("ssb5_alarm"+currAlarmCode, "");
			String bArm8Txt = GlobalVars.prefs.getString("ssb6_alarm"+currAlarmCode, "");
			String bArm9Txt = GlobalVars.prefs.getString("ssb7_alarm"+currAlarmCode, "");
			String bArm10Txt = GlobalVars.prefs.getString("ssb8_alarm"+currAlarmCode, "");
			String bArm11Txt = GlobalVars.prefs.getString("ssb9_alarm"+currAlarmCode, "");
			String bArm12Txt = GlobalVars.prefs.getString("ssb10_alarm"+currAlarmCode, "");

			// Button 1 shows the fixed full-protection name. Button 2 shows a stored favorite
			// caption and falls back to the localized outside name. Buttons 3 to 12 show the
			// stored zone names ssb1 to ssb10.
			ButtonArm1Text.setText(R.string.ssb_voll);
			ButtonArm2Text.setText(GlobalVars.prefs.getString("favoriteNameCaption"+currAlarmCode+"1", getString(R.string.ssb_aussen)));
			ButtonArm3Text.setText(bArm3Txt);
			ButtonArm4Text.setText(bArm4Txt);
			ButtonArm5Text.setText(bArm5Txt);
			ButtonArm6Text.setText(bArm6Txt);
			ButtonArm7Text.setText(bArm7Txt);
			ButtonArm8Text.setText(bArm8Txt);
			ButtonArm9Text.setText(bArm9Txt);
			ButtonArm10Text.setText(bArm10Txt);
			ButtonArm11Text.setText(bArm11Txt);
			ButtonArm12Text.setText(bArm12Txt);
			
			// A zone without a stored name has its row hidden; a name set later shows the row
			// again on the next redraw.
			if(bArm3Txt.equals(""))
				LayoutArm3.setVisibility(View.GONE);
			else 
				LayoutArm3.setVisibility(View.VISIBLE);
			if(bArm4Txt.equals(""))
				LayoutArm4.setVisibility(View.GONE);
			else 
				LayoutArm4.setVisibility(View.VISIBLE);
			if(bArm5Txt.equals(""))
				LayoutArm5.setVisibility(View.GONE);
			else 
				LayoutArm5.setVisibility(View.VISIBLE);
			if(bArm6Txt.equals(""))
				LayoutArm6.setVisibility(View.GONE);
			else 
				LayoutArm6.setVisibility(View.VISIBLE);
			if(bArm7Txt.equals(""))
				LayoutArm7.setVisibility(View.GONE);
			else 
				LayoutArm7.setVisibility(View.VISIBLE);
			if(bArm8Txt.equals(""))
				LayoutArm8.setVisibility(View.GONE);
			else 
				LayoutArm8.setVisibility(View.VISIBLE);
			if(bArm9Txt.equals(""))
				LayoutArm9.setVisibility(View.GONE);
			else 
				LayoutArm9.setVisibility(View.VISIBLE);
			if(bArm10Txt.equals(""))
				LayoutArm10.setVisibility(View.GONE);
			else 
				LayoutArm10.setVisibility(View.VISIBLE);
			if(bArm11Txt.equals(""))
				LayoutArm11.setVisibility(View.GONE);
			else 
				LayoutArm11.setVisibility(View.VISIBLE);
			if(bArm12Txt.equals(""))
				LayoutArm12.setVisibility(View.GONE);
			else 
				LayoutArm12.setVisibility(View.VISIBLE);
			
			
			titleMainAlarm.setText(R.string.titleMainSwitch);
			
			// A red header with white text marks a central whose smart home reports on; otherwise
			// the plain bar background and dark text are used.
			if(GlobalVars.isSmartHomeOn(currAlarmCode)) {
				
				StatusSmartHomeHeadline.setBackgroundResource(R.drawable.entry_background_red);
				StatusSmartHomeHeadline.setTextColor(Color.parseColor("#ffffff"));
				
			} else {
				
				StatusSmartHomeHeadline.setBackgroundResource(R.drawable.bar_bg);
				StatusSmartHomeHeadline.setTextColor(Color.parseColor("#333333"));
				
			}
			
			// The section's open state is restored from the flag stored per central by the
			// header's click handler.
			if(GlobalVars.prefs.getBoolean("SmartHomeMainOpen"+currAlarmCode, false)) {
				
				// ausklappen
				
				StatusImageSmartHome.setImageResource(R.drawable.hide_button);
				StatusSmartHomeContent.setVisibility(View.VISIBLE);
				
			} else {
				
				// einklappen
				
				StatusSmartHomeContent.setVisibility(View.GONE);
				StatusImageSmartHome.setImageResource(R.drawable.show_button);
				
			}
			
			int currSmartHomeCount = GlobalVars.prefs.getInt("smartHomeCount"+currAlarmCode, 0);

			// All five row lists and the section's child views are cleared together, so their
			// indexes stay aligned with the rows added below.
			if(switchStateViewsOff != null)
				switchStateViewsOff.clear();
			if(switchStateViewsOn != null)
				switchStateViewsOn.clear();

			if(switchButtonsOff != null)
				switchButtonsOff.clear();
			if(switchButtonsOn != null)
				switchButtonsOn.clear();
			
			if(switchStatePos != null)
				switchStatePos.clear();
			
			StatusSmartHomeContent.removeAllViews(); 
			
			LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// SmartHome Dinger
			if(currSmartHomeCount>0) {
				
				long currentTime = System.currentTimeMillis();
				
				// Schleife für alle gespeicherten Tastenfelder
				for (int p = 0; p < currSmartHomeCount; p++) {
					
					
					View switch_item = factory.inflate(R.layout.list_item_switch, null);
					
					final RelativeLayout switchStateOff = (RelativeLayout) switch_item.findViewById(R.id.switchStateOff);
					final RelativeLayout switchStateOn = (RelativeLayout) switch_item.findViewById(R.id.switchStateOn);
					
					TextView listItemTitle = (TextView) switch_item.findViewById(R.id.listItemTitle);
					TextView listItemSubtext = (TextView) switch_item.findViewById(R.id.listItemSubtext);
					ImageView listPicto = (ImageView) switch_item.findViewById(R.id.listPicto);
					
					View switch_topBorder = switch_item.findViewById(R.id.topBorder);
					
					Button switch_button1 = (Button) switch_item.findViewById(R.id.buttonRight1);
					Button switch_button2 = (Button) switch_item.findViewById(R.id.buttonRight2);
					
					switchStateViewsOff.add(switchStateOff);
					switchStateViewsOn.add(switchStateOn);
					
					switchButtonsOff.add(switch_button2);
					switchButtonsOn.add(switch_button1);
					
					// switchStatePos records the stored row number p for each row, in the same
					// order as the view and button lists.
					switchStatePos.add(p);
					
					String switch_nametext = GlobalVars.prefs.getString("smartHome"+p+"Caption"+currAlarmCode, "");
					String switch_address = GlobalVars.prefs.getString("smartHome"+p+"Address"+currAlarmCode, "");
					final int switch_mid = GlobalVars.prefs.getInt("smartHome"+p+"MID"+currAlarmCode, 0);
					int lastSwitchRight = GlobalVars.prefs.getInt("smartHome"+p+"LastSwitchRight"+currAlarmCode, 0);
					int switchTimerRight = GlobalVars.prefs.getInt("smartHome"+p+"LastSwitchTimerRight"+currAlarmCode, 0);
					long lastSwitchTime = GlobalVars.prefs.getLong("smartHome"+p+"LastSwitchTimeRight"+currAlarmCode, 0);
					
					// A row shows the on button when the stored state is 0 or its timer has run
					// out, and the off button otherwise. Example: with a 30 s timer switched 45 s
					// ago, 45000 > 30000, so the switch counts as off again; at 20 s it still
					// counts as on. A timer of 0 means the switch stays on until it is switched
					// off.
					if(lastSwitchRight == 0) {
						
						switch_button1.setEnabled(true);
						switch_button2.setEnabled(false);
						
						switch_button1.setVisibility(View.VISIBLE);
						switch_button2.setVisibility(View.GONE);
						
					} else {
						
						if(switchTimerRight > 0) {
							
							// The timer is stored in seconds and widened to long milliseconds
							// before the comparison.
							long switchTimerRightMS = switchTimerRight * 1000L;
							
							if((currentTime-lastSwitchTime)>switchTimerRightMS) {
								
								switch_button1.setEnabled(true);
								switch_button2.setEnabled(false);
								
								switch_button1.setVisibility(View.VISIBLE);
								switch_button2.setVisibility(View.GONE);
								
							} else {
								
								switch_button1.setEnabled(false);
								switch_button2.setEnabled(true);
								
								switch_button1.setVisibility(View.GONE);
								switch_button2.setVisibility(View.VISIBLE);
								
							}
							
						} else {
							
							switch_button1.setEnabled(false);
							switch_button2.setEnabled(true);
							
							switch_button1.setVisibility(View.GONE);
							switch_button2.setVisibility(View.VISIBLE);
							
						}
						
					}
					
					// The first row has no top border, so the list does not start with a divider.
					if(p==0)
						switch_topBorder.setVisibility(View.GONE);

					String typeText = getString(R.string.smart_home_switch);
					String midText = switch_mid+"";
					
					// The module id is shown with two digits, so 7 becomes "07"; ids of 10 or more
					// are used as they are.
					if(switch_mid<10)
						midText = "0"+switch_mid;
					
					listPicto.setImageResource(R.drawable.picto_smart_home);
					
					listItemTitle.setText(switch_nametext+" ("+midText+")");
					listItemSubtext.setText(typeText);
					
					switch_button1.setOnClickListener(new View.OnClickListener() {
						 
						public void onClick(View v) {

							vib.vibrate(30); 
							
							askAction("switch_on", switch_mid);
							
						}
					});
					switch_button2.setOnClickListener(new View.OnClickListener() {
						 
						public void onClick(View v) {

							vib.vibrate(30); 
							
							askAction("switch_off", switch_mid);
							
						}
					});
					
					// The state indicator applies the same rule as the buttons above, so a switch
					// whose timer has run out shows as off even while its stored state is still
					// on.
					int currSwitchState = GlobalVars.prefs.getInt("smartHome"+p+"LastSwitchRight"+currAlarmCode, 0);
					int currSwitchTimer = GlobalVars.prefs.getInt("smartHome"+p+"LastSwitchTimerRight"+currAlarmCode, 0);
					long currSwitchTime = GlobalVars.prefs.getLong("smartHome"+p+"LastSwitchTimeRight"+currAlarmCode, 0);
					
					if(currSwitchState == 0) {
						
						switchStateOn.setVisibility(View.GONE);
						switchStateOff.setVisibility(View.VISIBLE);
						
					} else {
						
						if(currSwitchTimer > 0) {
							
							long switch_timer_ms = currSwitchTimer * 1000L;
							
							if((currentTime-currSwitchTime)>switch_timer_ms) {
								
								switchStateOn.setVisibility(View.GONE);
								switchStateOff.setVisibility(View.VISIBLE);
								
							} else {
								
								switchStateOff.setVisibility(View.GONE);
								switchStateOn.setVisibility(View.VISIBLE);
								
							}
							
						} else {
							
							switchStateOff.setVisibility(View.GONE);
							switchStateOn.setVisibility(View.VISIBLE);
							
						}
						
					}
					
					// Each row's click handlers use its own module id, which is captured when the
					// row is built.
					StatusSmartHomeContent.addView(switch_item);
					
				}
				
				
			} else {
				// With no stored switches, a single empty-state row is added instead.
				View switch_empty = factory.inflate(R.layout.list_item_switch_empty, null);
				StatusSmartHomeContent.addView(switch_empty);
			}
			

			// These four lists are indexed 0 to 9 in parallel, so camerasCount must not exceed
			// ten, the size of the lists.
			ArrayList<LinearLayout> layoutCameras = new ArrayList<LinearLayout>();
			ArrayList<TextView> buttonCameraTexts = new ArrayList<TextView>();
			ArrayList<String> cameraCaptions = new ArrayList<String>();
			ArrayList<Integer> cameraNo = new ArrayList<Integer>();
			
			layoutCameras.add(LayoutBTSCamera1);
			layoutCameras.add(LayoutBTSCamera2);
			layoutCameras.add(LayoutBTSCamera3);
			layoutCameras.add(LayoutBTSCamera4);
			layoutCameras.add(LayoutBTSCamera5);
			layoutCameras.add(LayoutBTSCamera6);
			layoutCameras.add(LayoutBTSCamera7);
			layoutCameras.add(LayoutBTSCamera8);
			layoutCameras.add(LayoutBTSCamera9);
			layoutCameras.add(LayoutBTSCamera10);
			
			buttonCameraTexts.add(ButtonBTSCamera1Text);
			buttonCameraTexts.add(ButtonBTSCamera2Text);
			buttonCameraTexts.add(ButtonBTSCamera3Text);
			buttonCameraTexts.add(ButtonBTSCamera4Text);
			buttonCameraTexts.add(ButtonBTSCamera5Text);
			buttonCameraTexts.add(ButtonBTSCamera6Text);
			buttonCameraTexts.add(ButtonBTSCamera7Text);
			buttonCameraTexts.add(ButtonBTSCamera8Text);
			buttonCameraTexts.add(ButtonBTSCamera9Text);
			buttonCameraTexts.add(ButtonBTSCamera10Text);
			
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"0", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"1", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"2", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"3", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"4", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"5", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"6", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"7", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"8", "BTS Camera"));
			cameraCaptions.add(GlobalVars.prefs.getString("cameraCaption"+currAlarmCode+"9", "BTS Camera"));
			
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"0", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"1", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"2", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"3", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"4", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"5", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"6", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"7", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"8", 0));
			cameraNo.add(GlobalVars.prefs.getInt("cameraNo"+currAlarmCode+"9", 0));
			
			int currCameraCount = GlobalVars.prefs.getInt("camerasCount"+currAlarmCode, 0);
			int h;
			
			for(h=0;h<currCameraCount;h++) {
				
				LinearLayout currLayoutCam = layoutCameras.get(h);
				TextView currTextCam = buttonCameraTexts.get(h);
				String currTextCamCaption = cameraCaptions.get(h);
				// The stored camera number is shown minus 120 and padded to two digits: a stored
				// 125 appears as "05", and 131 as "11".
				int currCameraNo = cameraNo.get(h)-120;
				String currCameraNoText = currCameraNo+"";
				
				if(currCameraNo<10)
					currCameraNoText = "0"+currCameraNo;
				
				currTextCam.setText(getString(R.string.take_picture_text)+"\n"+currTextCamCaption+" ("+currCameraNoText+")");
				currLayoutCam.setVisibility(View.VISIBLE);
				
			}
			
			// h carries on from where the first loop stopped, so every slot from camerasCount to 9
			// is hidden; with camerasCount 3, slots 3 to 9 are hidden.
			for(;h<10;h++) {

				LinearLayout currLayoutCam = layoutCameras.get(h);
				currLayoutCam.setVisibility(View.GONE);
				
			}
			
			titleNoDevices.setVisibility(View.GONE);
			rowAlarm1.setVisibility(View.VISIBLE);
			rowAlarm2.setVisibility(View.VISIBLE);
				
			// last_view selects among the branches below, with 0 meaning nothing is stored; each
			// showLayout call writes 0 again.
			int lastViewActivity = GlobalVars.prefs.getInt("last_view", 0);
			
		 	if(lastViewActivity == 0) {
		 		
		 		// es wurde noch keine Ansicht gespeichert, es wird jetzt die erste übernommen
		 		
		 		if(GlobalVars.prefs.getInt("alarm_count", 0)==0) {
		 			
		 			if(GlobalVars.prefs.getInt("device_count", 0)==0) {
		 				
		 				showLayout("alarm");
		 				mainSpinner.setSelection(0);
		 				mainSpinnerFrame.setVisibility(View.GONE);
		 				
		 				titleMainAlarm.setVisibility(View.VISIBLE);
		 				titleMainDevice.setVisibility(View.GONE);
		 				
		 			} else {
		 				
		 				showLayout("device");
		 				mainSpinner.setSelection(1);
		 				mainSpinnerFrame.setVisibility(View.GONE);

		 				titleMainAlarm.setVisibility(View.GONE);
		 				titleMainDevice.setVisibility(View.VISIBLE);
		 				
		 			}
		 			
		 			mainSpinner.setEnabled(false);
		 			deviceSpinner.setEnabled(false);
		 			
		 			buttonsEnDisable(false);
					
					deviceSpinnerFrame.setVisibility(View.GONE);
					
					alarmPlaceholder.setVisibility(View.VISIBLE);
		 			
		 		} else {
		 			
		 			// With centrals configured, the alarm view is shown and the main spinner
		 			// appears only when devices are stored as well.
		 			showLayout("alarm");
			 		mainSpinner.setSelection(0);
			 		buttonsEnDisable(true);
			 		
		 			if(GlobalVars.prefs.getInt("device_count", 0)==0) {
		 				mainSpinner.setEnabled(false);
		 				mainSpinnerFrame.setVisibility(View.GONE);
		 				
		 				titleMainAlarm.setVisibility(View.GONE);
		 				titleMainDevice.setVisibility(View.GONE);
		 				
		 			} else {
		 				mainSpinner.setEnabled(true);
		 				mainSpinnerFrame.setVisibility(View.VISIBLE);
		 				
		 				titleMainAlarm.setVisibility(View.GONE);
		 				titleMainDevice.setVisibility(View.GONE);
		 				
		 			}
		 			
		 			// The device spinner and its frame are shown for one or more centrals here,
		 			// while the saved-view branches below require more than one.
		 			if(GlobalVars.prefs.getInt("alarm_count", 0)>0) {
		 				
		 				deviceSpinner.setEnabled(true);
		 				deviceSpinnerFrame.setVisibility(View.VISIBLE);
		 				
		 				alarmPlaceholder.setVisibility(View.GONE);
		 				
		 			} else {
		 				deviceSpinner.setEnabled(false);
		 				deviceSpinnerFrame.setVisibility(View.GONE);
		 				
		 				alarmPlaceholder.setVisibility(View.VISIBLE);
		 				
		 			}
		 				
		 		}
		 		
		 	} else {
		 		
		 		// es wurde schon eine Ansicht gespeichert, jetzt wird die letzte angezeigt
		 		
		 		if(lastViewActivity == 1) {
		 			
		 			// Alarm-Ansicht war zuletzt aktiv
		 			
		 			if(GlobalVars.prefs.getInt("device_count", 0) == 0) {
		 				
		 				// Branch for a saved alarm view with no devices: the main spinner stays
		 				// hidden, and the device spinner is shown only for two or more centrals.
		 				showLayout("alarm");
	 	 				mainSpinner.setSelection(0);
	 	 				mainSpinner.setEnabled(false);
	 	 				
	 	 				mainSpinnerFrame.setVisibility(View.GONE);
	 	 				
	 	 				titleMainAlarm.setVisibility(View.GONE);
	 	 				titleMainDevice.setVisibility(View.GONE);
	 	 				
			 			if(GlobalVars.prefs.getInt("alarm_count", 0)>0) {
				 			
			 				buttonsEnDisable(true);
			 				
				 			if(GlobalVars.prefs.getInt("alarm_count", 0)>1) {
				 				
				 				deviceSpinner.setEnabled(true);
				 				
				 				deviceSpinnerFrame.setVisibility(View.VISIBLE);
				 				
				 				alarmPlaceholder.setVisibility(View.GONE);
				 				
				 			} else {
				 				
				 				deviceSpinner.setEnabled(false);
				 				
				 				deviceSpinnerFrame.setVisibility(View.GONE);
				 				
				 				alarmPlaceholder.setVisibility(View.VISIBLE);
				 				
				 			}
				 			
			 			} else {
			 				
			 				deviceSpinner.setEnabled(false);
			 				buttonsEnDisable(false);
				 				
				 			deviceSpinnerFrame.setVisibility(View.GONE);
				 				
				 			alarmPlaceholder.setVisibility(View.VISIBLE);
				 				
			 			}
		 				
		 			} else {
		 				
		 				// Branch for a saved view with devices: the main spinner is enabled when
		 				// centrals exist, and the device spinner again needs two or more.
		 				showLayout("device");
	 	 				mainSpinner.setSelection(1);

			 			if(GlobalVars.prefs.getInt("alarm_count", 0)==0) {
			 				
			 				mainSpinner.setEnabled(false);
			 				deviceSpinner.setEnabled(false);
			 				
			 				buttonsEnDisable(false);
				 				
			 				mainSpinnerFrame.setVisibility(View.GONE);
				 				
				 			titleMainAlarm.setVisibility(View.GONE);
				 			titleMainDevice.setVisibility(View.VISIBLE);

			 				
			 				deviceSpinnerFrame.setVisibility(View.GONE);
			 				
			 				alarmPlaceholder.setVisibility(View.VISIBLE);
			 				
			 			} else {
			 				
			 				mainSpinner.setEnabled(true);
		 					buttonsEnDisable(true);
			 					
			 				mainSpinnerFrame.setVisibility(View.VISIBLE);
		 					
			 				titleMainAlarm.setVisibility(View.GONE);
			 				titleMainDevice.setVisibility(View.GONE);

					 			
				 			if(GlobalVars.prefs.getInt("alarm_count", 0)>1) {
					 				
				 				deviceSpinner.setEnabled(true);
				 				
				 				deviceSpinnerFrame.setVisibility(View.VISIBLE);
				 				
				 				alarmPlaceholder.setVisibility(View.GONE);
				 				
				 			} else {
				 				
				 				deviceSpinner.setEnabled(false);
				 				
				 				deviceSpinnerFrame.setVisibility(View.GONE);
				 				
				 				alarmPlaceholder.setVisibility(View.VISIBLE);
				 				
				 			}
			 				
			 			}
			 				
		 			}
		 			
		 		}
		 		
		 	}

		}
		
	}

    /**
     * The activity is finished before SetupActivity starts, so back from setup does not return to
     * this screen.
     */
    private void showSetup() {
        finish();
        Intent smsIntent = new Intent(this, SetupActivity.class);
        startActivity(smsIntent);
        overridePendingTransition(R.anim.animation_show, R.anim.animation_hide);
    }

    /**
     * Whatever view name is passed, it makes the alarm layout and device spinner visible and
     * records 0 as the last view, both in GlobalVars and in the last_view preference.
     */
    private void showLayout(String show) {
        layoutAlarm.setVisibility(View.VISIBLE);
        GlobalVars.LAST_VIEW = 0;
        deviceSpinner.setVisibility(View.VISIBLE);
        GlobalVars.prefs.edit().putInt("last_view", GlobalVars.LAST_VIEW).commit();
    }

    /**
     * Callback for mainSpinner: position 0 and 1 both end in showLayout, and other positions do
     * nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
	    switch (pos) {
        case 0:
            showLayout("alarm");
		    break;
        case 1:
            showLayout("device");
		    break;
	    default:
	    }
    }

    /**
     * Static, so it can run without an instance, but it needs the static context set in onCreate.
     * Both PendingIntents use request code 0 and no flags, so repeated sends reuse the same
     * pending broadcasts.
     */
    public static void sendSMS(String phoneNumber, String message)
    {
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, pi, deliveredPI);
    }

    /**
     * Maps an action to a progress message, and any unknown action shows the adding-device text.
     */
    public void showProgress(String action) {
        String progressMsg;
        if (action.equals("sending")) {
            progressMsg = getResources().getString(R.string.sendingText);
        }
        else if (action.equals("addingAlarm")) {
            progressMsg = getResources().getString(R.string.addingAlarmText);
        }
        else if (action.equals("refreshingData")) {
            progressMsg = getResources().getString(R.string.refreshingDataText);
        }
        else {
            progressMsg = getResources().getString(R.string.addingDeviceText);
        }
        // Any earlier progress dialog is dismissed before the new one is created, so only one is
        // ever shown.
        hideProgress();
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage(progressMsg);
        progressDialog.show();
    }

    public void hideProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
    }

    /**
     * Acts only when func is "sending". The section name comes from sectype and index 1 to 3, and
     * is empty for any other index. The text is logged, a progress dialog is shown and dismissed
     * after 2000 ms, and the same text appears as a toast at 2500 ms.
     */
    private void makeProgress(String func, String action, String sectype, int index) {
        String txt;
        String section;
        String txtRest1 = "";
        if (sectype.equals("alarm")) {
            if (index == 1) {
                section = getResources().getString(R.string.alarm_system1);
            }
            else if (index == 2) {
                section = getResources().getString(R.string.alarm_system2);
            }
            else if (index == 3) {
                section = getResources().getString(R.string.alarm_system3);
            }
            else {
                section = "";
            }
        }
        else {
            if (index == 1) {
                section = getResources().getString(R.string.device1);
            }
            else if (index == 2) {
                section = getResources().getString(R.string.device2);
            }
            else if (index == 3) {
                section = getResources().getString(R.string.device3);
            }
            else {
                section = "";
            }
        }

        if (func.equals("sending")) {
            if (action.equals("arming")) {
                txtRest1 = getResources().getString(R.string.arming_text);
            }
            else if (action.equals("disarming")) {
                txtRest1 = getResources().getString(R.string.disarming_text);
            }
            else if (action.equals("partly_arming")) {
                txtRest1 = getResources().getString(R.string.partly_arming_text);
            }
            else if (action.equals("alert_off")) {
                txtRest1 = getResources().getString(R.string.alert_off_text);
            }
            else if (action.equals("status")) {
                txtRest1 = getResources().getString(R.string.status_text);
            }
            else if (action.equals("device1") || action.equals("device2") || action.equals("device3")) {
                txtRest1 = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOn);
            }
            else if (action.equals("device1_off") || action.equals("device2_off") || action.equals("device3_off")) {
                txtRest1 = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOff);
            }
            // The text reads as: SMS command, the quoted action name, then the section name placed
            // between the two sent-info phrases. An unknown action leaves the quotes empty.
            txt = getResources().getString(R.string.smsCommand) + " \""+ txtRest1 + "\" " + getResources().getString(R.string.sentInfoPart1) + " " + section + " " + getResources().getString(R.string.sentInfoPart2);
            GlobalVars.setLogEntry(context, txt);
            showProgress("sending");

            // The hide and toast tasks are kept in fields, so onStop can cancel them if the
            // activity stops first.
            hideHandler = new Handler();
            hideRunnable = new Runnable() {
                public void run() {
                    hideProgress();
                }
            };
            hideHandler.postDelayed(hideRunnable, 2000);
            toastHandler = new Handler();
            toastRunnable = new Runnable() {
                public void run() {
                    Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
                }
            };
            toastHandler.postDelayed(toastRunnable, 2500);

        }
    }

    /**
     * Consumes a pending status message stored under statusDialog. The three keys are cleared
     * before the dialog is scheduled, so each message is shown once. The delay is 3500 ms while
     * the start image is still visible and 500 ms otherwise.
     */
    private void checkStatus() {
        if (GlobalVars.prefs.getBoolean("statusDialog", false) == true) {

            final String statusTitle = GlobalVars.prefs.getString("statusDialogTitle", "");
            final String statusText = GlobalVars.prefs.getString("statusDialogText", "");
            GlobalVars.prefs.edit().putBoolean("statusDialog", false).commit();
            GlobalVars.prefs.edit().putString("statusDialogTitle", "").commit();
            GlobalVars.prefs.edit().putString("statusDialogText", "").commit();
            // Wait longer while the start image is still visible
            int timeout;
            if (startImage.getVisibility() == View.VISIBLE) {
                timeout = 3500;
            }
            else {
                timeout = 500;
            }
            statusHandler = new Handler();
            statusRunnable = new Runnable() {
                public void run() {
                    showStatusDialog(statusTitle, statusText);
                }
            };
            statusHandler.postDelayed(statusRunnable, timeout);
        }
    }

    /**
     * Shows a plain cancelable dialog with an OK button; unlike showInfo, it does not check for a
     * dialog already on screen.
     */
    public void showStatusDialog(String title, String message)
    {
        AlertDialog.Builder statusDialogBuilder = new AlertDialog.Builder(this);
        statusDialogBuilder.setMessage(message)
                .setTitle(title);


        statusDialogBuilder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                vib.vibrate(30);
                dialog.cancel();
            }
        });

        final AlertDialog statusDialog = statusDialogBuilder.create();
        statusDialog.setCancelable(true);
        statusDialog.show();
    }

    /**
     * Not cancelable, so the OK button is the only way to close it.
     */
    public void showNoSIMDialog()
    {
        AlertDialog.Builder noSIMDialogBuilder = new AlertDialog.Builder(this);
        noSIMDialogBuilder.setMessage(R.string.noSIMInfo)
                .setTitle(R.string.noSIMTitle);


        noSIMDialogBuilder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                vib.vibrate(30);
                dialog.cancel();
            }
        });

        final AlertDialog noSIMDialog = noSIMDialogBuilder.create();
        noSIMDialog.setCancelable(false);
        noSIMDialog.show();
    }

    /**
     * Shows at most one info dialog at a time. A call while one is showing is dropped, not queued.
     * The title height is 60 scaled by densMultiplier, for example 120 px at xhigh density where
     * the multiplier is 2.
     */
    public void showInfo(String title, String message)
    {
        if (infoDialog == null || infoDialog.isShowing() == false) {
            int heightPix = (int)(60 * densMultiplier);
            AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(this);

            TextView infoTitle = new TextView(this);
            infoTitle.setText(title);
            infoTitle.setGravity(Gravity.CENTER);
            infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            infoTitle.setHeight(heightPix);
            infoTitle.setTextColor(Color.parseColor("#23b0e4"));

            infoDialogBuilder.setMessage(message + "\n");

            infoDialogBuilder.setCustomTitle(infoTitle);

            infoDialogBuilder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    vib.vibrate(30);
                    // The OK button cancels through the field, which at that moment refers to this
                    // same dialog because a second one cannot be created while it is showing.
                    infoDialog.cancel();
                }
            });

            infoDialog = infoDialogBuilder.create();
            infoDialog.setCancelable(true);
            infoDialog.show();
        }
    }

	/**
	 * Delegates to AppStatus and returns its answer unchanged.
	 */
	public boolean checkOnline() {
		if (AppStatus.getInstance(this).isOnline(this)) {
		    return true;
		}
        else {
            return false;
        }
	}

	/**
	 * Formats epoch milliseconds with the given pattern in the default locale and the default time
	 * zone. A value of 0, the default when nothing is stored, formats as the start of the epoch,
	 * not as an empty string.
	 */
	public String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
         Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

	/**
	 * Only when online: it stores the command fields, builds a message id and starts
	 * writeTaskCommand; offline, it shows the offline error and changes nothing.
	 */
	private void sendOnlineCommand(int commandType, String commandObject) {
		// Check if online, and if so write command to the
	    // server
	    if (checkOnline() == true) {
	        long ts = System.currentTimeMillis();
	        // Save command in a variable to be able to check
            // if the server registered it
            CommandType = commandType;
            CommandObject = commandObject;
            // The message id is "co", then the current time in milliseconds, then the command
            // type; for example, a time of 12345 and type 2 give "co123452".
            CommandMsg = "co" + ts + CommandType;
	        new writeTaskCommand().execute();
	    }
	    else {
            showInfo(getString(R.string.error_title), getString(R.string.error_offline));

	    }
    }

    /**
     * A swipe requests a data fetch for the selected central through the false-then-true
     * FetchCentralData flip, then dims the layout. The animation ends after 1 s when offline and
     * after 10 s when online, unless a finished sync calls stopRefresh sooner.
     */
    @Override
    public void onRefresh() {
        // SwipeRefreshLayout, trigger a central sync
		String centralCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		GlobalVars.prefs.edit().putString("FetchCentralCode", centralCode).commit();
		GlobalVars.prefs.edit().putBoolean("FetchCentralData", false).commit();
		GlobalVars.prefs.edit().putBoolean("FetchCentralData", true).commit();
		refreshAniVisible = true;
		layoutMain.setAlpha((float)0.7);
		int swipeTimeOut;
		// Offline, no data can arrive, so the animation is cut to one second.
		if (checkOnline() == false)
        {
        	swipeTimeOut = 1000;
        }
        else
        {
        	swipeTimeOut = 10000;
        }
        swipeHandler = new Handler();
        swipeRunnable = new Runnable() {
			public void run() {
			    refreshAniVisible = false;
			    swipeLayout.setRefreshing(false);
			    layoutMain.setAlpha((float)1.0);
			}
		};
		swipeHandler.postDelayed(swipeRunnable, swipeTimeOut);
    }

    /**
     * Cancels the pending swipe timeout, if any, and ends the animation at once; it is called when
     * a sync for the selected central finishes and from onStop.
     */
    private void stopRefresh() {
        if (swipeHandler != null) {
        	swipeHandler.removeCallbacks(swipeRunnable);
        	swipeHandler = null;
        }
        refreshAniVisible = false;
        swipeLayout.setRefreshing(false);
        layoutMain.setAlpha((float)1.0);
    }

    /**
     * Starts one polling round: after 15 s the counter goes up, a confirmation query is sent, and
     * checkCommandConfirmRepeat decides a second later whether to start another round. Starting
     * from 0, queries run at counts 1 to 10, about 16 s apart; at count 10 the repeat check stops
     * the loop. ListCommands sets the counter to 100 when the server reports the command done.
     */
    private void checkCommandConfirm() {
        confirmHandler = new Handler();
        confirmRunnable = new Runnable() {
            public void run() {
                // Ask the server after 15 seconds whether the command was executed
                confirmCount++;
                checkCommandConfirmed();
                checkCommandConfirmRepeat();
            }
        };
        confirmHandler.postDelayed(confirmRunnable, 15000);

    }

    /**
     * Schedules the next round only while the counter is between 0 and 9. A count of 10 or more,
     * including the 100 set on confirmation, ends polling, and -1 means nothing is awaited.
     */
    private void checkCommandConfirmRepeat() {
        confirmRepeatHandler = new Handler();
        confirmRepeatRunnable = new Runnable() {
            public void run() {
                // Schedule another check, up to a maximum of 10 tries
                if (confirmCount >= 0) {
                    if (confirmCount < 10) {
                        checkCommandConfirm();
                    }
                }
            }
        };
        confirmRepeatHandler.postDelayed(confirmRepeatRunnable, 1000);

    }

	/**
	 * Sends one confirmation query for CommandMsg when online; offline, the round passes without a
	 * query, but it still counts toward the ten.
	 */
	public void checkCommandConfirmed() {
        if (checkOnline() == true) {
            // A query still running from the previous round is cancelled first, so only one
            // confirmation task is in flight.
            if (readCommandConfirmTask != null) {
                readCommandConfirmTask.cancel(true);
                readCommandConfirmTask = null;
            }
            readCommandConfirmTask = new JsonReadCommandConfirmTask();

        	readCommandConfirmTask.execute("https://"+AlarmtabServerAddress+"/i/getcommands2.php?msgid="+CommandMsg);
        }

    }

    /**
     * Parses the last poll reply, looks for the row whose msgid equals CommandMsg, ignoring case,
     * and acts only when that row has done = 1. It then stops polling, posts a notification, marks
     * the data outdated, and asks for a sync 5 s later. A reply without the array, or one that
     * fails to parse, is only logged.
     */
    public void ListCommands() {

    	if (jsonResultCommand != null) {
    		try {
        			JSONObject jsonResponse = new JSONObject(jsonResultCommand);
        			// optJSONArray returns null when the key is missing or not an array, which
        			// leads to the Error2 log below instead of an exception.
        			JSONArray jsonMainArrayAlarmtab = jsonResponse.optJSONArray("alarmtabcommands");
                    String theId = "";
                    if (jsonMainArrayAlarmtab != null) {
    	                    for (int i = 0; i < jsonMainArrayAlarmtab.length(); i++) {
    	                            JSONObject jsonChildNode = jsonMainArrayAlarmtab.getJSONObject(i);
    	                            jsonChildNode.optInt("row");
    	                            theId = jsonChildNode.optString("msgid");
    	                            jsonChildNode.optString("time");
    	                            jsonChildNode.optString("target");
    	                            jsonChildNode.optString("command");
    	                            jsonChildNode.optString("object");
    	                            int isDone = jsonChildNode.optInt("done");
                                    if (theId.toLowerCase().equals(CommandMsg.toLowerCase())) {
    	                                Log.e("Command", "found");
    	                                if (isDone == 1) {
                                            // This should stop the confirm delay
                                            confirmCount = 100;
    	                                    setNotify("info", getString(R.string.command_received_text));
    	                                    // Mark the data as outdated and trigger a new sync in 5 seconds
                                            String currCentralCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
                                            // The same trick as in onResume: the last refresh is
                                            // moved back by the interval plus one second, so the
                                            // delayed checkSync below is certain to fetch.
                                            int onlineSyncInterval = (GlobalVars.prefs.getInt("onlineSyncInterval" + currCentralCode, GlobalVars.DEFAULT_SYNC_INTERVAL) * 1000);
                                            Long lastRefresh = (GlobalVars.prefs.getLong("lastDataRefresh" + currCentralCode, 0));
                                            GlobalVars.prefs.edit().putLong("lastDataRefresh" + currCentralCode, (lastRefresh-(onlineSyncInterval+1000))).commit();
                                            confirmHandler2 = new Handler();
                                            confirmRunnable2 = new Runnable() {
                                                public void run() {
                                                    checkSync(false);
                                                }
                                            };
                                            // The sync is delayed five seconds after the server
                                            // reports the command done.
                                            confirmHandler2.postDelayed(confirmRunnable2, 5000);
    	                                }
                                    }
                                    else {
                                        Log.e("Command", "not found Error3");
    	                            }
       	                    }
                    }
                    else {
                        Log.e("Command", "not found Error2");
                    }

            } catch (JSONException e) {
            	Log.e("Command", "not found Error");
                    e.printStackTrace();
            }
    	}
    }

    /**
     * Maps the density bucket to a scale factor: low and medium 1, tv and high 1.5, xhigh 2,
     * xxhigh 3.
     */
    private void getResolution() {
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	density = getResources().getDisplayMetrics().densityDpi;
    	
    	switch (getResources().getDisplayMetrics().densityDpi) {
	    	case DisplayMetrics.DENSITY_LOW:
	    		densMultiplier = 1;
	        break;
	    	case DisplayMetrics.DENSITY_MEDIUM:
	    		densMultiplier = 1;
	        break;
	    	case DisplayMetrics.DENSITY_TV:
	    		densMultiplier = (float) 1.5;
	        break;
	    	case DisplayMetrics.DENSITY_HIGH:
	    		densMultiplier = (float) 1.5;
	        break;
	    	case DisplayMetrics.DENSITY_XHIGH:
	    		densMultiplier = 2;
	        break;
	    	case DisplayMetrics.DENSITY_XXHIGH:
	    		densMultiplier = 3;
	        break;
	    	// Any other bucket, including values between or above the named ones, uses 2.
	    	default:
                densMultiplier = 2;
    	}
    }

    /**
     * Rebuilds the device spinner from the stored count. A count of 0 shows one placeholder entry.
     * A count above 3 falls to the default case and leaves the list empty with the spinner
     * enabled.
     */
    private void refreshSpinner() {
        // Refresh the spinner with data for the alarm panels available
        arrayDevices.clear();

        // Disable the spinner only when exactly one alarm panel is present
        boolean enableSpinner = false;
        // Each central contributes its stored caption, so an empty caption shows as a blank entry.
        switch (GlobalVars.prefs.getInt("alarm_count", 0))
        {
            case 0:
                arrayDevices.add(getResources().getString(R.string.noDevicesFound));
                enableSpinner = true;
                break;
            case 1:
                arrayDevices.add(GlobalVars.prefs.getString("device_caption_alarm1",""));
                break;
            case 2:
                arrayDevices.add(GlobalVars.prefs.getString("device_caption_alarm1",""));
                arrayDevices.add(GlobalVars.prefs.getString("device_caption_alarm2",""));
                enableSpinner = true;
                break;
            case 3:
                arrayDevices.add(GlobalVars.prefs.getString("device_caption_alarm1",""));
                arrayDevices.add(GlobalVars.prefs.getString("device_caption_alarm2",""));
                arrayDevices.add(GlobalVars.prefs.getString("device_caption_alarm3",""));
                enableSpinner = true;
                break;
            default:
                enableSpinner = true;
                break;
        }

        // Check if selected index exceeds amount of devices added - then set to last device
        int spinnerIndex;
        // The stored central number is 1-based and is clamped to the last existing entry. Example:
        // currCentral 3 with alarm_count 2 gives index 2, which is not below 2, so index 1 is
        // used; with alarm_count 0 the index becomes 0.
        spinnerIndex = GlobalVars.prefs.getInt("currCentral", 1) - 1;
        if (spinnerIndex >= GlobalVars.prefs.getInt("alarm_count", 0)) {
            spinnerIndex = GlobalVars.prefs.getInt("alarm_count", 0) - 1;
            if (spinnerIndex < 0) {
                spinnerIndex = 0;
            }
        }

        deviceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_small_item, arrayDevices);
        deviceAdapter.setDropDownViewResource(R.layout.spinner_small_dropdown_item);
        // Setting the adapter and selection makes the spinner report a selection once it lays out.
        // That runs the listener below and schedules a refreshData, which the two-second guard in
        // refreshData skips when it comes right after a refresh.
        deviceSpinner.setAdapter(deviceAdapter);
        deviceSpinner.setSelection(spinnerIndex);
        deviceSpinner.setEnabled(enableSpinner);

        // Looked up here rather than in onCreate; onCreate relies on this call happening before it
        // touches either frame.
        mainSpinnerFrame = findViewById(R.id.mainSpinnerFrame);
        deviceSpinnerFrame = findViewById(R.id.deviceSpinnerFrame);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
              int position, long id) {
                // Positions 0 to 2 select centrals 1 to 3 with their phone codes, and each then
                // redraws 50 ms later.
                switch (position)
                {
                    case 0:
                        // Switching to alarm 1
                        GlobalVars.prefs.edit().putInt("currCentral", 1).commit();
                        GlobalVars.prefs.edit().putString("currCode", GlobalVars.PHONE_ALARM1).commit();
                        new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    refreshData();
                                }
                            },
                            50);
                        break;
                    case 1:
                        // Switching to alarm 2
                        GlobalVars.prefs.edit().putInt("currCentral", 2).commit();
                        GlobalVars.prefs.edit().putString("currCode", GlobalVars.PHONE_ALARM2).commit();
                        new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    refreshData();
                                }
                            },
                            50);
                        break;
                    case 2:
                        // Switching to alarm 3
                        GlobalVars.prefs.edit().putInt("currCentral", 3).commit();
                        GlobalVars.prefs.edit().putString("currCode", GlobalVars.PHONE_ALARM3).commit();
                        new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    refreshData();
                                }
                            },
                            50);
                        break;
                    // Any other position stores its 1-based number but the code of central 1;
                    // onStart later resets such a number when it exceeds ALARM_COUNT.
                    default:
                        // Any other position uses the code of alarm 1
                        GlobalVars.prefs.edit().putInt("currCentral", position + 1).commit();
                        GlobalVars.prefs.edit().putString("currCode", GlobalVars.PHONE_ALARM1).commit();
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        refreshData();
                                    }
                                },
                                50);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
          });
    }

    /**
     * With centrals configured, it redraws at most once every two seconds. With sync enabled it
     * fills the last-update line, calls setLayout(true), and then sets the armed or disarmed
     * banner and rows; with sync off it shows the no-sync text. With no centrals it calls
     * setLayout(false), which opens setup.
     */
    private void refreshData()
    {
    	if(GlobalVars.prefs.getInt("alarm_count", 0) > 0)
    	{
			long curr = System.currentTimeMillis();
		
			// Throttle: a call within 2000 ms of the last redraw is skipped entirely. For example,
			// a call 1500 ms after the previous one does nothing, and the timestamp is not
			// updated.
			if((curr - GlobalVars.prefs.getLong("LastUIRefresh", (long)0)) > 2000)
			{
				GlobalVars.prefs.edit().putLong("LastUIRefresh" , curr).commit();

				String code = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);

				refreshSpinner();

          		// The swipe layout's background takes the theme color of the selected central.
          		swipeLayout.setBackgroundColor(GeneralFunctions.getThemeColor(getApplicationContext(),code));

				if(GlobalVars.prefs.getBoolean("stateSync" + code, false) == true)
				{
                       		noSyncText.setVisibility(View.GONE);
                       		layoutAlarm.setVisibility(View.VISIBLE);

					String date = getDate(GlobalVars.prefs.getLong("lastDataUpdate" + code, 0), "dd.MM.yyyy - HH:mm");
					String textDate = getString(R.string.last_update) + ": " + date + " " + getString(R.string.o_clock);
					
					String hourTxt = "";
					String minuteTxt = "";
					int offsetHours = 0;
					String timeZone = GlobalVars.prefs.getString("gmtDiff" + code, "");
					if(timeZone.equals("") == false)
					{
						// The stored offset is in milliseconds. Dividing by 1000 gives seconds,
						// and offsetHours and offsetMins are then whole hours and leftover minutes.
						// For example, 19800000 ms becomes 19800 s, so offsetHours = 5 and
						// offsetMins = 30, shown as "+05:30".
						long offset = Long.parseLong(timeZone);
						offset = offset / 1000;
											
						String timeZonename = "";
						// The stored millisecond offset is passed as a raw zone offset to look up
						// a zone name. A value outside the int range throws NumberFormatException
						// here.
						String [] Ids = TimeZone.getAvailableIDs(Integer.parseInt(timeZone));
						if (Ids != null && Ids.length > 0 && !Ids[0].equals("")) { 
						   TimeZone tz = TimeZone.getTimeZone(Ids[0]);
						   // Get the time zone name
						   timeZonename = tz.getDisplayName();
						}					
							
						offsetHours = (int) offset;
						offsetHours = ((offsetHours / 60) / 60);
						int offsetMins = (((int) offset) % 3600) / 60;
												
						if(offsetHours >= 0)
						{
							hourTxt = "+";
							if(offsetHours < 10)hourTxt += "0" + offsetHours;
							else hourTxt += offsetHours;
						}
						else
						{
							// For a negative offset both parts are negated so the text shows a
							// sign and then positive digits. For example, -12600 s gives
							// offsetHours = -3 and offsetMins = -30, shown as "-03:30".
							offsetHours *= -1;
							offsetMins *= -1;
							hourTxt = "-";
							if(offsetHours < 10)hourTxt += "0" + offsetHours;
							else hourTxt += offsetHours;
						}
										
						
						if(offsetMins < 10)
							minuteTxt = "0" + offsetMins;
						else
							minuteTxt = "" + offsetMins;

						textDate += " (GMT " + hourTxt + ":" + minuteTxt + ")";
					}					
					LastUpdateText.setText(textDate);

					ArmingStatusText.setVisibility(View.VISIBLE);

					// Stamps the time of this full layout draw for the selected central; onStop
					// resets it to 0.
					GlobalVars.prefs.edit().putLong("lastRefreshLayout" + code, System.currentTimeMillis()).commit();

					// setLayout runs before the arming state is applied, because it makes both
					// action rows visible and the branches below then hide one of them.
					setLayout(true);

	        		if(GlobalVars.prefs.getBoolean("stateArmed" + code, false) == true)
					{
                            long lastAlarmTime = GlobalVars.prefs.getLong("centralLastAlarmTime" + code, 0);
                            long lastArmingTime = GlobalVars.prefs.getLong("centralLastArmingTime" + code, 0);
                            long lastDisarmingTime = GlobalVars.prefs.getLong("centralLastDisarmingTime" + code, 0);
                            // The banner appears only when the last alarm is strictly later than
                            // both the last arming and the last disarming; with all three times at
                            // 0, it stays hidden.
                            if(lastAlarmTime > lastArmingTime && lastAlarmTime > lastDisarmingTime)
                            {
                                int alarmLogCount = GlobalVars.prefs.getInt("alarmLogCount" + code, 0);
                                String description = "";
                                if(alarmLogCount > 0)
                                {
                                    // The log count is turned into the index of the newest entry,
                                    // so a count of 3 reads entry 2, and the banner shows its
                                    // caption, function and floor joined by dashes.
                                    alarmLogCount--;
                                    description = GlobalVars.prefs.getString("alarmLogCaption" + code + alarmLogCount, "") + " - " + GlobalVars.prefs.getString("alarmLogFunctionCaption" + code + alarmLogCount, "") + " - " + GlobalVars.prefs.getString("alarmLogFloorCaption" + code + alarmLogCount, "");
                                }
                                AlarmViewBottom.setText(description);
                                AlarmView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                AlarmView.setVisibility(View.GONE);
                            }

							rowAlarm1.setVisibility(View.VISIBLE);
							rowAlarm2.setVisibility(View.GONE);
							// Armed: row 1 is shown, the status text turns red and names the
							// active favorite. Disarmed: row 2 is shown and the status turns
							// green.
							ArmingStatusText.setBackgroundColor(Color.parseColor("#aa1010"));
							String captionNew = getString(R.string.central_is_armed) + "\n(" + GlobalVars.prefs.getString("activateFavoriteCaption" + code, "") + ")";
							ArmingStatusText.setText(captionNew);
	        		}
					else
					{
                        AlarmView.setVisibility(View.GONE);
						rowAlarm1.setVisibility(View.GONE);
						rowAlarm2.setVisibility(View.VISIBLE);		
						ArmingStatusText.setBackgroundColor(Color.parseColor("#067d0e"));
						ArmingStatusText.setText(getString(R.string.central_is_disarmed));		
	        		}
				}
				else
				{

					// With sync off for this central, the alarm layout is hidden and both rows are
					// left visible.
					layoutAlarm.setVisibility(View.GONE);
					noSyncText.setVisibility(View.VISIBLE);
					rowAlarm1.setVisibility(View.VISIBLE);
					rowAlarm2.setVisibility(View.VISIBLE);
					ArmingStatusText.setVisibility(View.GONE);
					LastUpdateText.setText(R.string.sync_deactivated_text);
				}								
			}
		}
        else
        {
            // No centrals: setLayout(false) opens setup, which finishes this activity.
            setLayout(false);
		}
    }

    /**
     * Requests a fetch when forced, or when more time than the central's interval has passed since
     * the last refresh. Example: a 60 s interval gives 60000 ms, and a refresh 90000 ms ago
     * triggers a fetch. The request starts after 1.5 s, and the dim and refresh indicator end at 5
     * s whether or not data has arrived.
     */
    private void checkSync(boolean forceRefresh)
    {
		if(GlobalVars.ALARM_COUNT > 0)
		{
			boolean fetchSync = false;
			String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
			int syncInterval = GlobalVars.prefs.getInt("onlineSyncInterval" + currCode, GlobalVars.DEFAULT_SYNC_INTERVAL) * 1000;

			// The interval is stored in seconds and multiplied by 1000 to compare with epoch
			// milliseconds; elapsed time exactly equal to the interval does not yet fetch.
			if(!forceRefresh && System.currentTimeMillis() - GlobalVars.prefs.getLong("lastDataRefresh" + currCode, 0) <= syncInterval)
				fetchSync = false;
			else
				fetchSync = true;
	
			if(fetchSync)
			{
				// The fetch flag is flipped from false to true inside the delayed task, so the
				// flip happens 1.5 s after this call and not immediately.
				statusHandler3 = new Handler();
				statusRunnable3 = new Runnable() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void run()
					{
						layoutMain.setAlpha((float) 0.7);
						swipeLayout.setRefreshing(true);

						GlobalVars.prefs.edit().putString("FetchCentralCode", currCode).commit();
						GlobalVars.prefs.edit().putBoolean("FetchCentralData", false).commit();
						GlobalVars.prefs.edit().putBoolean("FetchCentralData", true).commit();
					}
				};
				statusHandler3.postDelayed(statusRunnable3, 1500);

				// The indicator is cleared at 5 s even if the sync has not finished; prefsListener
				// redraws when it does.
				statusHandler2 = new Handler();
				statusRunnable2 = new Runnable() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void run()
					{
						layoutMain.setAlpha((float) 1.0);
						swipeLayout.setRefreshing(false);
					}
				};
				statusHandler2.postDelayed(statusRunnable2, 5000);
			}			
        }
    }

    /**
     * Plays the refresh animation without requesting any data: it starts at 500 ms and ends at
     * 2500 ms.
     */
    private void showFakeSync()
    {
        statusHandler = new Handler();
        statusRunnable = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run()
            {
                refreshAniVisible = true;

                layoutMain.setAlpha((float) 0.7);
                swipeLayout.setRefreshing(true);
            }
        };
        statusHandler.postDelayed(statusRunnable, 500);

        statusHandler2 = new Handler();
        statusRunnable2 = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run()
            {
                refreshAniVisible = false;

                layoutMain.setAlpha((float) 1.0);
                swipeLayout.setRefreshing(false);
            }
        };
        statusHandler2.postDelayed(statusRunnable2, 2500);
    }

	/**
	 * Posts a notification showing the app name and text, with big-text style and maximum priority
	 * on API 16 and above; tapping it opens MainActivity once. The caption parameter is not shown.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setNotify(String caption, String text)
	{		
		BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.notify_icon);
		int mId = notificationID;

		String AppName = getApplicationContext().getResources().getString(R.string.app_name);
		Notification.Builder nb = new Notification.Builder(getApplicationContext())
	        .setSmallIcon(R.drawable.notify_icon)
	        .setContentTitle(AppName)
	        .setContentText(text);
		
		nb.setTicker(text);

		if(Build.VERSION.SDK_INT >= 16) 
		{
			nb.setStyle(new Notification.BigTextStyle(nb).bigText(text));
		}

		if(Build.VERSION.SDK_INT >= 16)
		{
			nb.setPriority(Notification.PRIORITY_MAX);
		}

		nb.setWhen(new java.util.Date().getTime());

		// Example: a current time of 2.5 × 10^9 ms adds 2 to the base id, so every notification
		// posted until the quotient changes reuses id 101103.
		mId = mId + (int)(System.currentTimeMillis()/1000000000);
		
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // The id doubles as the request code, and FLAG_ONE_SHOT lets the PendingIntent be sent
        // only once.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), mId,
                 notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		nb.setContentIntent(contentIntent);
		nb.setVibrate(vibeVibe);
		nb.setAutoCancel(true);
		nb.setOngoing(false);

		final Notification notification = nb.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		manager.notify(mId, notification);
	}

	/**
	 * If the service is not running, it checks again two seconds later and starts it only if it is
	 * still absent. Calls made within those two seconds each schedule their own check.
	 */
	public void startServiceIfOff()
	{
		boolean isRunning1 = isRunning("com.obrirex.bluetoseccontroller.ControllerService");

		if(isRunning1 == false)
		{
			Handler h = new Handler();
			h.postDelayed(
				new Runnable() {
					public void run() 
					{
						// Re-checked inside the delayed task, so a service that was started during
						// the wait is not started a second time.
						boolean isRunning1 = isRunning("com.obrirex.bluetoseccontroller.ControllerService");
						
						if(isRunning1 == false)
						{
							startAlarmService();
						}
					}
        			}, 2000);
		}
        }

	/**
	 * Returns true when any running-service entry visible to this app has exactly the given class
	 * name.
	 */
	private boolean isRunning(String thisService) 
	{
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for the whole list, so no matching entry is cut off.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (thisService.equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}

    /**
     * Both API branches call startService. Any exception is printed and swallowed, which leaves
     * mServiceIntent set even when no service started.
     */
    private void startAlarmService() 
    {
		mServiceIntent = new Intent(getApplicationContext(), ControllerService.class);

		try
		{
			// Both branches currently do the same thing.
			if(Build.VERSION.SDK_INT >= 26)
			{
				startService(mServiceIntent);
			}
			else
			{
				startService(mServiceIntent);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Asks for the master PIN of the selected central. For "settings", a correct PIN opens
     * settings. For arming or disarming commands, a correct PIN writes the command keys directly,
     * with no further confirmation. Other command buttons go on to alertAsk. A wrong PIN clears
     * the field and shows a toast.
     */
    private void showPINDialog(final String thisType, final String thisButton, final String thisSSB, final String thisCaption){
    	AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
		final View view1 = getLayoutInflater().inflate(R.layout.dialog_pin_deactivate, null);
		TextView headline = (TextView) view1.findViewById(R.id.dialog_headline);
		TextView text = (TextView) view1.findViewById(R.id.dialog_text);
		final EditText pinEdit1 = (EditText) view1.findViewById(R.id.pinEdit1);

        pinEdit1.requestFocus();

        // A synthetic touch down and up at (0, 0) is sent to the field 200 ms later, so it reacts
        // as if tapped once the dialog is on screen.
        Handler openHandler = new Handler();
        openHandler.postDelayed(new Runnable(){
            public void run() {
                pinEdit1.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                pinEdit1.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0f, 0f, 0));
            }
        }, 200);

		// The positive button reads "open" for settings and "execute" for commands.
		int button = R.string.open;
		if(thisType.equals("settings"))
		{
			headline.setText(R.string.pref_settings_title);
			text.setText(R.string.pin_deactivate_text);
			button = R.string.open;
		}
		else if(thisType.equals("command"))
		{
		       if(thisButton.equals("disarming") == true)headline.setText(R.string.disarming_text);
                       else headline.setText(R.string.arming_text2);
			text.setText(R.string.pin_deactivate_command_text);
			button = R.string.execute;
		}

		alert1.setView(view1);
		alert1.setPositiveButton(button, new DialogInterface.OnClickListener() 
		{
        		@Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
				vib.vibrate(30);
				String pin = pinEdit1.getText().toString();
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String masterPIN = GlobalVars.prefs.getString("masterPINCode" + currCode, "");

				// The entry is compared with the master PIN stored for the selected central at the
				// moment of the click, not when the dialog opened.
				if(pin.equals(masterPIN))
				{
					if(thisType.equals("settings"))
					{
						Handler pinClickHandler = new Handler();
						pinClickHandler.postDelayed(new Runnable(){
						       public void run() {
                                               		openSettings();
               				}
						}, 50);
					}
					else if(thisType.equals("command"))
					{
						// Arming and disarming skip alertAsk's confirmation here, since the PIN
						// already confirmed the action, and go straight to the false-then-true
						// command flip.
						if(thisButton.equals("arming") == true || thisButton.equals("disarming") == true)
						{
                          	startServiceIfOff();

							int command = GlobalVars.TYPE_COMMAND_ARM;
							if(thisButton.equals("disarming") == true)command = GlobalVars.TYPE_COMMAND_DISARM;
                            String favoriteName = "";
                            if(thisButton.equals("arming") == true)
                            {
                                // Same zone-to-favorite mapping as in alertAsk: ssb_voll 0,
                                // ssb_aussen 1, ssbN N+1. An unknown zone and any disarm send an
                                // empty object.
                                if(thisSSB.equals("ssb_voll"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "0", "");
                                else if(thisSSB.equals("ssb_aussen"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "1", "");
                                else if(thisSSB.equals("ssb1"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "2", "");
                                else if(thisSSB.equals("ssb2"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "3", "");
                                else if(thisSSB.equals("ssb3"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "4", "");
                                else if(thisSSB.equals("ssb4"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "5", "");
                                else if(thisSSB.equals("ssb5"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "6", "");
                                else if(thisSSB.equals("ssb6"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "7", "");
                                else if(thisSSB.equals("ssb7"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "8", "");
                                else if(thisSSB.equals("ssb8"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "9", "");
                                else if(thisSSB.equals("ssb9"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "10", "");
                                else if(thisSSB.equals("ssb10"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "11", "");
                            }
									
							GlobalVars.prefs.edit().putString("CentralCommandTarget" , currCode).commit();
							GlobalVars.prefs.edit().putInt("CentralCommandType" , command).commit();
							GlobalVars.prefs.edit().putString("CentralCommandObject" , favoriteName).commit();
							GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", false).commit();
							GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", true).commit();
						}
						else
						{
							// Other command buttons are confirmed through alertAsk 50 ms later,
							// once this dialog has closed.
							Handler pinClickHandler = new Handler();
							pinClickHandler.postDelayed(new Runnable(){
				       				public void run() {
                                   				alertAsk(thisButton, thisSSB, thisCaption);
	               					}
               						}, 50);
               						
                   				}
                   			}
					// The dialog is cancelled explicitly only after a correct PIN.
					dialog.cancel();
				}
				else
				{
					// On a wrong PIN the field is cleared and a toast is shown. An AlertDialog
					// button closes its dialog after any click, so the user must start again.
					pinEdit1.setText("");
					Toast.makeText(getApplicationContext(), R.string.wrong_master_pin_text2, Toast.LENGTH_LONG).show();
				}
		        }
     		});

        	alert1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{
	            	public void onClick(DialogInterface dialog, int whichButton) {
	            		vib.vibrate(30);
	            		dialog.cancel();
	                   }
	        });

		AlertDialog alert2 = alert1.create();
		alert2.setCancelable(false);
	        alert2.show();
    }

    /**
     * Counts favorite-list entries, across all sensors of the central, that equal the name of
     * favorite favoriteIndex. Example: if sensors 0 and 2 each list the name once, the result is
     * 2; a sensor listing it twice counts twice. The result is never below 0.
     */
    public int favoriteSensorsCount(String code, int favoriteIndex)
    {
		String favoriteName = GlobalVars.prefs.getString("favoriteName" + code + favoriteIndex, "");

		int count = 0;

		int totalSensorCount = GlobalVars.prefs.getInt("sensorCount" + code, 0);
		int sensorFavoriteCount = 0;
        for(int c = 0; c < totalSensorCount; c++)
        {
			// Each sensor stores its favorites as a count plus numbered name keys, sensor + code +
			// c + Favorite + c2.
			sensorFavoriteCount = GlobalVars.prefs.getInt("sensor" + code + c + "FavoriteCount", 0);
			for(int c2 = 0; c2 < sensorFavoriteCount; c2++)
			{
				String thisFavoriteName = GlobalVars.prefs.getString("sensor" + code + c + "Favorite" + c2, "");
				if(thisFavoriteName.equals(favoriteName))
				{
					count++;
				}				
			}
        }

		return count;
	}

    /**
     * Same count as favoriteSensorsCount, but only for sensors whose stored State is
     * STATE_SENSOR_ON; with no such sensors it returns 0.
     */
    public int favoriteSensorsEnabledCount(String code, int favoriteIndex)
    {
		String favoriteName = GlobalVars.prefs.getString("favoriteName" + code + favoriteIndex, "");

		int count = 0;

		int totalSensorCount = GlobalVars.prefs.getInt("sensorCount" + code, 0);
		int sensorFavoriteCount = 0;
		int sensorState = 0;
        for(int c = 0; c < totalSensorCount; c++)
        {
			sensorFavoriteCount = GlobalVars.prefs.getInt("sensor" + code + c + "FavoriteCount", 0);
			sensorState = GlobalVars.prefs.getInt("sensor" + code + c + "State", 0);
			for(int c2 = 0; c2 < sensorFavoriteCount; c2++)
			{
				String thisFavoriteName = GlobalVars.prefs.getString("sensor" + code + c + "Favorite" + c2, "");
				if(thisFavoriteName.equals(favoriteName))
				{	
					// The sensor state is read once per sensor, so every matching entry of an
					// enabled sensor is counted.
					if(sensorState == STATE_SENSOR_ON)count++;
				}				
			}
        }

		return count;
	}


    /**
     * A ShowCode extra selects a central before the sync check. A code matching phone 1, 2 or 3
     * also stores the matching central number, and any other non-empty code is stored as currCode
     * with central number 1. Without the extra, only checkSync runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String ShowCode = "none";
        if (intent.hasExtra("ShowCode"))
            ShowCode = intent.getStringExtra("ShowCode");

        Log.e("SHOWCode", "true");
        // Both the empty string and the "none" default mean no central is requested.
        if (!ShowCode.equals("") && !ShowCode.equals("none")) {
            String alarmTabChanged;
            int centralNo = 1;
            if (ShowCode.equals(GlobalVars.PHONE_ALARM1)) {
                alarmTabChanged = GlobalVars.PHONE_ALARM1;
                centralNo = 1;
            } else if (ShowCode.equals(GlobalVars.PHONE_ALARM2)) {
                alarmTabChanged = GlobalVars.PHONE_ALARM2;
                centralNo = 2;
            } else if (ShowCode.equals(GlobalVars.PHONE_ALARM3)) {
                alarmTabChanged = GlobalVars.PHONE_ALARM3;
                centralNo = 3;
            }
            // currCode is stored even when it matches no configured phone; onStart's validation
            // resets such a code on the next start.
            GlobalVars.prefs.edit().putString("currCode", ShowCode).commit();
            GlobalVars.prefs.edit().putInt("currCentral", centralNo).commit();
        }
        // Fetches only if the selected central's data is older than its interval; the forced flag
        // stays false.
        checkSync(false);
    }

    /**
     * Dims and disables each action group that has a pending request for the given central, and
     * restores it otherwise. A waiting flag counts only for 180000 ms (three minutes) after its
     * stored time. Example: a flag set 200 s ago gives 200000, which is not below 180000, so the
     * buttons are enabled again.
     */
    private void checkLoadingButtons(String curTabTag){
        long tsLong = System.currentTimeMillis();
        boolean ActionArmingWaiting = GlobalVars.prefs.getBoolean("ActionArmingWaiting" + curTabTag, false);
        boolean ActionDisarmingWaiting = GlobalVars.prefs.getBoolean("ActionDisarmingWaiting" + curTabTag, false);
        boolean ActionCameraWaiting = GlobalVars.prefs.getBoolean("ActionCameraWaiting" + curTabTag, false);
        boolean ActionAudioRecordWaiting = GlobalVars.prefs.getBoolean("ActionAudioRecordWaiting" + curTabTag, false);
        boolean ActionSwitchWaiting = GlobalVars.prefs.getBoolean("ActionSwitchWaiting" + curTabTag, false);

        long ActionArmingWaitingTime = GlobalVars.prefs.getLong("ActionArmingWaitingTime" + curTabTag, 0);
        long ActionDisarmingWaitingTime = GlobalVars.prefs.getLong("ActionDisarmingWaitingTime" + curTabTag, 0);
        long ActionCameraWaitingTime = GlobalVars.prefs.getLong("ActionCameraWaitingTime" + curTabTag, 0);
        long ActionAudioRecordWaitingTime = GlobalVars.prefs.getLong("ActionAudioRecordWaitingTime" + curTabTag, 0);
        long ActionSwitchWaitingTime = GlobalVars.prefs.getLong("ActionSwitchWaitingTime" + curTabTag, 0);

        // Each stored start time is turned into elapsed milliseconds; a missing time of 0 gives a
        // huge elapsed value, which never counts as pending.
        ActionArmingWaitingTime = tsLong - ActionArmingWaitingTime;
        ActionDisarmingWaitingTime = tsLong - ActionDisarmingWaitingTime;
        ActionCameraWaitingTime = tsLong - ActionCameraWaitingTime;
        ActionAudioRecordWaitingTime = tsLong - ActionAudioRecordWaitingTime;
        ActionSwitchWaitingTime = tsLong - ActionSwitchWaitingTime;

        // A pending arm request disables all twelve arm buttons, since only one arming can be
        // awaited at a time.
        if (ActionArmingWaiting && (ActionArmingWaitingTime < 180000)) {
            ActionArmingContainer.setAlpha(0.3f);
            LoadingArming.setVisibility(View.VISIBLE);

            ButtonArm1.setEnabled(false);
            ButtonArm2.setEnabled(false);
            ButtonArm3.setEnabled(false);
            ButtonArm4.setEnabled(false);
            ButtonArm5.setEnabled(false);
            ButtonArm6.setEnabled(false);
            ButtonArm7.setEnabled(false);
            ButtonArm8.setEnabled(false);
            ButtonArm9.setEnabled(false);
            ButtonArm10.setEnabled(false);
            ButtonArm11.setEnabled(false);
            ButtonArm12.setEnabled(false);
        } else {
            ActionArmingContainer.setAlpha(1);
            LoadingArming.setVisibility(View.GONE);

            ButtonArm1.setEnabled(true);
            ButtonArm2.setEnabled(true);
            ButtonArm3.setEnabled(true);
            ButtonArm4.setEnabled(true);
            ButtonArm5.setEnabled(true);
            ButtonArm6.setEnabled(true);
            ButtonArm7.setEnabled(true);
            ButtonArm8.setEnabled(true);
            ButtonArm9.setEnabled(true);
            ButtonArm10.setEnabled(true);
            ButtonArm11.setEnabled(true);
            ButtonArm12.setEnabled(true);
        }

        // Disarming has its own flag, so disarming stays possible while an arm request is pending,
        // and the reverse.
        if (ActionDisarmingWaiting && (ActionDisarmingWaitingTime < 180000)) {
            ActionDisarmingContainer.setAlpha(0.3f);
            LoadingDisarming.setVisibility(View.VISIBLE);

            ButtonDisarm.setEnabled(false);
        } else {
            ActionDisarmingContainer.setAlpha(1);
            LoadingDisarming.setVisibility(View.GONE);

            ButtonDisarm.setEnabled(true);
        }

        if (ActionCameraWaiting && (ActionCameraWaitingTime < 180000)) {
            ActionCameraButton.setAlpha(0.3f);
            LoadingActionCamera.setVisibility(View.VISIBLE);

            ButtonCamera.setEnabled(false);
        } else {
            ActionCameraButton.setAlpha(1);
            LoadingActionCamera.setVisibility(View.GONE);

            ButtonCamera.setEnabled(true);
        }

        // The BTS camera buttons wait on the same camera action.
        boolean cameraPending = ActionCameraWaiting && (ActionCameraWaitingTime < 180000);
        LinearLayout[] btsCameraButtons = {ActionBTSCameraButton1, ActionBTSCameraButton2, ActionBTSCameraButton3, ActionBTSCameraButton4,
                ActionBTSCameraButton5, ActionBTSCameraButton6, ActionBTSCameraButton7, ActionBTSCameraButton8, ActionBTSCameraButton9, ActionBTSCameraButton10};
        RelativeLayout[] btsCameraLoading = {LoadingActionBTSCamera1, LoadingActionBTSCamera2, LoadingActionBTSCamera3, LoadingActionBTSCamera4,
                LoadingActionBTSCamera5, LoadingActionBTSCamera6, LoadingActionBTSCamera7, LoadingActionBTSCamera8, LoadingActionBTSCamera9, LoadingActionBTSCamera10};
        Button[] btsCameraButtonViews = {ButtonBTSCamera1, ButtonBTSCamera2, ButtonBTSCamera3, ButtonBTSCamera4, ButtonBTSCamera5,
                ButtonBTSCamera6, ButtonBTSCamera7, ButtonBTSCamera8, ButtonBTSCamera9, ButtonBTSCamera10};
        // The three arrays are in the same order, so index i addresses the wrapper, the overlay
        // and the button of camera i+1.
        for (int i = 0; i < btsCameraButtons.length; i++) {
            btsCameraButtons[i].setAlpha(cameraPending ? 0.3f : 1);
            btsCameraLoading[i].setVisibility(cameraPending ? View.VISIBLE : View.GONE);
            btsCameraButtonViews[i].setEnabled(!cameraPending);
        }

        if (ActionAudioRecordWaiting && (ActionAudioRecordWaitingTime < 180000)) {
            ActionAudioRecordButton.setAlpha(0.3f);
            LoadingActionAudioRecord.setVisibility(View.VISIBLE);

            ButtonAudioRecord.setEnabled(false);
        } else {
            ActionAudioRecordButton.setAlpha(1);
            LoadingActionAudioRecord.setVisibility(View.GONE);

            ButtonAudioRecord.setEnabled(true);
        }

        // The smart-home area is dimmed and given a spinner, and its rows' switch buttons are
        // disabled, while a switch is pending.
        boolean switchPending = ActionSwitchWaiting && (ActionSwitchWaitingTime < 180000);
        // The overlay covers the whole smart-home section, while the loops below disable the row
        // buttons that setLayout created last.
        if (switchPending) {
            StatusSmartHomeContent.setAlpha(0.3f);
            LoadingActionSmartHome.setVisibility(View.VISIBLE);
        } else {
            StatusSmartHomeContent.setAlpha(1);
            LoadingActionSmartHome.setVisibility(View.GONE);
        }
        // Only rows already built are affected; a setLayout run afterwards builds new buttons and
        // then calls this method again.
        for (Button switchButton : switchButtonsOn)
            switchButton.setEnabled(!switchPending);
        for (Button switchButton : switchButtonsOff)
            switchButton.setEnabled(!switchPending);
    }

    /**
     * Shows the central-update notice when the central's stored version number is below the
     * required minimum. An empty stored version counts as 0 and so shows the notice, and a
     * non-numeric one throws NumberFormatException.
     */
    private void checkInstalledVersion(String curTabTag){
        String InstalledVersion = GlobalVars.prefs.getString("InstalledVersion"+curTabTag,"");
        int InstalledVersionInt = 0;
        if(!InstalledVersion.equals(""))
            InstalledVersionInt = Integer.parseInt(InstalledVersion);
        int RequiredMinVersion = 1001440;
        // The comparison is plain integer order, so any stored version equal to or above the
        // constant passes.
        if(InstalledVersionInt < RequiredMinVersion) {
            showInfo(getString(R.string.central_update_required_headline), getString(R.string.central_update_required_text));
        }
    }

    /**
     * Returns false and, 1.5 s later, opens the system request to exempt this app from battery
     * optimization when it is still optimized. It returns true below API 23, when the permission
     * check reports denied, or when the app is already exempt.
     */
    private boolean checkBatteryOptimized(){
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean proceed = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made only when the permission check does not report denied.
            if (checkSelfPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) != PackageManager.PERMISSION_DENIED) {
                if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    proceed = false;
                    try {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                                startActivity(intent);
                            }
                        }, 1500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return proceed;
    }

    /**
     * On API 23 and above, requests in one call every listed permission not yet granted, and
     * returns false if anything was requested. It returns true when all are granted, and below API
     * 23 where permissions come with the install.
     */
    private boolean checkDefaultPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int coarseLocationCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int networkStateCheck = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            int fineLocationCheck = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            checkSelfPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            int foregroundServiceCheck = checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE);

            List<String> permissions = new ArrayList<>();
            if (coarseLocationCheck != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if(networkStateCheck != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            if(fineLocationCheck != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(foregroundServiceCheck != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.FOREGROUND_SERVICE);
            }

            // The result is not awaited: false only means a request was started, and the user's
            // answer arrives later.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                for(int i = 0; i < permissions.size(); i++){
                    Log.e("PermNeeded", permissions.get(i));
                }
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Asks before shutting down; yes runs turnOffApp 50 ms after the dialog is dismissed, and no
     * just closes it. The dialog cannot be cancelled with back.
     */
    public void showAskTurnOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        String TitleText = getString(R.string.turn_off);
        String msgText = "\n" + getString(R.string.turn_off_ask_text) + "\n";
        builder.setTitle(TitleText);
        builder.setMessage(msgText);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The delay lets the dialog dismiss before the app starts shutting down.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        turnOffApp();
                    }
                }, 50);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Stores the manual off time, then flips killApp and killService from false to true so
     * listeners on those keys see the change, and finishes the activity 100 ms later.
     */
    private void turnOffApp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long tsLong = System.currentTimeMillis();
        // The time of the manual shutdown is stored in epoch milliseconds.
        prefs.edit().putLong("manualOffTime", tsLong).commit();
        prefs.edit().putBoolean("killApp", false).commit();
        prefs.edit().putBoolean("killApp", true).commit();
        prefs.edit().putBoolean("killService", false).commit();
        prefs.edit().putBoolean("killService", true).commit();
        final Handler handler = new Handler();
        // Finishing is delayed 100 ms, after all the flags above have been committed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);

    }

    public void checkShowImg(){

    }

    /**
     * Builds a URL-encoded form body as key=value pairs joined by "&", encoding both keys and
     * values as UTF-8. Example: {"a": "x y"} gives "a=x+y". The pair order follows HashMap
     * iteration and is not fixed.
     */
    static String postDataStr(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void showAutoActivateDialog() {

    }

    /**
     * Posts the stored command to writecommand.php off the UI thread. A 200 response sends a
     * notification, resets the counter to 0, and starts confirmation polling; any other result
     * shows the offline error.
     */
    private class writeTaskCommand extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            Log.e("Write Command", "Started");
        }

        @Override
        protected Integer doInBackground(Void... unused) {
            URL url;
            int response = 0;
            // The URL is built from AlarmtabServerAddress when the task runs, not when the command
            // was stored.
            String urlString = "https://" + AlarmtabServerAddress + "/i/writecommand.php";

            HashMap<String, String> postData = new HashMap<>();
            long tsLong = System.currentTimeMillis();
            String time = "" + tsLong;
            // Any type other than TYPE_COMMAND_ARM is sent as "disarm".
            String Command = CommandType == GlobalVars.TYPE_COMMAND_ARM ? "arm" : "disarm";
            HttpsURLConnection httpsURLConnection = null;

            // The central code is lower-cased, and an empty code is sent when no currCode is
            // stored.
            postData.put("code", GlobalVars.prefs.getString("currCode","").toLowerCase());
            postData.put("time", time);
            postData.put("msgid", CommandMsg);
            postData.put("command", Command);
            postData.put("object", CommandObject);
            try {
                url = new URL(urlString);
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                // Only the connect timeout is set, at 3 s; reading the response uses the
                // connection's default read timeout.
                httpsURLConnection.setConnectTimeout(3000);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                OutputStream os = httpsURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(postData));

                writer.flush();
                writer.close();
                os.close();

                response = httpsURLConnection.getResponseCode();
                // Maps the HTTP status to 0 when it is 200 and 1 for any other status. A thrown
                // exception gives 1 as well.
                if (response == HttpsURLConnection.HTTP_OK) {
                    response = 0;
                } else {
                    response = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Write Command", "Error\n" + e.toString());
                response = 1;
            } finally {
                if (httpsURLConnection != null)
                    httpsURLConnection.disconnect();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer intreturned) {
            // A command the server did not take is reported as an error, and not polled for.
            if (intreturned != 0) {
                showInfo(getString(R.string.error_title), getString(R.string.error_offline));
                return;
            }
            Log.e("Write Command", "Success");
            setNotify("info", getString(R.string.command_sent_text));
            // Setting the counter to 0 before the first round marks a command as awaited; rounds
            // then count it up to 10.
            confirmCount = 0;
            checkCommandConfirm();
        }

    }

    /**
     * Fetches one confirmation reply. The body goes into jsonResultCommand rather than the task
     * result, and onPostExecute runs ListCommands on it. When a request fails, the field keeps
     * whatever an earlier request stored.
     */
    private class JsonReadCommandConfirmTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Log.e("Read Commands", "Started");
        }

        @Override
        protected String doInBackground(String... params) {
            HttpsURLConnection httpsURLConnection = null;
            try {
                // params[0] is the full URL with msgid, built by checkCommandConfirmed.
                URL url = new URL(params[0]);
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setConnectTimeout(3000);
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.connect();

                // A non-success HTTP status makes getInputStream throw an IOException, which is
                // logged below, and the field is not updated.
                InputStream inputStream = httpsURLConnection.getInputStream();
                if (inputStream != null) {
                    jsonResultCommand = inputStreamToString(inputStream).toString();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.e("Read Commands", "Error");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Read Commands", "Error");
            } finally {
                if (httpsURLConnection != null)
                    httpsURLConnection.disconnect();
            }
            // Always returns null; the reply reaches ListCommands through the field instead.
            return null;
        }

        /**
         * Joins all lines without separators, which suits the JSON parsing in ListCommands. A read
         * error keeps the text read so far.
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
                e.printStackTrace();
                Log.e("Read Commands", "Error");
            }
            return answer;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Read Commands", "Finished");
            // Runs on the UI thread after every request, whether it succeeded or not.
            ListCommands();
        }
    }

}
