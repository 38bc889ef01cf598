package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import java.util.ArrayList;
import java.util.Date;

/**
 * Suppresses the lint API-level check for the whole class, so newer calls such as getActionBar are
 * not flagged. They must be guarded by hand, as the SDK check in onCreate does.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * This static field is set to the activity in onCreate. It keeps that instance reachable after
	 * the activity is destroyed, until another onCreate replaces it.
	 */
	private static Context context;

	private LinearLayout ActionArmingContainer, ActionDisarmingContainer, ActionCameraButton, ActionAudioRecordButton,
			ActionBTSCameraButton1, ActionBTSCameraButton2, ActionBTSCameraButton3, ActionBTSCameraButton4,
			ActionBTSCameraButton5, ActionBTSCameraButton6, ActionBTSCameraButton7, ActionBTSCameraButton8,
			ActionBTSCameraButton9, ActionBTSCameraButton10;
	private LinearLayout AlarmView;
	private TextView AlarmViewTop, AlarmViewBottom;
	private TextView ArmingStatusText;

	private Button ButtonArm1, ButtonArm2, ButtonArm3, ButtonArm4, ButtonArm5, ButtonArm6, ButtonArm7,
			ButtonArm8, ButtonArm9, ButtonArm10, ButtonArm11, ButtonArm12;
	private TextView ButtonArm1Text, ButtonArm2Text, ButtonArm3Text, ButtonArm4Text, ButtonArm5Text, ButtonArm6Text,
			ButtonArm7Text, ButtonArm8Text, ButtonArm9Text, ButtonArm10Text, ButtonArm11Text, ButtonArm12Text;
	private Button ButtonAudioRecord, ButtonCamera;
	private Button ButtonBTSCamera1, ButtonBTSCamera2, ButtonBTSCamera3, ButtonBTSCamera4,
			ButtonBTSCamera5, ButtonBTSCamera6, ButtonBTSCamera7, ButtonBTSCamera8, ButtonBTSCamera9,
			ButtonBTSCamera10;
	private TextView ButtonBTSCamera1Text, ButtonBTSCamera2Text, ButtonBTSCamera3Text, ButtonBTSCamera4Text,
			ButtonBTSCamera5Text, ButtonBTSCamera6Text, ButtonBTSCamera7Text, ButtonBTSCamera8Text,
			ButtonBTSCamera9Text, ButtonBTSCamera10Text;
	private Button ButtonDisarm, ButtonLog, ButtonSettings, ButtonStatus;
	private TextView ButtonDisarmText, ButtonLogText, ButtonSettingsText, ButtonStatusText;

	/**
	 * This is read from the "firstrun" preference, which defaults to true. It decides both whether
	 * setup is flagged and whether setFirstrunVars runs later in onCreate.
	 */
	public boolean ISFIRSTRUN;

	private TextView LastUpdateText;

	private LinearLayout LayoutArm1, LayoutArm2, LayoutArm3, LayoutArm4, LayoutArm5, LayoutArm6, LayoutArm7, LayoutArm8,
			LayoutArm9, LayoutArm10, LayoutArm11, LayoutArm12;
	private LinearLayout LayoutBTSCamera1, LayoutBTSCamera2, LayoutBTSCamera3, LayoutBTSCamera4, LayoutBTSCamera5,
			LayoutBTSCamera6, LayoutBTSCamera7, LayoutBTSCamera8, LayoutBTSCamera9, LayoutBTSCamera10;

	private RelativeLayout LoadingActionCamera, LoadingActionAudioRecord;
	private RelativeLayout LoadingActionSmartHome, LoadingActionBTSCamera1, LoadingActionBTSCamera2, LoadingActionBTSCamera3,
			LoadingActionBTSCamera4, LoadingActionBTSCamera5, LoadingActionBTSCamera6, LoadingActionBTSCamera7,
			LoadingActionBTSCamera8, LoadingActionBTSCamera9, LoadingActionBTSCamera10;

	private ActionBar actionBar;

	/**
	 * This builds the main screen. It applies one-time preference resets, looks up every view, and
	 * wires the click handlers. It then runs refreshData and starts the background service if it
	 * is off. The order matters: views must be found before the listeners that use them are
	 * attached.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The portrait lock comes from a boolean resource. It is applied before setContentView so
		// the first layout already uses the forced orientation.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		manager = (NotificationManager) getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);

		setContentView(R.layout.activity_main);

		context = this;

		// getActionBar exists only above API 10. On older devices actionBar stays null, so any
		// later use must tolerate null.
		if (Build.VERSION.SDK_INT > 10)
			actionBar = getActionBar();
		
		startImage = (ImageView) findViewById(R.id.startImage);

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Server Address
		GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// This step runs once per install. It writes the default server address and sets its own
		// flag, so later launches skip it.
		if (!GlobalVars.prefs.getBoolean("InitialServerReset", false)) {
			GlobalVars.prefs.edit().putBoolean("InitialServerReset", true).commit();
			GlobalVars.prefs.edit().putString("AlarmtabServerAddress", "alarmserver.example").commit();
		}

		// The fallback here only matters if the key is missing. After the block above, the key
		// always exists.
		String tempAlarmtabServerAddress = GlobalVars.prefs.getString("AlarmtabServerAddress", "alarmserver.example");

		// This is a second one-time migration with its own flag. It clears the stored address to
		// an empty string on the first launch that sees the flag unset. Because it runs after the
		// block above, on a fresh install the address written there is immediately blanked.
		if (!GlobalVars.prefs.getBoolean("ResetServerAddressDone2", false)) {
			GlobalVars.prefs.edit().putBoolean("ResetServerAddressDone2", true).commit();
			GlobalVars.prefs.edit().putString("AlarmtabServerAddress", "").commit();
			tempAlarmtabServerAddress = "";
		}

		// An empty stored address always falls back to the default host. So after the reset above,
		// AlarmtabServerAddress ends up as the default host until the preference is set to
		// something non-empty.
		if (!tempAlarmtabServerAddress.equals("")) {
			AlarmtabServerAddress = tempAlarmtabServerAddress;
		} else {
			AlarmtabServerAddress = "alarmserver.example";
		}

		// Swipe to refresh
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.activityRoot);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_dark);

		// Refresh FCM if exists
		if (!GlobalVars.prefs.getString("fbToken", "").equals("")) {

			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			// getToken can return null before registration finishes. A null here is written into
			// "fbToken" as is.
			GlobalVars.prefs.edit().putString("fbToken", refreshedToken).commit();

		}

		// Update the time this app was last run
		long nowLong = System.currentTimeMillis();
		Date dNow = new Date();
		Log.e("NowTime", "" + dNow);
		// The run time is stored as epoch milliseconds, for example 1700000000000. Date is used
		// only for the log line.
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
		mainAdapter = ArrayAdapter.createFromResource(this,
				R.array.spinner_array, R.layout.spinner_item);
		mainAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mainSpinner.setAdapter(mainAdapter);
		mainSpinner.setOnItemSelectedListener(this);

		arrayDevices = new ArrayList<String>();

		deviceSpinner = (Spinner) findViewById(R.id.deviceSpinner);

		// currCode is captured once as final for the smart-home toggle below. A later change of
		// the current code is not seen by that handler. The camera and disarm handlers re-read the
		// preference on each click instead.
		final String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);

		CharSequence device_name_alarm1 = Html.fromHtml("<b>" + getResources().getString(R.string.alarm_system1) + "</b><br>"
				+ GlobalVars.prefs.getString("device_name_alarm1", ""));
		CharSequence device_name_alarm2 = Html.fromHtml("<b>" + getResources().getString(R.string.alarm_system2) + "</b><br>"
				+ GlobalVars.prefs.getString("device_name_alarm2", ""));
		CharSequence device_name_alarm3 = Html.fromHtml("<b>" + getResources().getString(R.string.alarm_system3) + "</b><br>"
				+ GlobalVars.prefs.getString("device_name_alarm3", ""));

		// refreshSpinner runs before the title and row views are looked up. It therefore must not
		// depend on them.
		refreshSpinner();

		titleMainAlarm = (TextView)findViewById(R.id.titleMainAlarm);
		titleMainDevice = (TextView)findViewById(R.id.titleMainDevice);
		alarmPlaceholder = (TextView)findViewById(R.id.alarmPlaceholder);
		titleNoDevices = (TextView)findViewById(R.id.titleNoDevices);
		rowAlarm1 = (LinearLayout)findViewById(R.id.rowAlarm1);
		rowAlarm2 = (LinearLayout)findViewById(R.id.rowAlarm2);
		
		// The frame fields are used here but never assigned in this method. They must already be
		// set, for example by refreshSpinner, or this line throws a NullPointerException.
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

		// Setting "GoToAlarm" before openLogs tells the opened log screen to jump to the alarm.
		// The flag has to be committed first so it is visible there.
		AlarmView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				GlobalVars.prefs.edit().putBoolean("GoToAlarm", true).commit();
				openLogs();
			}
		});

		// The expanded state is stored per alarm code under "SmartHomeMainOpen" plus the code.
		// Each alarm therefore remembers its own panel state.
		StatusSmartHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				vib.vibrate(30);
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

		// The fixed camera and audio actions pass camera number 0. Only the BTS camera buttons
		// read a configured number.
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

		// The BTS camera buttons 1 to 10 read keys "cameraNo" plus the code plus the index 0 to 9.
		// For example, button 3 with code X reads "cameraNoX2". A missing key gives camera 0.
		ButtonBTSCamera1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(30);
				// The code is re-read at click time, so the camera slot follows the alarm that is
				// currently selected.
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

		// A missing "firstrun" key counts as a first run. Nothing in this method sets it to false;
		// that is left to setFirstrunVars or the setup flow.
		ISFIRSTRUN = GlobalVars.prefs.getBoolean("firstrun", true);
		if (ISFIRSTRUN) {
			GlobalVars.prefs.edit().putBoolean("show_setup", true).commit();
		}

		// Global preference state is loaded before refreshData, which presumably depends on it,
		// for example on ALARM_COUNT.
		GlobalVars.getPrefState(getApplicationContext());
		
		refreshData();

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

		// Disarming does nothing when no alarm is configured (ALARM_COUNT is 0). The PIN prompt is
		// the default when "AskPINForCommand" plus the code is missing.
		ButtonDisarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This uses a shorter vibration than the other buttons: 10 ms instead of 30.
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

		// The arm buttons 1 to 12 map to btsNum 0 to 11. Each passes its own command string to
		// checkArming. The number is offset by one from the button name, so keep the pairs in step
		// when adding a button.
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

		getResolution();

		// This runs after getResolution, so the first-run setup can rely on the measured
		// resolution.
		if (ISFIRSTRUN) {
			setFirstrunVars();
		}

		startServiceIfOff();

		// Prefs Listener
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals("CentralSyncDone")) {

					boolean changed = sharedPreferences.getBoolean(key, false);

					// The flag is reset to false right away. That reset fires this listener again,
					// and the changed check makes the second call a no-op, so each sync is handled
					// once.
					if (changed) {

						sharedPreferences.edit().putBoolean("CentralSyncDone", false).commit();

						boolean syncError = false;

						// The error flag is consumed together with the done flag, so a stale error
						// cannot suppress a later successful sync.
						if (GlobalVars.prefs.getBoolean("CentralSyncError", false)) {
							syncError = true;
							GlobalVars.prefs.edit().putBoolean("CentralSyncError", false).commit();
						}

						String CentralSyncCode = GlobalVars.prefs.getString("CentralSyncCode", GlobalVars.PHONE_ALARM1);
						String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
						
						// A sync for an alarm that is not the current one is ignored. This keeps
						// the screen from being refreshed with data for another alarm.
						if(CentralSyncCode.equals(currCode)){
							// On error the old data stays on screen, but the refresh spinner is
							// still stopped.
							if (!syncError)
								refreshData();
	
							stopRefresh();
						}
					}
				}

				// Only a change to true triggers the loading-button update. Resetting
				// "ActionWaiting" to false does not.
				if (key.equals("ActionWaiting") && sharedPreferences.getBoolean(key, false)) {
					String currCode = GlobalVars.prefs.getString("currCode",
					GlobalVars.PHONE_ALARM1);

					checkLoadingButtons(currCode);
				}
			}
		};
		
	}

}
