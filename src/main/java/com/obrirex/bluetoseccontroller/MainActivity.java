package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class-level suppression silences lint warnings for platform calls newer than the minimum API
 * level, so each such call needs its own version check where it is used.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener,
		SwipeRefreshLayout.OnRefreshListener {

	/* CONTEXT */
	private static Context 					context;

	/* SHARED PREFERENCES */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	/**
	 * A counter starting at zero that can cap how many times a toast is shown.
	 */
	private int								 		toastShown = 0;

	private ProgressDialog progressDialog;
	private AlertDialog inputDialog;

	private Intent mServiceIntent;

    TelephonyManager 						telMgr;
    private boolean							simAvailable;
	private NotificationManager 			manager;
	/**
	 * This ID is the handle for posting a notification; posting again with the same ID replaces
	 * the earlier one instead of adding another.
	 */
	int 									notificationID = 101101;
	/**
	 * Notifications sharing this group key are bundled together on platforms that support
	 * notification groups.
	 */
	static final String 					GROUP_KEY_NOTIFY = "group_key_notify";

	/* LIST ITEMS */
	List<Map<String, String>>  				lDate 		= new ArrayList<>();
	/**
	 * The three lists are filled side by side, so the same index in each refers to one row, and
	 * their sizes must stay equal.
	 */
	List<Map<String, String>>  				lTime 		= new ArrayList<>();
	List<Map<String, String>>  				lAction 	= new ArrayList<>();

	/**
	 * These run parallel in the same way as the lists above: one date, one time and one action for
	 * each log entry.
	 */
	ArrayList<String>  						logDate 	= new ArrayList<>();
	ArrayList<String>  						logTime 	= new ArrayList<>();
	ArrayList<String>  						logAction 	= new ArrayList<>();

	private ArrayList<String>  				arrayDevices;

	/* STATES AND GLOBAL VARIABLES */
	public static final int 				STATE_SENSOR_OFF = 0;
	/**
	 * Sensor states are stored as these plain ints; any value other than 0 or 1 matches neither
	 * constant.
	 */
	public static final int 				STATE_SENSOR_ON  = 1;
	private String AlarmtabServerAddress = "";
	private boolean							refreshAniVisible = false;
	/**
	 * Starts at -1, which is outside the range of counts from zero upward, so it can mark a state
	 * before any counting has begun.
	 */
	private int								confirmCount = -1;

	/**
	 * These are action names for SMS send and delivery broadcasts; the code that sends and the
	 * code that receives must use identical strings.
	 */
	private static String 					SENT = "SMS_SENT";
	private static String 					DELIVERED = "SMS_DELIVERED";


	AlertDialog infoDialog;

	/* VIBRATIONS */
	private Vibrator vib;
	/**
	 * With a delay of 0, an on-time of 100 ms and then a 0 ms pause, this pattern gives one 100 ms
	 * buzz; an index of -1 plays it once, while 0 would repeat it from the start until cancelled.
	 */
	static long[] vibeVibe = {0,100,0};

	/* TABS */
	private ActionBar actionBar;

	// SCREEN DENSITY
	public int 								density;
	/**
	 * Static and shared by every instance, so the value set by the latest instance is the one all
	 * of them read.
	 */
	private static float                    densMultiplier;

	/* HANDLERS */
	private Handler							confirmHandler;
	/**
	 * Each Handler here is paired with the Runnable of the same name below, and it is that Handler
	 * which removes the Runnable's pending callbacks.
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
	/**
	 * Every Runnable posted with a delay keeps this activity reachable until it runs or is removed
	 * from its Handler.
	 */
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
	private String 							jsonResultCommand = null;

	/* DIALOGS */
	protected Dialog						mSplashDialog;

	/* PERMISSIONS */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

	/**
	 * This holds the same value as REQUEST_ID_MULTIPLE_PERMISSIONS, so a permission result
	 * carrying request code 1 cannot be told apart by its code alone.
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

	private LinearLayout 					ActionArmingContainer;
	private LinearLayout 					ActionDisarmingContainer;

	private RelativeLayout 					LoadingArming;
	private RelativeLayout 					LoadingDisarming;

	// ALARM PANELS
	private LinearLayout 					rowAlarm1;
	private LinearLayout 					rowAlarm2;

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

	private LinearLayout AlarmView;
	private TextView AlarmViewTop;
	private TextView AlarmViewBottom;

	private RelativeLayout StatusSmartHome;
	private LinearLayout StatusSmartHomeContent;
	private ImageView StatusImageSmartHome;
	private TextView StatusSmartHomeHeadline;

	private RelativeLayout LoadingActionSmartHome;

	/**
	 * These lists are indexed together with switchStatePos: the same position in each refers to
	 * one switch.
	 */
	public ArrayList<RelativeLayout> switchStateViewsOff = new ArrayList<>();
	public ArrayList<RelativeLayout> switchStateViewsOn = new ArrayList<>();

	// READERS
	JsonReadCommandConfirmTask readCommandConfirmTask;

	private ArrayList<Button> switchButtonsOff = new ArrayList<>();
	private ArrayList<Button> switchButtonsOn = new ArrayList<>();

	public ArrayList<Integer> switchStatePos = new ArrayList<>();

	private Switch activateSwitch;
	public boolean ISFIRSTRUN;

	// STORED COMMAND VALUES
	private int CommandType = 0;
	private String CommandObject = "";
	private String CommandMsg = "";

	private ArrayAdapter<String> deviceAdapter;
	private ArrayAdapter<CharSequence> mainAdapter;

	// STATUS TEXTS
	private TextView titleNoDevices;
	private TextView titleMainAlarm;

	private TextView ArmingStatusText;
	private TextView LastUpdateText;

	// SWIPE REFRESH
	private SwipeRefreshLayout swipeLayout;

}
