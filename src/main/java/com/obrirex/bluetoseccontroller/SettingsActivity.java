/*
 * Shows and edits the settings of up to three alarm systems as a PreferenceActivity: onCreate
 * inflates the preference tree from XML, looks up each slot's nested screen and fields, and wires
 * click and change listeners. Per-system values live in GlobalVars static fields (caption, name,
 * code, PIN) and in GlobalVars.prefs under keys ending in the system's phone code. The click
 * handlers copy those values into the fields, and onSharedPreferenceChanged copies edited captions
 * and PINs back through saveValues. Removing a system runs showAlertRemove, then removeEntry,
 * which starts writeTaskToken to post a token delete request, shifts the remaining slots and
 * rebuilds the visible list. The change listener is registered only between onResume and onPause,
 * and onPreferenceTreeClick adds a toolbar to each nested screen after it opens.
 */
package com.obrirex.bluetoseccontroller;

import static com.obrirex.bluetoseccontroller.GlobalVars.DEFAULT_SYNC_INTERVAL;
import static com.obrirex.bluetoseccontroller.GlobalVars.DEVICE_CAPTION_ALARM1;
import static com.obrirex.bluetoseccontroller.GlobalVars.DEVICE_CAPTION_ALARM2;
import static com.obrirex.bluetoseccontroller.GlobalVars.DEVICE_CAPTION_ALARM3;
import static com.obrirex.bluetoseccontroller.GlobalVars.DEVICE_NAME_ALARM1;
import static com.obrirex.bluetoseccontroller.GlobalVars.DEVICE_NAME_ALARM2;
import static com.obrirex.bluetoseccontroller.GlobalVars.DEVICE_NAME_ALARM3;
import static com.obrirex.bluetoseccontroller.GlobalVars.PHONE_ALARM1;
import static com.obrirex.bluetoseccontroller.GlobalVars.PHONE_ALARM2;
import static com.obrirex.bluetoseccontroller.GlobalVars.PHONE_ALARM3;
import static com.obrirex.bluetoseccontroller.GlobalVars.PIN_ALARM1;
import static com.obrirex.bluetoseccontroller.GlobalVars.PIN_ALARM2;
import static com.obrirex.bluetoseccontroller.GlobalVars.PIN_ALARM3;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Registered as the change listener on its own preference screen's SharedPreferences, so text
 * typed into the fields reaches onSharedPreferenceChanged while the activity is in front.
 */
public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * Keys of the XML preferences. The same strings are passed to findPreference and compared with
	 * the changed key in onSharedPreferenceChanged, so renaming one here needs the same change in
	 * the preferences XML. The three ALARM groups follow one naming pattern with slot numbers 1 to
	 * 3.
	 */
	public static final String KEY_DEVICE_CAPTION_ALARM1 = "device_caption_alarm1";
	public static final String KEY_PIN_ALARM1 = "pin_code_alarm1";
	public static final String KEY_DEVICE_NAME_ALARM1 = "device_name_alarm1";
	public static final String KEY_PHONE_NUMBER_ALARM1 = "phone_number_alarm1";
	public static final String KEY_COMMAND_ALERT_OFF_ALARM1 = "command_alert_off_alarm1";
	public static final String KEY_COMMAND_ARMING_ALARM1 = "command_arming_alarm1";
	public static final String KEY_COMMAND_DISARMING_ALARM1 = "command_disarming_alarm1";
	public static final String KEY_COMMAND_PARTLY_ARMING_ALARM1 = "command_partly_arming_alarm1";
	public static final String KEY_COMMAND_DEVICE_OFF_DEVICE1 = "command_device_off_device1";
	public static final String KEY_COMMAND_DEVICE_ON_DEVICE1 = "command_device_on_device1";
	public static final String KEY_DEVICE_NAME_DEVICE1 = "device_name_device1";
	public static final String KEY_PHONE_NUMBER_DEVICE1 = "phone_number_device1";
	public static final String KEY_DEVICE_CAPTION_ALARM2 = "device_caption_alarm2";
	public static final String KEY_PIN_ALARM2 = "pin_code_alarm2";
	public static final String KEY_DEVICE_NAME_ALARM2 = "device_name_alarm2";
	public static final String KEY_PHONE_NUMBER_ALARM2 = "phone_number_alarm2";
	public static final String KEY_COMMAND_ALERT_OFF_ALARM2 = "command_alert_off_alarm2";
	public static final String KEY_COMMAND_ARMING_ALARM2 = "command_arming_alarm2";
	public static final String KEY_COMMAND_DISARMING_ALARM2 = "command_disarming_alarm2";
	public static final String KEY_COMMAND_PARTLY_ARMING_ALARM2 = "command_partly_arming_alarm2";
	public static final String KEY_COMMAND_DEVICE_OFF_DEVICE2 = "command_device_off_device2";
	public static final String KEY_COMMAND_DEVICE_ON_DEVICE2 = "command_device_on_device2";
	public static final String KEY_DEVICE_NAME_DEVICE2 = "device_name_device2";
	public static final String KEY_PHONE_NUMBER_DEVICE2 = "phone_number_device2";
	public static final String KEY_DEVICE_CAPTION_ALARM3 = "device_caption_alarm3";
	public static final String KEY_PIN_ALARM3 = "pin_code_alarm3";
	public static final String KEY_DEVICE_NAME_ALARM3 = "device_name_alarm3";
	public static final String KEY_PHONE_NUMBER_ALARM3 = "phone_number_alarm3";
	public static final String KEY_COMMAND_ALERT_OFF_ALARM3 = "command_alert_off_alarm3";
	public static final String KEY_COMMAND_ARMING_ALARM3 = "command_arming_alarm3";
	public static final String KEY_COMMAND_DISARMING_ALARM3 = "command_disarming_alarm3";
	public static final String KEY_COMMAND_PARTLY_ARMING_ALARM3 = "command_partly_arming_alarm3";
	public static final String KEY_COMMAND_DEVICE_OFF_DEVICE3 = "command_device_off_device3";
	public static final String KEY_COMMAND_DEVICE_ON_DEVICE3 = "command_device_on_device3";
	public static final String KEY_DEVICE_NAME_DEVICE3 = "device_name_device3";
	public static final String KEY_PHONE_NUMBER_DEVICE3 = "phone_number_device3";
	public static final String KEY_MAIN_DEVICE_TYPE = "main_device_type";
	public static final String KEY_COMMAND_STATUS_ALARM1 = "command_status_alarm1";
	public static final String KEY_COMMAND_STATUS_ALARM2 = "command_status_alarm2";
	public static final String KEY_COMMAND_STATUS_ALARM3 = "command_status_alarm3";
	/**
	 * Phone code sent as the code form field by writeTaskToken. deleteOnlineToken sets it just
	 * before starting the task, and doInBackground reads it from this field rather than from a
	 * parameter.
	 */
	private String deleteCode = "";
	private String AlarmtabServerAddress;

	/**
	 * Parallel arrays from resources: syncEntries[i] is the label shown for the numeric string
	 * syncEntriesValues[i], so both arrays must keep the same length and order.
	 */
	String[] syncEntries, syncEntriesValues;

	/**
	 * prefMainAlarm is the parent list that holds the per-system screens prefAlarm1 to prefAlarm3.
	 * These children are removed and re-added so that only slots up to GlobalVars.ALARM_COUNT are
	 * shown.
	 */
	@SuppressWarnings("deprecation")
	private PreferenceScreen prefMainAlarm, prefAlarm1, prefAlarm2, prefAlarm3, rootView;
	/**
	 * Switches that mirror each system's AskPINForCommand flag; their change listeners copy the
	 * value into GlobalVars.prefs.
	 */
	private MySwitchPreference pinActivateAlarm1, pinActivateAlarm2, pinActivateAlarm3;
	private EditTextPreference deviceCaptionAlarm1, deviceNameAlarm1, codeAlarm1, pinAlarm1;
	private EditTextPreference deviceCaptionAlarm2, deviceNameAlarm2, codeAlarm2, pinAlarm2;
	private EditTextPreference deviceCaptionAlarm3, deviceNameAlarm3, codeAlarm3, pinAlarm3;
	/**
	 * Sync interval choices per system; the chosen string is parsed and stored as an int under
	 * onlineSyncInterval plus the phone code.
	 */
	private ListPreference syncIntervalAlarm1, syncIntervalAlarm2, syncIntervalAlarm3;	
	/**
	 * Per-system delete entries; each one opens showAlertRemove with its own slot number.
	 */
	private Preference deleteButtonAlarm1, deleteButtonAlarm2, deleteButtonAlarm3;
	private Preference prefDealer, prefDeveloper, prefCurrAlarm, clearLog, addButtonAlarm;
	
	private EditTextPreference addDeviceNameAlarm;
	private EditTextPreference addPhoneAlarm;
	/**
	 * Two add entries, one on the main page and one in the alarm list. Both open SetupActivity,
	 * and showAddButton and removeAddButton enable or disable them together.
	 */
	private PreferenceScreen prefAddAlarmHome, prefAddAlarm;

	/**
	 * Default shared preferences of this context. removeEntry writes currCentral and currCode
	 * here, while most other reads and writes go through GlobalVars.prefs.
	 */
	public SharedPreferences prefs;
	
	private ActionBar actionBar;
	
    private Context context;

    public Application Global; // Reference for global variables
    
    /**
     * Gives a 30 ms vibration as feedback on most clicks in this screen.
     */
    private Vibrator vib;
    
    /**
     * Pending token delete request, if any. deleteOnlineToken cancels it before starting a
     * replacement, so this field holds at most one task.
     */
    writeTaskToken writeTokenTask;
    
    Toolbar bar;
	
	@SuppressLint("NewApi") @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The preference tree must be inflated before any findPreference call below, because those
		// calls return null otherwise.
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        context = this;
        
        // Casts the application object to GlobalVars; this throws ClassCastException unless the
        // app's application class is GlobalVars.
        Global = (GlobalVars) getApplication();
		
	    vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);   
	    
		// Force orientation
		if (getResources().getBoolean(R.bool.portrait_only)) {
		    // Portrait is forced only when the boolean resource portrait_only is true, so resource
		    // qualifiers decide this per device configuration.
		    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    	
		}
		
		// API levels above 10 have the framework action bar. Its up arrow is enabled there, and
		// taps on it reach onMenuItemSelected as android.R.id.home.
		if(Build.VERSION.SDK_INT > 10) {
			// Back button im Header
			actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.pref_settings_title);
		}
		
		// These casts require the XML to declare each key with the matching preference type. A
		// missing key leaves the field null, and the listener setup below then throws.
		prefMainAlarm = (PreferenceScreen) findPreference("pref_alarm_center");
		prefAlarm1 = (PreferenceScreen) findPreference("pref_alarm_system1");
		prefAlarm2 = (PreferenceScreen) findPreference("pref_alarm_system2");
		prefAlarm3 = (PreferenceScreen) findPreference("pref_alarm_system3");
		
		deleteButtonAlarm1 = findPreference("delete_button_alarm1");          
		deleteButtonAlarm2 = findPreference("delete_button_alarm2");          
		deleteButtonAlarm3 = findPreference("delete_button_alarm3");     

	 	deviceCaptionAlarm1 = (EditTextPreference) findPreference(KEY_DEVICE_CAPTION_ALARM1);
	 	deviceCaptionAlarm2 = (EditTextPreference) findPreference(KEY_DEVICE_CAPTION_ALARM2);
	 	deviceCaptionAlarm3 = (EditTextPreference) findPreference(KEY_DEVICE_CAPTION_ALARM3);

	 	deviceNameAlarm1 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_ALARM1);
	 	deviceNameAlarm2 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_ALARM2);
	 	deviceNameAlarm3 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_ALARM3);

	 	// The activation code fields use literal keys rather than KEY constants. They only display
	 	// the phone code and are made unselectable further down.
	 	codeAlarm1 = (EditTextPreference) findPreference("activation_code_alarm1");
	 	codeAlarm2 = (EditTextPreference) findPreference("activation_code_alarm2");
	 	codeAlarm3 = (EditTextPreference) findPreference("activation_code_alarm3");
	 	
	 	pinAlarm1 = (EditTextPreference) findPreference(KEY_PIN_ALARM1);
	 	pinAlarm2 = (EditTextPreference) findPreference(KEY_PIN_ALARM2);
	 	pinAlarm3 = (EditTextPreference) findPreference(KEY_PIN_ALARM3);
	 	
	 	pinActivateAlarm1 = (MySwitchPreference) findPreference("pin_activate_alarm1");
	 	pinActivateAlarm2 = (MySwitchPreference) findPreference("pin_activate_alarm2");
	 	pinActivateAlarm3 = (MySwitchPreference) findPreference("pin_activate_alarm3");

	 	syncIntervalAlarm1 = (ListPreference) findPreference("sync_interval_alarm1");
	 	syncIntervalAlarm2 = (ListPreference) findPreference("sync_interval_alarm2");
	 	syncIntervalAlarm3 = (ListPreference) findPreference("sync_interval_alarm3");
		
	 	// Titles and summaries come from the GlobalVars static fields. Statically imported fields
	 	// are read live, so later assignments in saveValues show up on the next read.
	 	prefAlarm1.setTitle(DEVICE_CAPTION_ALARM1);
	 	prefAlarm2.setTitle(DEVICE_CAPTION_ALARM2);
	 	prefAlarm3.setTitle(DEVICE_CAPTION_ALARM3);
			
	 	prefAlarm1.setSummary(DEVICE_NAME_ALARM1);
	 	prefAlarm2.setSummary(DEVICE_NAME_ALARM2);
	 	prefAlarm3.setSummary(DEVICE_NAME_ALARM3);
	 	
	 	syncEntries = getResources().getStringArray(R.array.sync_interval_entries);
	 	syncEntriesValues = getResources().getStringArray(R.array.sync_interval_entriesvalues);
	 	
	 	// Phone code of the current system, defaulting to the first system's code; only the dealer
	 	// lookups below use this value.
	 	String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		// An empty stored address is treated like a missing one, so both cases end up with the
		// same default host.
		String serverAddress = prefs.getString("AlarmtabServerAddress", "sync-server.example");
		if (!serverAddress.equals("")) {
			AlarmtabServerAddress = serverAddress;	
		} else {
			AlarmtabServerAddress = "sync-server.example";
		}
	 	
		// Returning true lets the switch also store its own value. The copy is keyed by the code
		// held in GlobalVars when the switch changes, so it follows whichever system currently
		// occupies slot 1.
		pinActivateAlarm1.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean value = (boolean) newValue;
				GlobalVars.prefs.edit().putBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM1, value).commit();
				return true;
			}
		});
	 	
		// Same as the slot 1 switch, keyed by PHONE_ALARM2.
		pinActivateAlarm2.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean value = (boolean) newValue;
				GlobalVars.prefs.edit().putBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM2, value).commit();
				return true;
			}
		});
	 	
		// Same as the slot 1 switch, keyed by PHONE_ALARM3.
		pinActivateAlarm3.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean value = (boolean) newValue;
				GlobalVars.prefs.edit().putBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM3, value).commit();
				return true;
			}
		});
	 	
		// ListPreference values arrive as strings, so an entry value such as "15" is stored as the
		// int 15. A value that is not a plain integer would throw NumberFormatException here.
		syncIntervalAlarm1.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value = Integer.parseInt((String) newValue);
				GlobalVars.prefs.edit().putInt("onlineSyncInterval" + GlobalVars.PHONE_ALARM1, value).commit();
				return true;
			}
		});
	 	
		// Same as slot 1, stored under the PHONE_ALARM2 key.
		syncIntervalAlarm2.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value = Integer.parseInt((String) newValue);
				GlobalVars.prefs.edit().putInt("onlineSyncInterval" + GlobalVars.PHONE_ALARM2, value).commit();
				return true;
			}
		});
	 	
		// Same as slot 1, stored under the PHONE_ALARM3 key.
		syncIntervalAlarm3.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value = Integer.parseInt((String) newValue);
				GlobalVars.prefs.edit().putInt("onlineSyncInterval" + GlobalVars.PHONE_ALARM3, value).commit();
				return true;
			}
		});
	 	
		// prefCurrAlarm is the shortcut on the main page to the currently selected system.
		prefCurrAlarm = findPreference("pref_curr_alarm_system");
		prefAddAlarmHome = (PreferenceScreen) findPreference("pref_add_home");
		prefAddAlarm = (PreferenceScreen) findPreference("pref_add_alarm_system");
		
		addButtonAlarm = findPreference("add_alarm_system_button");          
		addDeviceNameAlarm = (EditTextPreference) findPreference("add_device_name_alarm");
		addPhoneAlarm = (EditTextPreference) findPreference("add_phone_number_alarm");	 	
		
		// Opens the current system's nested screen by simulating a tap on row 0, 1 or 2 of
		// prefMainAlarm's list, so those rows must stay in slot order with system 1 first. A
		// currCode that matches none of the three codes opens nothing.
		prefCurrAlarm.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Read on each click rather than reused from onCreate, so the lookup reflects
				// later changes to the stored setting.
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				if (currCode.equals(GlobalVars.PHONE_ALARM1)) {
					prefMainAlarm.onItemClick(null, null, 0, 0);
				} else if (currCode.equals(GlobalVars.PHONE_ALARM2)) {
					prefMainAlarm.onItemClick(null, null, 1, 0);
				} else if (currCode.equals(GlobalVars.PHONE_ALARM3)) {
					prefMainAlarm.onItemClick(null, null, 2, 0);
				}
				return true;
			}
	
		});
		//currCentral
		int currCentral = GlobalVars.prefs.getInt("currCentral", 1);
		String currTitle;
		String currSubtitle;
		if (currCentral == 2) {
			currTitle = DEVICE_CAPTION_ALARM2 + "";
			currSubtitle = DEVICE_NAME_ALARM2.toUpperCase() + "";
		} else if (currCentral == 3) {
			currTitle = DEVICE_CAPTION_ALARM3 + "";
			currSubtitle = DEVICE_NAME_ALARM3.toUpperCase() + "";
		} else {
			currTitle = DEVICE_CAPTION_ALARM1 + "";
			currSubtitle = DEVICE_NAME_ALARM1.toUpperCase() + "";
		}
		prefCurrAlarm.setTitle(currTitle);
		
		prefDealer = findPreference("pref_company");
		prefDeveloper = findPreference("pref_developer");
		// Dealer data is stored per system under keys ending in the phone code, so it follows the
		// currCode read earlier in onCreate.
		prefDealer.setTitle(GlobalVars.prefs.getString("dealer_caption_alarm" + currCode, "Example Dealer"));
		
		// Only non-empty parts are appended. With address "Main St 1", postcode "12345", town
		// "Town" and phone "555", the result is Main St 1, a newline, 12345 Town, a blank line,
		// then LABEL: 555, where LABEL is the upper-cased phone_no_title string.
		String dealerText = "";
		String dealerAddress = GlobalVars.prefs.getString("dealer_address_alarm" + currCode, "");
		String dealerPlz = GlobalVars.prefs.getString("dealer_plz_alarm" + currCode, "");
		String dealerOrt = GlobalVars.prefs.getString("dealer_ort_alarm" + currCode, "");
		String dealerPhone = GlobalVars.prefs.getString("dealer_phone_alarm" + currCode, "");
		String dealerFax = GlobalVars.prefs.getString("dealer_fax_alarm" + currCode, "");
		String dealerMail = GlobalVars.prefs.getString("dealer_mail_alarm" + currCode, "");
		
    	if (!dealerAddress.equals("")) {
    		dealerText += dealerAddress + "\n";
    	}
    	if (!dealerPlz.equals("")) {
    		dealerText += dealerPlz + " ";
    	}
    	if (!dealerOrt.equals("")) {
    		dealerText += dealerOrt + "\n";
    	}
    	
    	if (!dealerPhone.equals("")) {
    		dealerText += "\n" + getString(R.string.phone_no_title).toUpperCase() + ": " + dealerPhone;
    	} 
    	if (!dealerFax.equals("")) {
    		dealerText += "\n" + getString(R.string.fax_title).toUpperCase() + ": " + dealerFax;
    	}
    	if (!dealerMail.equals("")) {
    		dealerText += "\n" + getString(R.string.mail_address_title).toUpperCase() + ": " + dealerMail;
    	}  

		prefDealer.setSummary(dealerText);

		// The stored dealer link is used as is unless it is exactly the empty string. In that case
		// a shop address is built with the dealer name appended as the altab query value. NEW_TASK
		// with CLEAR_TASK starts the browser in a fresh task of its own.
		prefDealer.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(30);
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		        String link = "";
				String dealer_name = GlobalVars.prefs.getString("dealer_name_alarm" + currCode, "D000001");
				String dealer_link = GlobalVars.prefs.getString("dealer_link_alarm" + currCode, "D000001");
				if (dealer_link.equals("")) {
					link = "https://shop.dealer.example/Neuheiten:::213.html?altab="+ dealer_name;		
				} else {
					link = GlobalVars.prefs.getString("dealer_link_alarm" + currCode, "https://shop.dealer.example/Neuheiten:::213.html");		
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);			
				startActivity(browserIntent);
				return true;
			}
        });  
		
		// Opens a fixed developer page in the browser, using the same task flags as the dealer
		// entry.
		prefDeveloper.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(30);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.developer.example"));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);			
				startActivity(browserIntent);
				return true;
			}
        });  
		
		// Hides the screens of empty slots and enables adding while the count is below the
		// maximum. For example, ALARM_COUNT 1 removes the screens of slots 2 and 3 and keeps slot
		// 1. A count of 3 or more that is still below MAX_COUNT falls into default and keeps all
		// three.
		if (GlobalVars.ALARM_COUNT < GlobalVars.MAX_COUNT) {
			switch (GlobalVars.ALARM_COUNT) {
			case 0:
   				prefMainAlarm.removePreference(prefAlarm1);
   				prefMainAlarm.removePreference(prefAlarm2);
   				prefMainAlarm.removePreference(prefAlarm3);
				break;
			case 1:
   				prefMainAlarm.removePreference(prefAlarm2);
				prefMainAlarm.removePreference(prefAlarm3);
				break;
			case 2:
   				prefMainAlarm.removePreference(prefAlarm3);
				break;
			default:
				break;
			}
			showAddButton("alarm");
		} else {
			// At the maximum, the add entries stay visible but disabled.
			removeAddButton("alarm");
		}

		// Titles are refreshed before the nested list opens, so captions changed since onCreate
		// are shown.
		prefMainAlarm.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(30);
				setTitlesAlarm();
				return true;
			}
        });  
		
		// Finds the index of the stored interval in syncEntriesValues; if no value matches,
		// position stays 0 and the first label is shown. For example, values 5, 15 and 60 with a
		// stored 15 give position 1 and the summary syncEntries[1].
		prefAlarm1.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				int position = 0;
				for (int i = 0; i < syncEntriesValues.length; i++) {
					if (Integer.parseInt(syncEntriesValues[i]) == 
							GlobalVars.prefs.getInt("onlineSyncInterval" + PHONE_ALARM1, DEFAULT_SYNC_INTERVAL)) {
						position = i; 
						break;
					}
				}
				vib.vibrate(30);
				// setText stores each value in shared preferences, so a changed value also reaches
				// onSharedPreferenceChanged while that listener is registered. Code and name are
				// shown upper-cased.
				deviceCaptionAlarm1.setText(DEVICE_CAPTION_ALARM1);
				deviceNameAlarm1.setText(DEVICE_NAME_ALARM1.toUpperCase());
				codeAlarm1.setText(PHONE_ALARM1.toUpperCase());
				pinAlarm1.setText(PIN_ALARM1);
				deviceCaptionAlarm1.setSummary(DEVICE_CAPTION_ALARM1);
				deviceNameAlarm1.setSummary(DEVICE_NAME_ALARM1.toUpperCase());
				codeAlarm1.setSummary(PHONE_ALARM1.toUpperCase());
				pinAlarm1.setSummary(PIN_ALARM1);
				// The PIN prompt flag defaults to true when nothing is stored for this code.
				pinActivateAlarm1.setChecked(GlobalVars.prefs.getBoolean("AskPINForCommand" + PHONE_ALARM1, true));
				syncIntervalAlarm1.setSummary(syncEntries[position]);
				// Records under SettingsCurrCode the code of the system whose screen was opened
				// last.
				GlobalVars.prefs.edit().putString("SettingsCurrCode", PHONE_ALARM1).commit();
				return true;
			}
        });  

		// Same steps as slot 1, using the slot 2 fields and PHONE_ALARM2.
		prefAlarm2.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				int position = 0;
				for (int i = 0; i < syncEntriesValues.length; i++) {
					if (Integer.parseInt(syncEntriesValues[i]) == 
							GlobalVars.prefs.getInt("onlineSyncInterval" + PHONE_ALARM2, DEFAULT_SYNC_INTERVAL)) {
						position = i; 
						break;
					}
				}
				vib.vibrate(30);
				deviceCaptionAlarm2.setText(DEVICE_CAPTION_ALARM2);
				deviceNameAlarm2.setText(DEVICE_NAME_ALARM2.toUpperCase());
				codeAlarm2.setText(PHONE_ALARM2.toUpperCase());
				pinAlarm2.setText(PIN_ALARM2);
				deviceCaptionAlarm2.setSummary(DEVICE_CAPTION_ALARM2);
				deviceNameAlarm2.setSummary(DEVICE_NAME_ALARM2.toUpperCase());
				codeAlarm2.setSummary(PHONE_ALARM2.toUpperCase());
				pinAlarm2.setSummary(PIN_ALARM2);
				pinActivateAlarm2.setChecked(GlobalVars.prefs.getBoolean("AskPINForCommand" + PHONE_ALARM2, true));
				syncIntervalAlarm2.setSummary(syncEntries[position]);
				GlobalVars.prefs.edit().putString("SettingsCurrCode", PHONE_ALARM2).commit();
				return true;
			}
        });  

		// Same steps as slot 1, using the slot 3 fields and PHONE_ALARM3.
		prefAlarm3.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				int position = 0;
				for (int i = 0; i < syncEntriesValues.length; i++) {
					if (Integer.parseInt(syncEntriesValues[i]) == 
							GlobalVars.prefs.getInt("onlineSyncInterval" + PHONE_ALARM3, DEFAULT_SYNC_INTERVAL)) {
						position = i; 
						break;
					}
				}
				vib.vibrate(30);
				deviceCaptionAlarm3.setText(DEVICE_CAPTION_ALARM3);
				deviceNameAlarm3.setText(DEVICE_NAME_ALARM3.toUpperCase());
				codeAlarm3.setText(PHONE_ALARM3.toUpperCase());
				pinAlarm3.setText(PIN_ALARM3);
				deviceCaptionAlarm3.setSummary(DEVICE_CAPTION_ALARM3);
				deviceNameAlarm3.setSummary(DEVICE_NAME_ALARM3.toUpperCase());
				codeAlarm3.setSummary(PHONE_ALARM3.toUpperCase());
				pinAlarm3.setSummary(PIN_ALARM3);
				pinActivateAlarm3.setChecked(GlobalVars.prefs.getBoolean("AskPINForCommand" + PHONE_ALARM3, true));
				syncIntervalAlarm3.setSummary(syncEntries[position]);
				GlobalVars.prefs.edit().putString("SettingsCurrCode", PHONE_ALARM3).commit();
				return true;
			}
        });  
		
		// The add entry in the alarm list and the one on the main page lead to the same setup
		// flow.
		prefAddAlarm.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(30);
	    		showSetup();	    		
				return true;
			}
        });  
		
		prefAddAlarmHome.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(30);
	    		showSetup();	    		
				return true;
			}
        });  

		// One oPCL instance serves the three PIN fields. The name and code fields are made
		// unselectable, so tapping them opens no editor and they only display values.
		oPCL pcl = new oPCL();
		deviceNameAlarm1.setSelectable(false);
		deviceNameAlarm2.setSelectable(false);
		deviceNameAlarm3.setSelectable(false);
		codeAlarm1.setSelectable(false);
		codeAlarm2.setSelectable(false);
		codeAlarm3.setSelectable(false);
		pinAlarm1.setOnPreferenceClickListener(pcl);
		pinAlarm2.setOnPreferenceClickListener(pcl);
		pinAlarm3.setOnPreferenceClickListener(pcl);

		// The slot number decides which system showAlertRemove and removeEntry act on.
		deleteButtonAlarm1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		  @Override
		  public boolean onPreferenceClick(Preference arg0) {
			  vib.vibrate(30);	    		
			  showAlertRemove("alarm", 1);	    		 
		      return true;
		  }
		});

		deleteButtonAlarm2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		  @Override
		  public boolean onPreferenceClick(Preference arg0) {
			  vib.vibrate(30);	    		
			  showAlertRemove("alarm", 2);	    		 
		      return true;
		  }
		});

		deleteButtonAlarm3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		  @Override
		  public boolean onPreferenceClick(Preference arg0) {
			  vib.vibrate(30);	    		
			  showAlertRemove("alarm", 3);	    		 
		      return true;
		  }
		});
	}

	/**
	 * Asks before clearing the log; only the yes button calls GlobalVars.clearLog and shows the
	 * confirmation toast.
	 */
	private void showClearLogAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setMessage(R.string.clearLogInfoText)
    		.setTitle(R.string.clearLogInfoTitle);
    	builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.cancel();
    		}
    	});
    	builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			GlobalVars.clearLog();
                dialog.cancel();    
                Toast.makeText(context, context.getResources().getString(R.string.clearLogConfirm), Toast.LENGTH_SHORT).show();
    		}
    	});
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
    }
	
	/**
	 * Any type other than "alarm" selects the device wording.
	 */
	private void showAlertIncomplete(String thisType) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		int messageText = R.string.alert_incomplete_alarm_text;
		if (!thisType.equals("alarm")) {
			messageText = R.string.alert_incomplete_device_text;
		} 

    	builder.setMessage(messageText)
    		.setTitle(R.string.alert_incomplete_title);
    	builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();    
    		}
    	});
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
    }
	
	/**
	 * Builds a yes or no dialog from the dialog_ask layout. An entry outside 1 to 3 falls back to
	 * slot 1's screen and caption.
	 */
	private void showAlertRemove(final String thisType, final int thisEntry) {
		final String typeName = context.getResources().getString(R.string.alarm_system_text) + " " + thisEntry;
		final String devName;
		final PreferenceScreen thisPref;
		switch (thisEntry) {
		case 1:
			thisPref = prefAlarm1;
			devName = DEVICE_CAPTION_ALARM1;
			break;
		case 2:
			thisPref = prefAlarm2;
			devName = DEVICE_CAPTION_ALARM2;
			break;
		case 3:
			thisPref = prefAlarm3;
			devName = DEVICE_CAPTION_ALARM3;
			break;
		default:
			thisPref = prefAlarm1;
			devName = DEVICE_CAPTION_ALARM1;
			break;
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialog = inflater.inflate(R.layout.dialog_ask, null);
		TextView headline = (TextView)dialog.findViewById(R.id.dialog_headline);
		TextView text = (TextView)dialog.findViewById(R.id.dialog_text);
		headline.setText(R.string.alert_remove_alarm_title);
		text.setText(R.string.alert_remove_alarm_text);
		builder.setView(dialog);

		// On yes, the removal runs first and adding is enabled again because a slot is now free.
		// Then the slot's nested screen dialog is dismissed so the user is back on the list.
		builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   dialog.cancel();
	        	   removeEntry(thisType, thisEntry);
	        	   showAddButton(thisType);
	        	   String s = typeName + " \"" + devName + "\" " + context.getResources().getString(R.string.deleted);
	        	   showToast(thisType, "removed");
	        	   thisPref.getDialog().dismiss();
	           }
	       });
		builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
			});

        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
    }
	
	/**
	 * Delegates to AppStatus; deleteOnlineToken sends nothing when this returns false.
	 */
	public boolean checkOnline() {
		return AppStatus.getInstance(this).isOnline(this);
	}
	
	/**
	 * Starts the server-side token delete only when online and when a token exists; a call made
	 * offline is dropped with no retry. deleteCode is assigned before the token check, so it
	 * changes even when no request follows.
	 */
	private void deleteOnlineToken(String token, String code) {
		if (checkOnline()) { 
			deleteCode = code;
			if (!token.equals("")) {
				// A task that is still pending is cancelled with interruption and replaced by the
				// new one.
				if (writeTokenTask != null) {
					writeTokenTask.cancel(true);
			        writeTokenTask = null;
				}
				this.writeTokenTask = new writeTaskToken();
				Utils.executeAsyncTask(writeTokenTask);				

			}
		} 
	}
	
	/**
	 * Removes the system in slot thisEntry, moves later systems down and corrects the current
	 * system. deleteOnlineToken receives the slot's code before GlobalVars.resetAlarm runs, so the
	 * request names the removed system. The slot screens are taken out here and re-added below in
	 * slot order.
	 */
	private void removeEntry(String thisType, int thisEntry) {
		String fbToken = GlobalVars.prefs.getString("fbToken", "");
		switch (thisEntry) {
		case 1:
			deleteOnlineToken(fbToken, PHONE_ALARM1);
			GlobalVars.resetAlarm(1);
			// When systems exist behind slot 1, changeEntry(1) is called, plus changeEntry(2) when
			// there are three. The current system becomes slot 2 if it was slot 3 and slot 1
			// otherwise; for example, removing slot 1 of three while slot 3 is current leaves slot
			// 2 current.
			if (GlobalVars.ALARM_COUNT > 1) {
				GlobalVars.changeEntry(1);
				if (GlobalVars.ALARM_COUNT > 2) {
					GlobalVars.changeEntry(2);
	   				prefMainAlarm.removePreference(prefAlarm1);
	   				prefMainAlarm.removePreference(prefAlarm2);
	   				prefMainAlarm.removePreference(prefAlarm3);
				} else {
	   				prefMainAlarm.removePreference(prefAlarm1);
	   				prefMainAlarm.removePreference(prefAlarm2);
				}
				if (prefs.getInt("currCentral", 1) == 3) {
					prefs.edit().putInt("currCentral", 2).commit();
					prefs.edit().putString("currCode", PHONE_ALARM2).commit();
				} else {
					prefs.edit().putInt("currCentral", 1).commit();
					prefs.edit().putString("currCode", PHONE_ALARM1).commit();
				}
			} else {
   				prefMainAlarm.removePreference(prefAlarm1);
				prefs.edit().putInt("currCentral", 1).commit();
				prefs.edit().putString("currCode", PHONE_ALARM1).commit();
			}
			break;
		case 2:
			// Removing slot 2 of three calls changeEntry(2) and moves a current slot of 2 or 3 to
			// 2. With only two systems, a current slot 2 falls back to 1.
			deleteOnlineToken(fbToken, PHONE_ALARM2);
			GlobalVars.resetAlarm(2);
			if (GlobalVars.ALARM_COUNT > 2) {
				GlobalVars.changeEntry(2);
   				prefMainAlarm.removePreference(prefAlarm1);
   				prefMainAlarm.removePreference(prefAlarm2);
   				prefMainAlarm.removePreference(prefAlarm3);
				if (prefs.getInt("currCentral", 1) >= 2) {
					prefs.edit().putInt("currCentral", 2).commit();
					prefs.edit().putString("currCode", PHONE_ALARM2).commit();
				}
			} else {
				if (prefs.getInt("currCentral", 1) == 2) {
					prefs.edit().putInt("currCentral", 1).commit();
					prefs.edit().putString("currCode", PHONE_ALARM1).commit();
				}
   				prefMainAlarm.removePreference(prefAlarm1);
   				prefMainAlarm.removePreference(prefAlarm2);
			}
			break;
		case 3:
			// Slot 3 is the last slot, so no entry is moved down; a current slot 3 becomes 2.
			deleteOnlineToken(fbToken, PHONE_ALARM3);
			GlobalVars.resetAlarm(3);
			prefMainAlarm.removePreference(prefAlarm1);
			prefMainAlarm.removePreference(prefAlarm2);
			prefMainAlarm.removePreference(prefAlarm3);
			if (prefs.getInt("currCentral", 1) == 3) {
				prefs.edit().putInt("currCentral", 2).commit();
				prefs.edit().putString("currCode", PHONE_ALARM2).commit();
			}
			break;		
		default:
			break;
		}
		
		// The count drops by one after the slot-specific steps, and the new count decides which
		// screens are rebuilt.
		GlobalVars.ALARM_COUNT--;
		
		// Rewrite preference entries
		if (GlobalVars.ALARM_COUNT > 0) {
			// Write central details to preferences
			setCentralDetails();
			
			// setCentralDetails has just refilled all fields, and the screens are now re-added in
			// slot order up to the new count. For example, three systems minus one leaves
			// ALARM_COUNT at 2, so prefAlarm1 and prefAlarm2 come back with fresh titles and
			// prefAlarm3 stays out. At count 0 nothing is added and the list is empty.
			if (GlobalVars.ALARM_COUNT >= 1) {
				prefAlarm1.setTitle(DEVICE_CAPTION_ALARM1);
				prefAlarm1.setSummary(DEVICE_NAME_ALARM1);
				prefMainAlarm.addPreference(prefAlarm1);
				if (GlobalVars.ALARM_COUNT >= 2) {
					prefAlarm2.setTitle(DEVICE_CAPTION_ALARM2);
					prefAlarm2.setSummary(DEVICE_NAME_ALARM2);
					prefMainAlarm.addPreference(prefAlarm2);
					if (GlobalVars.ALARM_COUNT >= 3) {
						prefAlarm3.setTitle(DEVICE_CAPTION_ALARM3);
						prefAlarm3.setSummary(DEVICE_NAME_ALARM3);
						prefMainAlarm.addPreference(prefAlarm3);
					}
				}
				
			}
			
		}
		// State is saved and titles are refreshed whether or not any system remains.
		GlobalVars.savePrefState(getApplicationContext());
		setTitlesAlarm();
	}

	/**
	 * Sets all three titles and summaries regardless of ALARM_COUNT; screens that have been
	 * removed are not shown. Summaries are the upper-cased device names.
	 */
	private void setTitlesAlarm() {
		prefAlarm1.setTitle(DEVICE_CAPTION_ALARM1 + "");
		prefAlarm2.setTitle(DEVICE_CAPTION_ALARM2 + "");
		prefAlarm3.setTitle(DEVICE_CAPTION_ALARM3 + "");
		prefAlarm1.setSummary(DEVICE_NAME_ALARM1.toUpperCase() + "");
		prefAlarm2.setSummary(DEVICE_NAME_ALARM2.toUpperCase() + "");
		prefAlarm3.setSummary(DEVICE_NAME_ALARM3.toUpperCase() + "");
	}

	/**
	 * Disables both add entries and swaps in the grey icon; setIcon is called only on API levels
	 * above 10.
	 */
	@SuppressLint("NewApi")
	private void removeAddButton(String thisType) {
		if(Build.VERSION.SDK_INT > 10) {
			prefAddAlarm.setIcon(R.drawable.add_icon_disabled);
			prefAddAlarmHome.setIcon(R.drawable.add_icon_disabled);
		}
		prefAddAlarm.setEnabled(false);
		prefAddAlarmHome.setEnabled(false);
	}

	/**
	 * Counterpart of removeAddButton: it enables both entries and restores the normal icon.
	 */
	@SuppressLint("NewApi")
	private void showAddButton(String thisType) {
		if(Build.VERSION.SDK_INT > 10) {
			prefAddAlarm.setIcon(R.drawable.add_icon);
			prefAddAlarmHome.setIcon(R.drawable.add_icon);
		}
		prefAddAlarm.setEnabled(true);
		prefAddAlarmHome.setEnabled(true);
	}
	
	/**
	 * Saves state and marks the app as not in front. Unregistering here pairs with the
	 * registration in onResume, so preference changes made while the activity is not in front are
	 * not handled here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		GlobalVars.savePrefState(getApplicationContext());
	    GlobalVars.prefs.edit().putBoolean("appInFront", false).commit();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);		
	}

	/**
	 * Saves again on stop. Unregistering a listener that is already gone has no effect, so the
	 * repeat after onPause changes nothing.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GlobalVars.savePrefState(getApplicationContext());
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);		
	}

	/**
	 * Registers the change listener each time the activity comes back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();	      
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);		
	}
	
	/**
	 * Only the home item triggers an action; true is returned for every item, so none falls
	 * through to the default handling.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goBack();
			}
		return true;
	}
	
	/**
	 * Back runs goBack and then still passes the key on to the default handling.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	goBack();
	    } 
	    return super.onKeyDown(keyCode, event);    
	}
	
	/**
	 * Finishes this activity and starts MainActivity anew rather than returning through the back
	 * stack.
	 */
	public void goBack() {
    	finish();
        startActivity(new Intent(this, MainActivity.class));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Copies the slot's caption and PIN into the GlobalVars statics and saves them. It reads the
	 * summaries, not the texts, so it depends on onSharedPreferenceChanged having set the summary
	 * first. A null summary becomes the empty string, and a thisEntry outside 1 to 3 targets slot
	 * 1.
	 */
	private void saveValues(String thisType, int thisEntry) {
		EditTextPreference devCaption = null, pin = null;
		switch (thisEntry) { 
		case 1:
			devCaption = deviceCaptionAlarm1;
			pin = pinAlarm1;
			break;
		case 2:
			devCaption = deviceCaptionAlarm2;
			pin = pinAlarm2;
			break;
		case 3:
			devCaption = deviceCaptionAlarm3;
			pin = pinAlarm3;
			break;
		default:
			devCaption = deviceCaptionAlarm1;
			pin = pinAlarm1;
		}

		String devCaptionText = "";
		String pinText = "";
	
		// Appending "" turns the CharSequence summary into a String.
		if (devCaption.getSummary() != null) {
			devCaptionText += devCaption.getSummary() + "";
		}
		if (pin.getSummary() != null) {
			pinText += pin.getSummary() + "";
		} 
    	switch (thisEntry) {
		case 1:
			GlobalVars.DEVICE_CAPTION_ALARM1 = devCaptionText;
			GlobalVars.PIN_ALARM1 = pinText;
			break;
		case 2:
			GlobalVars.DEVICE_CAPTION_ALARM2 = devCaptionText;
			GlobalVars.PIN_ALARM2 = pinText;
			break;
		case 3:
			GlobalVars.DEVICE_CAPTION_ALARM3 = devCaptionText;
			GlobalVars.PIN_ALARM3 = pinText;
			break;
		default:
			GlobalVars.DEVICE_CAPTION_ALARM1 = devCaptionText;
			GlobalVars.PIN_ALARM1 = pinText;
    	}
		GlobalVars.savePrefState(getApplicationContext());	
	}
	
	/**
	 * Picks the toast text from type and action. An unknown action leaves the text empty, and
	 * every type other than "alarm" uses the device strings.
	 */
	private void showToast(String type, String action) {
		String s = "";
		if (type.equals("alarm")) {
			if (action.equals("changed")) {
				s = context.getResources().getString(R.string.changedSaved);
			} else if (action.equals("added")) {
				s = context.getResources().getString(R.string.addedSavedAlarm);
			} else if (action.equals("removed")) {
				s = context.getResources().getString(R.string.removedSavedAlarm);
			} 
		} else {
			if (action.equals("changed")) {
				s = context.getResources().getString(R.string.changedSaved);
			} else if (action.equals("added")) {
				s = context.getResources().getString(R.string.addedSavedDevice);
			} else if (action.equals("removed")) {
				s = context.getResources().getString(R.string.removedSavedDevice);
			} 
		}
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();		
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys with no preference in this tree give null here, and both branches below then skip
		// them.
		Preference pref = findPreference(key);

		if (pref instanceof EditTextPreference) {
			EditTextPreference etp = (EditTextPreference) pref;
			String value = etp.getText();
			// An empty or single-space text returns early without touching the summary or
			// GlobalVars, so the previous caption or PIN stays in effect. Any other text becomes
			// the summary that saveValues reads.
			if(!value.equals("") && !value.equals(" ")){
				etp.setSummary(value);
			} else {
				return;
			}
			int currCentral = GlobalVars.prefs.getInt("currCentral", 1);
			// Caption changes refresh all three titles. A caption or PIN change then saves that
			// slot and removes and re-adds its screen so the list shows the new title, and it
			// updates the shortcut title when that slot is the current one.
			if (key.equals(KEY_DEVICE_CAPTION_ALARM1) || 
					key.equals(KEY_DEVICE_CAPTION_ALARM2) || 
					key.equals(KEY_DEVICE_CAPTION_ALARM3)) {
				setTitlesAlarm();
			}
			if (key.equals(KEY_DEVICE_CAPTION_ALARM1) || 
					key.equals(KEY_PIN_ALARM1)) {
				saveValues("alarm", 1);
	   			prefMainAlarm.removePreference(prefAlarm1);
				prefAlarm1.setTitle(DEVICE_CAPTION_ALARM1);	
				prefMainAlarm.addPreference(prefAlarm1);
				if (currCentral == 1) {
					prefCurrAlarm.setTitle(DEVICE_CAPTION_ALARM1);
				}
			} else if (key.equals(KEY_DEVICE_CAPTION_ALARM2) || 
					key.equals(KEY_PIN_ALARM2)) {
					saveValues("alarm", 2);
		   			prefMainAlarm.removePreference(prefAlarm2);
					prefAlarm2.setTitle(DEVICE_CAPTION_ALARM2);	
					prefMainAlarm.addPreference(prefAlarm2);
					if (currCentral == 2) {
						prefCurrAlarm.setTitle(DEVICE_CAPTION_ALARM2);
					}
			} else if (key.equals(KEY_DEVICE_CAPTION_ALARM3) || 
					key.equals(KEY_PIN_ALARM3)) {
					saveValues("alarm", 3);
		   			prefMainAlarm.removePreference(prefAlarm3);
					prefAlarm3.setTitle(DEVICE_CAPTION_ALARM3);	
					prefMainAlarm.addPreference(prefAlarm3);
					if (currCentral == 3) {
						prefCurrAlarm.setTitle(DEVICE_CAPTION_ALARM3);
					}
			} 
		} else if (pref instanceof ListPreference) {
			// For list preferences the summary becomes the label of the selected entry, such as
			// the label paired with the chosen sync interval value.
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry().toString());	        
		} 
	}

	/**
	 * Finishes this activity before starting SetupActivity, so it is not left beneath it in the
	 * back stack.
	 */
	private void showSetup() {
		finish();
		startActivity(new Intent(this, SetupActivity.class));
	}
	
	/**
	 * Inserts settings_toolbar above the preference list, with a back arrow that finishes the
	 * activity. On API 16 and later it climbs three parents from the list to a LinearLayout and
	 * inserts the bar at index 0; older levels rebuild the content view instead.
	 */
	@SuppressLint("NewApi")
	private void setupToolbar() {
        // The toolbar layout could be different on certain versions of Android
        if (Build.VERSION.SDK_INT >= 16) {
            // Get the root content layout of the preferences
            LinearLayout contentRoot = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

            // Bind the toolbar
            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, contentRoot, false);
            contentRoot.addView(bar, 0); // insert at top
        } else {
            // Get the root content layout for the preferences
            ViewGroup rootContent = (ViewGroup) findViewById(android.R.id.content);

            // Get the list content from the contentRoot
            ListView content = (ListView) rootContent.getChildAt(0);

            // Remove the content => removeAllViews, similar to removeAll but include the internal array
            rootContent.removeAllViews();

            // Bind the new toolbar
            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, rootContent, false);

            // Set the list content padding, to keep it under the toolbar
            int height = bar.getHeight();

            // The bar has not been laid out yet, so its height is usually 0. The theme's
            // actionBarSize replaces it whenever the attribute resolves, and the list is padded
            // down by that amount.
            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                height = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
            content.setPadding(0, height, 0, 0);

            // Re-add all views back
            rootContent.addView(content);
            // The list is added before the bar, so the bar is drawn on top of the padded list
            // area.
            rootContent.addView(bar);
        }

        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
	
	/**
	 * Lets the framework create the view first. Only when that gives null, and only on API 16 and
	 * later, are the tags EditText, Spinner, CheckBox, RadioButton and CheckedTextView mapped to
	 * AppCompat widgets. For example, a CheckBox tag gives type 2 and an AppCompatCheckBox; any
	 * other name stays at -1 and null is returned, leaving creation to the inflater.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        if (view != null) {
            return view;
        }
        // return custom widgets for pre-L devices.
        if (Build.VERSION.SDK_INT >= 16) {
            int type = -1;
            switch (name) {
                case "EditText":
                    type = 0;
                    break;
                case "Spinner":
                    type = 1;
                    break;
                case "CheckBox":
                    type = 2;
                    break;
                case "RadioButton":
                    type = 3;
                    break;
                case "CheckedTextView":
                    type = 4;
                    break;
            }

            if (type == 0) {
                // Replace EditText with AppCompatEditText.
                return new AppCompatEditText(this, attrs);
            } else if (type == 1) {
                // Replace Spinner with AppCompatSpinner.
                return new AppCompatSpinner(this, attrs);
            } else if (type == 2) {
                // Replace CheckBox with AppCompatCheckBox.
                return new AppCompatCheckBox(this, attrs);
            } else if (type == 3) {
                // Replace RadioButton with AppCompatRadioButton.
                return new AppCompatRadioButton(this, attrs);
            } else if (type == 4) {
                // Replace CheckedTextView with AppCompatCheckedTextView.
                return new AppCompatCheckedTextView(this, attrs);
            }
        }
        return null;
    }
	
	@Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // super opens the nested screen's dialog first, so getDialog is already set when
        // setUpNestedScreen adds the toolbar. False is returned in every case.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference instanceof PreferenceScreen) {
            setUpNestedScreen((PreferenceScreen) preference);
        }
        return false;
    }

    /**
     * Adds settings_toolbar with the screen's title to a nested screen's dialog; its back arrow
     * dismisses the dialog and returns to the parent list.
     */
    public void setUpNestedScreen(PreferenceScreen preferenceScreen) {
        final Dialog dialog = preferenceScreen.getDialog();

        Toolbar bar;

        if (Build.VERSION.SDK_INT >= 14 /*Build.VERSION_CODES.ICE_CREAM_SANDWICH*/) {
            // From API 14 the list's direct parent is taken as a LinearLayout, and the bar is
            // inserted at index 0.
            LinearLayout root = (LinearLayout) dialog.findViewById(android.R.id.list).getParent();
            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            root.addView(bar, 0); // insert at top
        } else {
            ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);

            root.removeAllViews();

            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

            // Below API 14 the list is padded by the theme's actionBarSize, or by the bar's height
            // when the attribute does not resolve. The bar is added after the list so it sits on
            // top.
            int height;
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            else
                height = bar.getHeight();

            content.setPadding(0, height, 0, 0);

            root.addView(content);
            root.addView(bar);
        }

        bar.setTitle(preferenceScreen.getTitle());
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
	
	/**
	 * Refills the fields, summaries, switches and sync lists of all three slots from GlobalVars
	 * after removeEntry has changed them, whatever ALARM_COUNT is.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setCentralDetails() {
	 	String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
        
		deviceCaptionAlarm1.setText(DEVICE_CAPTION_ALARM1);  
		deviceNameAlarm1.setText(DEVICE_NAME_ALARM1.toUpperCase());  
		codeAlarm1.setText(PHONE_ALARM1.toUpperCase());
		pinAlarm1.setText(PIN_ALARM1);
		deviceCaptionAlarm2.setText(DEVICE_CAPTION_ALARM2);  
		deviceNameAlarm2.setText(DEVICE_NAME_ALARM2.toUpperCase());  
		codeAlarm2.setText(PHONE_ALARM2.toUpperCase());
		pinAlarm2.setText(PIN_ALARM2);
		deviceCaptionAlarm3.setText(DEVICE_CAPTION_ALARM3);  
		deviceNameAlarm3.setText(DEVICE_NAME_ALARM3.toUpperCase());  
		codeAlarm3.setText(PHONE_ALARM3.toUpperCase());
		pinAlarm3.setText(PIN_ALARM3);
		deviceCaptionAlarm1.setSummary(DEVICE_CAPTION_ALARM1);  
		deviceNameAlarm1.setSummary(DEVICE_NAME_ALARM1.toUpperCase());  
		codeAlarm1.setSummary(PHONE_ALARM1.toUpperCase());
		pinAlarm1.setSummary(PIN_ALARM1);
		deviceCaptionAlarm2.setSummary(DEVICE_CAPTION_ALARM2);  
		deviceNameAlarm2.setSummary(DEVICE_NAME_ALARM2.toUpperCase());  
		codeAlarm2.setSummary(PHONE_ALARM2.toUpperCase());
		pinAlarm2.setSummary(PIN_ALARM2);
		deviceCaptionAlarm3.setSummary(DEVICE_CAPTION_ALARM3);  
		deviceNameAlarm3.setSummary(DEVICE_NAME_ALARM3.toUpperCase());  
		codeAlarm3.setSummary(PHONE_ALARM3.toUpperCase());
		pinAlarm3.setSummary(PIN_ALARM3);
		
		pinActivateAlarm1.setChecked(GlobalVars.prefs.getBoolean("AskPINForCommand" + PHONE_ALARM1, true));
		pinActivateAlarm2.setChecked(GlobalVars.prefs.getBoolean("AskPINForCommand" + PHONE_ALARM2, true));
		pinActivateAlarm3.setChecked(GlobalVars.prefs.getBoolean("AskPINForCommand" + PHONE_ALARM3, true));
		// Each interval search falls back to index 0 when no entry value matches the stored int.
		int position1 = 0;
		for (int i = 0; i < syncEntriesValues.length; i++) {
			if (Integer.parseInt(syncEntriesValues[i]) == 
					GlobalVars.prefs.getInt("onlineSyncInterval" + PHONE_ALARM1, DEFAULT_SYNC_INTERVAL)) {
				position1 = i; 
				break;
			}
		}
		int position2 = 0;
		for (int i = 0; i < syncEntriesValues.length; i++) {
			if (Integer.parseInt(syncEntriesValues[i]) == 
					GlobalVars.prefs.getInt("onlineSyncInterval" + PHONE_ALARM2, DEFAULT_SYNC_INTERVAL)) {
				position2 = i; 
				break;
			}
		}
		int position3 = 0;
		for (int i = 0; i < syncEntriesValues.length; i++) {
			if (Integer.parseInt(syncEntriesValues[i]) == 
					GlobalVars.prefs.getInt("onlineSyncInterval" + PHONE_ALARM3, DEFAULT_SYNC_INTERVAL)) {
				position3 = i; 
				break;
			}
		}
		// setValueIndex also stores the chosen value in the list preference, so each list shows
		// the interval found for its code, or the first one.
		syncIntervalAlarm1.setValueIndex(position1);
		syncIntervalAlarm2.setValueIndex(position2);
		syncIntervalAlarm3.setValueIndex(position3);
		syncIntervalAlarm1.setSummary(syncEntries[position1]);
		syncIntervalAlarm2.setSummary(syncEntries[position2]);
		syncIntervalAlarm3.setSummary(syncEntries[position3]);
	}
    
    /**
     * Posts the token and deleteCode as a form to the delete script on AlarmtabServerAddress over
     * HTTPS. The result is 0 when the request completed and 1 when any exception was thrown, and
     * onPostExecute logs only the success case.
     */
    private class writeTaskToken extends AsyncTask<Void, Void, Integer> {
        boolean error = false;
        @Override
        protected void onPreExecute() {
        	// error is reset at each start and is set only in the failure path.
        	error = false;
            Log.e("Write Token Delete Task","Started");
        }
		@Override
		protected Integer doInBackground(Void... unused) {
	    	String url = "https://" + AlarmtabServerAddress + "/i/deletetoken.php";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            InputStream is = null;
	    	// The connect and read timeouts are both 3000 ms, so an unreachable server gives up
	    	// after about three seconds per phase.
	    	int timeoutConnection = 3000;
	    	int timeoutSocket = 3000;
	    	
			//Declare the timeout objects and set the values
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// Add your data
			String fbToken = GlobalVars.prefs.getString("fbToken", "");  			
	        nameValuePairs.add(new BasicNameValuePair("token", fbToken));
	        nameValuePairs.add(new BasicNameValuePair("code", deleteCode));
			// Registers the plain and TLS schemes on their standard ports, 80 and 443, for the
			// thread-safe connection manager.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
	    	ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParameters,
	    		schemeRegistry);
            HttpClient httpclient = new DefaultHttpClient(cm, httpParameters);
            HttpPost httppost = new HttpPost(url);
            try {
                // The form is URL-encoded, for example token=abc&code=xyz. Any exception from
                // encoding, executing or reading the entity makes the task return 1.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                cm.closeExpiredConnections();
            } catch (Exception e) {
            	e.printStackTrace();
                Log.e("Write Token Delete", "Error" + "\n" + e.toString());
                error = true;
                return 1;
            } finally {
                // The connection manager is shut down on both the success path and the failure
                // path, which releases its connections.
                cm.shutdown();
            }
	        return 0;
		}

	    protected void onPostExecute(Integer result) {
        	if (result == 0) {
                Log.e("Write Token Delete", "Success");
        	} 
	    }
    }

	/**
	 * After a short vibration, moves the cursor of the editor's EditText to the end of the text it
	 * holds; with the PIN 1234 the selection lands at index 4. Returning true marks the click as
	 * handled.
	 */
	class oPCL implements OnPreferenceClickListener{
		@Override
		public boolean onPreferenceClick(Preference preference) {
			vib.vibrate(30);
			EditTextPreference edit = (EditTextPreference)preference;
			edit.getEditText().setSelection(edit.getText().length());
			return true;
		}	
	}

}
