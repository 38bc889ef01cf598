/*
 * Holds the app's shared settings in static fields and maps numeric codes to labels and pictures
 * for three numbered alarm slots and their sensors. getPrefState loads the slot captions, names,
 * phone numbers, PINs, ten SSB strings per slot and a few counters from the static
 * SharedPreferences into these fields. savePrefState writes the same keys back, so edits made
 * through setAlarmValues, resetAlarm or changeEntry stay in memory until a save. Other helpers
 * read preference entries directly, building keys from a prefix, an identifier and a loop index.
 * The static prefs field must be assigned before any method that reads or writes preferences runs.
 */
package com.obrirex.bluetoseccontroller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Application subclass whose only instance member is the context field; every method is static and
 * takes any Context it needs as a parameter, so callers use the class without an instance.
 */
public class GlobalVars extends Application {

	// general
	public Context context;
	/**
	 * Shared preference store behind every load, save and lookup here; it is static and not
	 * assigned in this class, so it must be set before getPrefState, savePrefState, the log,
	 * favorite, floor, sensor or smart-home methods run, or they throw NullPointerException.
	 */
	public static SharedPreferences prefs;
	/**
	 * The value 3 equals the number of numbered alarm slots (1 to 3) that the fields and
	 * switch-based methods below handle.
	 */
	public static int MAX_COUNT = 3;
	/**
	 * Persisted under "alarm_count" and loaded with default 0, so a fresh install starts with no
	 * alarms counted.
	 */
	public static int ALARM_COUNT;
	/**
	 * Persisted under "device_count" and loaded with default 0.
	 */
	public static int DEVICE_COUNT;
	/**
	 * Holds one of the VIEW_FLOOR_* codes below; getPrefState falls back to VIEW_FLOOR_LIST when
	 * "last_view" has never been saved.
	 */
	public static int LAST_VIEW;
	public static final int VIEW_FLOOR_LIST = 0;
	public static final int VIEW_FLOOR_INDIVIDUAL = 1;
	/**
	 * Not part of getPrefState or savePrefState, so a change to it lasts only for the life of the
	 * process.
	 */
	public static int DEFAULT_SYNC_INTERVAL = 60;
	
	// device states
	public static final int STATE_SENSOR_OFF = 0;
	/**
	 * These three states and STATE_SENSOR_OFF are the only values getSensorPicto tests; any other
	 * status, including unexpected ones, takes that method's final "on" branch.
	 */
	public static final int STATE_SENSOR_ON = 1;
	public static final int STATE_SENSOR_LATEST_ALARM = 2;
	public static final int STATE_SENSOR_PREV_ALARM = 3;
	
	// device identifiers
	public static String DEVICE_CAPTION_ALARM1;
	/**
	 * Each slot 1 to 3 has a caption, name, phone and PIN; getPrefState defaults captions to the
	 * localized alarm_system1..3 strings, while names, phones and PINs default to empty strings.
	 */
	public static String DEVICE_CAPTION_ALARM2;
	public static String DEVICE_CAPTION_ALARM3;
	public static String DEVICE_NAME_ALARM1;
	public static String DEVICE_NAME_ALARM2;
	public static String DEVICE_NAME_ALARM3;

	// PHONE + PIN
	public static String PHONE_ALARM1;
	public static String PHONE_ALARM2;
	public static String PHONE_ALARM3;
	public static String PIN_ALARM1;
	public static String PIN_ALARM2;
	public static String PIN_ALARM3;
	
	// SSB
	public static String SSB1_ALARM1;
	/**
	 * Ten SSB strings per slot, loaded and saved with keys "ssb<n>_alarm<slot>" and empty by
	 * default; within this class only getPrefState and savePrefState touch them, so changeEntry
	 * and resetAlarm leave them in place when slots are shifted or cleared.
	 */
	public static String SSB2_ALARM1;
	public static String SSB3_ALARM1;
	public static String SSB4_ALARM1;
	public static String SSB5_ALARM1;
	public static String SSB6_ALARM1;
	public static String SSB7_ALARM1;
	public static String SSB8_ALARM1;
	public static String SSB9_ALARM1;
	public static String SSB10_ALARM1;
	public static String SSB1_ALARM2;
	public static String SSB2_ALARM2;
	public static String SSB3_ALARM2;
	public static String SSB4_ALARM2;
	public static String SSB5_ALARM2;
	public static String SSB6_ALARM2;
	public static String SSB7_ALARM2;
	public static String SSB8_ALARM2;
	public static String SSB9_ALARM2;
	public static String SSB10_ALARM2;
	public static String SSB1_ALARM3;
	public static String SSB2_ALARM3;
	public static String SSB3_ALARM3;
	public static String SSB4_ALARM3;
	public static String SSB5_ALARM3;
	public static String SSB6_ALARM3;
	public static String SSB7_ALARM3;
	public static String SSB8_ALARM3;
	public static String SSB9_ALARM3;
	public static String SSB10_ALARM3;
	
	// arming/disarming type
	public static final int TYPE_ACTIVE_ALL = 0;
	/**
	 * Area codes passed as status to getFavoritePicto; each of the six values 0 to 5 selects its
	 * own arming picture there.
	 */
	public static final int TYPE_ACTIVE_OUTSIDE = 1;
	public static final int TYPE_ACTIVE_INSIDE = 2;
	public static final int TYPE_ACTIVE_OUTDOOR = 3;
	public static final int TYPE_ACTIVE_FLOOR = 4;
	public static final int TYPE_ACTIVE_PERSONAL = 5;
	
	// commands arming/disarming
	public static final int TYPE_COMMAND_ARM = 1;
	public static final int TYPE_COMMAND_DISARM = 2;
	
	// quittier dong + voice command
	public static final int TYPE_QUITTIER_DONG = 1;
	public static final int TYPE_QUITTIER_VOICE = 2;
	
	// arming/disarming method
	public static final int METHOD_CENTRAL = 1;
	/**
	 * Codes returned by getMethodInt for the label of an arming or disarming method; an unmatched
	 * label yields METHOD_CENTRAL.
	 */
	public static final int METHOD_VOICE = 2;
	public static final int METHOD_SMS = 3;
	public static final int METHOD_RFID = 4;
	public static final int METHOD_TIMER = 5;
	public static final int METHOD_CONTROLLER = 6;
	public static final int METHOD_ONLINE = 7;
	public static final int METHOD_PHONE_CALL = 8;
	public static final int METHOD_LEAVE_WIFI = 9;
	
	// device types
	public static final int TYPE_SENSOR_WINDOW = 1;
	/**
	 * Device type codes are declared out of numeric order, but every value is distinct;
	 * getTypeText and getSensorPicto use them as switch case labels, so giving two constants the
	 * same value would stop the class from compiling.
	 */
	public static final int TYPE_SENSOR_DOOR = 2;
	public static final int TYPE_SENSOR_COMBI = 3;
	public static final int TYPE_SENSOR_WINDOW_DOOR_DOUBLE = 5;
	public static final int TYPE_SENSOR_MOTION_PROFI = 6;
	public static final int TYPE_SENSOR_MOTION_COMBI = 7;
	public static final int TYPE_SENSOR_MOTION_COMBI_MAGNET = 25;
	public static final int TYPE_SENSOR_MOTION = 4;
	public static final int TYPE_SENSOR_AURA = 8;
	public static final int TYPE_SENSOR_GLASS = 9;
	public static final int TYPE_SENSOR_ROLLADEN = 10;
	public static final int TYPE_SENSOR_VIBRATION = 11;
	public static final int TYPE_SENSOR_DSP = 12;
	public static final int TYPE_SENSOR_LIGHTBARRIER = 13;
	public static final int TYPE_SENSOR_SMOKE = 14;
	public static final int TYPE_SENSOR_WATER = 15;
	public static final int TYPE_SENSOR_HEAT = 16;
	public static final int TYPE_SENSOR_SABOTAGE = 17;
	public static final int TYPE_SENSOR_TEMPERATURE = 18;
	public static final int TYPE_SENSOR_LIGHT = 19;
	public static final int TYPE_SENSOR_GAS = 20;
	public static final int TYPE_SENSOR_CO = 21;
	public static final int TYPE_SENSOR_NARCOTIC = 22;
	public static final int TYPE_SENSOR_SPECIAL = 23;
	public static final int TYPE_SENSOR_RFID = 24;
	/**
	 * The two negative codes sit outside the positive range the other types use, and getTypeInt
	 * and getTypeText still map them to their own labels.
	 */
	public static final int TYPE_SENSOR_INTERNAL_3G = -10;
	public static final int TYPE_SENSOR_INTERNAL_DISTURB = -11;
	public static final int TYPE_SENSOR_REPEATER = 26;
	public static final int TYPE_SENSOR_REMOTE_SWITCH = 27;
	public static final int TYPE_SENSOR_MAGNET_KEY_RC = 31;
	public static final int TYPE_SENSOR_WINDOW_DOOR_LOCK = 28;
	public static final int TYPE_SENSOR_COMBI_LOCK_GLASS = 29;
	public static final int TYPE_SENSOR_COMBI_WATER_GAS = 30;
	public static final int TYPE_SENSOR_COMBI_WATER_GAS_CO = 33;
	public static final int TYPE_SENSOR_COMBI_WATER_HEAT = 34;
	public static final int TYPE_SENSOR_HAND_REMOTE_CONTROL = 35;
	public static final int TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL = 36;
	public static final int TYPE_SENSOR_FLOOR_CONTACT_MAT = 37;
	public static final int TYPE_SENSOR_COMBI_WINDOW_ROLLADEN = 38;
	public static final int TYPE_SENSOR_BUZZER = 39;
	public static final int TYPE_SENSOR_ARMING_INDICATOR = 32;
	public static final int TYPE_SENSOR_LIGHTBARRIER_RC = 40;

	/**
	 * Copies every persisted slot value into the static fields, using the given context only to
	 * resolve the default captions. A key absent from prefs takes the default, so on a fresh
	 * install ALARM_COUNT is 0, captions come from alarm_system1..3 and the other strings are
	 * empty. The keys must match those in savePrefState exactly; renaming one side makes saved
	 * values unreadable.
	 */
	public static void getPrefState(Context context){
		ALARM_COUNT = prefs.getInt("alarm_count", 0);
		DEVICE_COUNT = prefs.getInt("device_count", 0);
		LAST_VIEW = prefs.getInt("last_view", VIEW_FLOOR_LIST);
		// Default captions come from string resources, so before any save they follow the device
		// language; once saved, the stored text is returned instead.
		DEVICE_CAPTION_ALARM1 = prefs.getString("device_caption_alarm1", context.getString(R.string.alarm_system1));
		DEVICE_CAPTION_ALARM2 = prefs.getString("device_caption_alarm2", context.getString(R.string.alarm_system2));
		DEVICE_CAPTION_ALARM3 = prefs.getString("device_caption_alarm3", context.getString(R.string.alarm_system3));
		DEVICE_NAME_ALARM1 = prefs.getString("device_name_alarm1", "");
		DEVICE_NAME_ALARM2 = prefs.getString("device_name_alarm2", "");
		DEVICE_NAME_ALARM3 = prefs.getString("device_name_alarm3", "");
		PHONE_ALARM1 = prefs.getString("phone_number_alarm1", "");
		PHONE_ALARM2 = prefs.getString("phone_number_alarm2", "");
		PHONE_ALARM3 = prefs.getString("phone_number_alarm3", "");
		PIN_ALARM1 = prefs.getString("pin_code_alarm1", "");
		PIN_ALARM2 = prefs.getString("pin_code_alarm2", "");
		PIN_ALARM3 = prefs.getString("pin_code_alarm3", "");
		SSB1_ALARM1 = prefs.getString("ssb1_alarm1", "");
		SSB2_ALARM1 = prefs.getString("ssb2_alarm1", "");
		SSB3_ALARM1 = prefs.getString("ssb3_alarm1", "");
		SSB4_ALARM1 = prefs.getString("ssb4_alarm1", "");
		SSB5_ALARM1 = prefs.getString("ssb5_alarm1", "");
		SSB6_ALARM1 = prefs.getString("ssb6_alarm1", "");
		SSB7_ALARM1 = prefs.getString("ssb7_alarm1", "");
		SSB8_ALARM1 = prefs.getString("ssb8_alarm1", "");
		SSB9_ALARM1 = prefs.getString("ssb9_alarm1", "");
		SSB10_ALARM1 = prefs.getString("ssb10_alarm1", "");
		SSB1_ALARM2 = prefs.getString("ssb1_alarm2", "");
		SSB2_ALARM2 = prefs.getString("ssb2_alarm2", "");
		SSB3_ALARM2 = prefs.getString("ssb3_alarm2", "");
		SSB4_ALARM2 = prefs.getString("ssb4_alarm2", "");
		SSB5_ALARM2 = prefs.getString("ssb5_alarm2", "");
		SSB6_ALARM2 = prefs.getString("ssb6_alarm2", "");
		SSB7_ALARM2 = prefs.getString("ssb7_alarm2", "");
		SSB8_ALARM2 = prefs.getString("ssb8_alarm2", "");
		SSB9_ALARM2 = prefs.getString("ssb9_alarm2", "");
		SSB10_ALARM2 = prefs.getString("ssb10_alarm2", "");
		SSB1_ALARM3 = prefs.getString("ssb1_alarm3", "");
		SSB2_ALARM3 = prefs.getString("ssb2_alarm3", "");
		SSB3_ALARM3 = prefs.getString("ssb3_alarm3", "");
		SSB4_ALARM3 = prefs.getString("ssb4_alarm3", "");
		SSB5_ALARM3 = prefs.getString("ssb5_alarm3", "");
		SSB6_ALARM3 = prefs.getString("ssb6_alarm3", "");
		SSB7_ALARM3 = prefs.getString("ssb7_alarm3", "");
		SSB8_ALARM3 = prefs.getString("ssb8_alarm3", "");
		SSB9_ALARM3 = prefs.getString("ssb9_alarm3", "");
		SSB10_ALARM3 = prefs.getString("ssb10_alarm3", "");
	}
	
	/**
	 * Writes every field that getPrefState reads, under the same keys, through one editor and one
	 * commit, so the whole set of changes is applied in a single write. Whatever the fields hold
	 * at call time is stored, including pending changes from resetAlarm or changeEntry.
	 */
	public static void savePrefState(Context context) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("alarm_count", ALARM_COUNT);
		edit.putInt("device_count", DEVICE_COUNT);
		edit.putInt("last_view", LAST_VIEW);
		edit.putString("device_caption_alarm1", DEVICE_CAPTION_ALARM1);
		edit.putString("device_caption_alarm2", DEVICE_CAPTION_ALARM2);
		edit.putString("device_caption_alarm3", DEVICE_CAPTION_ALARM3);
		edit.putString("device_name_alarm1", DEVICE_NAME_ALARM1);
		edit.putString("device_name_alarm2", DEVICE_NAME_ALARM2);
		edit.putString("device_name_alarm3", DEVICE_NAME_ALARM3);
		edit.putString("phone_number_alarm1", PHONE_ALARM1);
		edit.putString("phone_number_alarm2", PHONE_ALARM2);
		edit.putString("phone_number_alarm3", PHONE_ALARM3);
		edit.putString("pin_code_alarm1", PIN_ALARM1);
		edit.putString("pin_code_alarm2", PIN_ALARM2);
		edit.putString("pin_code_alarm3", PIN_ALARM3);
		edit.putString("ssb1_alarm1", SSB1_ALARM1);
		edit.putString("ssb2_alarm1", SSB2_ALARM1);
		edit.putString("ssb3_alarm1", SSB3_ALARM1);
		edit.putString("ssb4_alarm1", SSB4_ALARM1);
		edit.putString("ssb5_alarm1", SSB5_ALARM1);
		edit.putString("ssb6_alarm1", SSB6_ALARM1);
		edit.putString("ssb7_alarm1", SSB7_ALARM1);
		edit.putString("ssb8_alarm1", SSB8_ALARM1);
		edit.putString("ssb9_alarm1", SSB9_ALARM1);
		edit.putString("ssb10_alarm1", SSB10_ALARM1);
		edit.putString("ssb1_alarm2", SSB1_ALARM2);
		edit.putString("ssb2_alarm2", SSB2_ALARM2);
		edit.putString("ssb3_alarm2", SSB3_ALARM2);
		edit.putString("ssb4_alarm2", SSB4_ALARM2);
		edit.putString("ssb5_alarm2", SSB5_ALARM2);
		edit.putString("ssb6_alarm2", SSB6_ALARM2);
		edit.putString("ssb7_alarm2", SSB7_ALARM2);
		edit.putString("ssb8_alarm2", SSB8_ALARM2);
		edit.putString("ssb9_alarm2", SSB9_ALARM2);
		edit.putString("ssb10_alarm2", SSB10_ALARM2);
		edit.putString("ssb1_alarm3", SSB1_ALARM3);
		edit.putString("ssb2_alarm3", SSB2_ALARM3);
		edit.putString("ssb3_alarm3", SSB3_ALARM3);
		edit.putString("ssb4_alarm3", SSB4_ALARM3);
		edit.putString("ssb5_alarm3", SSB5_ALARM3);
		edit.putString("ssb6_alarm3", SSB6_ALARM3);
		edit.putString("ssb7_alarm3", SSB7_ALARM3);
		edit.putString("ssb8_alarm3", SSB8_ALARM3);
		edit.putString("ssb9_alarm3", SSB9_ALARM3);
		edit.putString("ssb10_alarm3", SSB10_ALARM3);
		// commit writes synchronously on the calling thread before returning, so a following
		// getPrefState in the same process reads the new values.
		edit.commit();
	}
	
	/**
	 * Overwrites caption, name, phone and PIN of slot which (1, 2 or 3) and then persists all
	 * fields. Any other which value changes nothing but still triggers a full save.
	 */
	public static void setAlarmValues(Context context, int which, String device_caption, String device_name, String phone, String pin){
		switch (which) {
		case 1:
			DEVICE_CAPTION_ALARM1 = device_caption;
			DEVICE_NAME_ALARM1 = device_name;
			PHONE_ALARM1 = phone;
			PIN_ALARM1 = pin;
			break;
		case 2:
			DEVICE_CAPTION_ALARM2 = device_caption;
			DEVICE_NAME_ALARM2 = device_name;
			PHONE_ALARM2 = phone;
			PIN_ALARM2 = pin;
			break;
		case 3:
			DEVICE_CAPTION_ALARM3 = device_caption;
			DEVICE_NAME_ALARM3 = device_name;
			PHONE_ALARM3 = phone;
			PIN_ALARM3 = pin;
			break;
		}
		// Saving here persists the new slot values at once; the save also writes any unsaved
		// changes made earlier to other slots.
		savePrefState(context); 
	}
	
	/**
	 * Blanks caption, name, phone and PIN of one slot in memory only; nothing is written until
	 * savePrefState runs. Because the caption becomes "" rather than its resource default, a save
	 * and reload returns "" for it, as getString only uses the default when the key is absent.
	 * Values other than 1 to 3 do nothing.
	 */
	public static void resetAlarm(int which){
		switch (which) {
		case 1:
			DEVICE_CAPTION_ALARM1 = "";
			DEVICE_NAME_ALARM1 = "";
			PHONE_ALARM1 = "";
			PIN_ALARM1 = "";
			break;
		case 2:
			DEVICE_CAPTION_ALARM2 = "";
			DEVICE_NAME_ALARM2 = "";
			PHONE_ALARM2 = "";
			PIN_ALARM2 = "";
			break;
		case 3:
			DEVICE_CAPTION_ALARM3 = "";
			DEVICE_NAME_ALARM3 = "";
			PHONE_ALARM3 = "";
			PIN_ALARM3 = "";
			break;
		}
	}
	
	/**
	 * Moves the slot above currentPosition down into it and blanks the source slot, in memory
	 * only. To close a gap at slot 1 with three slots filled, call with 1 then 2: slot 1 receives
	 * old slot 2, then slot 2 receives old slot 3 and slot 3 is cleared. In the reverse order slot
	 * 1 receives old slot 3 and old slot 2 is lost. Positions other than 1 and 2 do nothing.
	 */
	public static void changeEntry(int currentPosition){
		switch (currentPosition) {
		case 1:
			DEVICE_CAPTION_ALARM1 = DEVICE_CAPTION_ALARM2;
			DEVICE_NAME_ALARM1 = DEVICE_NAME_ALARM2;
			PHONE_ALARM1 = PHONE_ALARM2;
			PIN_ALARM1 = PIN_ALARM2;
			// Clearing the source after the copy keeps the same alarm from appearing in two slots.
			resetAlarm(2);
			break;
		case 2:
			DEVICE_CAPTION_ALARM2 = DEVICE_CAPTION_ALARM3;
			DEVICE_NAME_ALARM2 = DEVICE_NAME_ALARM3;
			PHONE_ALARM2 = PHONE_ALARM3;
			PIN_ALARM2 = PIN_ALARM3;
			resetAlarm(3);
			break;
		}
	}
	
	/**
	 * Appends one log record at index log_count: a date formatted with the pattern from the
	 * dateFormat string resource, a 24-hour HH:mm time, and the entry text. With log_count 2 it
	 * writes logD2, logT2 and logA2, then sets log_count to 3. Each put is committed separately;
	 * the count is written last, so a reader bounded by log_count only sees indexes whose three
	 * keys are already stored.
	 */
	public static void setLogEntry(Context context, String entry){
		// log alarm
		int count = prefs.getInt("log_count", 0);
		// The date pattern comes from resources, so its layout can differ by language while the
		// time part stays fixed.
		SimpleDateFormat mdyFormat = new SimpleDateFormat(context.getResources().getString(R.string.dateFormat));
		SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");
		String date = mdyFormat.format(new Date());
		String time = hmFormat.format(new Date());
		prefs.edit().putString("logD" + count, date).commit();
		prefs.edit().putString("logT" + count, time).commit();
		prefs.edit().putString("logA" + count, entry).commit();
		// Incrementing only after the three values are stored makes the next call use the
		// following index instead of overwriting this one.
		prefs.edit().putInt("log_count", count + 1).commit();
	}
	
	/**
	 * Overwrites each logged date, time and text with an empty string and then resets log_count to
	 * 0, so the next setLogEntry starts again at index 0. With log_count 3 it blanks indexes 0, 1
	 * and 2; with 0 it writes nothing. The keys remain stored with empty values.
	 */
	public static void clearLog(){
		int count = prefs.getInt("log_count", 0);
		if (count > 0){
			for (int x = 0; x < count; x++) {
				String _logD = "logD" + x;
				String _logT = "logT" + x;
				String _logA = "logA" + x;
				prefs.edit().putString(_logD, "").commit();
				prefs.edit().putString(_logT, "").commit();
				prefs.edit().putString(_logA, "").commit();
			}
			// Resetting the count last means an interrupted loop leaves log_count unchanged, and
			// calling clearLog again repeats the whole pass.
			prefs.edit().putInt("log_count", 0).commit();
		}
	}
	
	/**
	 * Translates a localized method label back to its METHOD_* code by comparing it with each
	 * resource string in turn, so the first equal label wins. Both the RFID sensor label and the
	 * radio sensor label yield METHOD_RFID. Any label that matches none, such as text stored under
	 * another language, yields METHOD_CENTRAL; a null method throws NullPointerException.
	 */
	public static int getMethodInt(Context context, String method){
		// The default doubles as the fallback for unmatched labels, so an unknown method is
		// indistinguishable from the central one.
		int result = METHOD_CENTRAL;
		if (method.equals(context.getResources().getString(R.string.central))){
			result = METHOD_CENTRAL;
		}else if (method.equals(context.getResources().getString(R.string.voice_command))){
			result = METHOD_VOICE;
		}else if (method.equals(context.getResources().getString(R.string.sensor_rfid))
				|| method.equals(context.getResources().getString(R.string.radio_sensor))){
			result = METHOD_RFID;
		}else if (method.equals(context.getResources().getString(R.string.sms_command))){
			result = METHOD_SMS;
		}else if (method.equals(context.getResources().getString(R.string.timer))){
			result = METHOD_TIMER;
		}else if (method.equals(context.getResources().getString(R.string.bl_controller))){
			result = METHOD_CONTROLLER;
		}else if (method.equals(context.getResources().getString(R.string.online_portal))){
			result = METHOD_ONLINE;
		}else if (method.equals(context.getResources().getString(R.string.phone_call))){
			result = METHOD_PHONE_CALL;
		}else if (method.equals(context.getResources().getString(R.string.leave_wifi_method))){
			result = METHOD_LEAVE_WIFI;
		}
		return result;
	}

	/**
	 * Translates a localized sensor-type label to its TYPE_SENSOR_* code by testing resource
	 * strings in a fixed order, first match winning. Several types accept more than one label,
	 * such as three remote-switch variants or two RFID variants. Unmatched text yields
	 * TYPE_SENSOR_WINDOW, so an unknown label cannot be told apart from a real window sensor; null
	 * typeText throws NullPointerException.
	 */
	public static int getTypeInt(Context context, String typeText){
		int result = TYPE_SENSOR_WINDOW;
		if (typeText.equals(context.getResources().getString(R.string.sensor_window))){
			result = TYPE_SENSOR_WINDOW;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_door))){
			result = TYPE_SENSOR_DOOR;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_combi))){
			result = TYPE_SENSOR_COMBI;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_movement))){
			result = TYPE_SENSOR_MOTION;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_window_door_double))){
			result = TYPE_SENSOR_WINDOW_DOOR_DOUBLE;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_movement_profi))
				|| typeText.equals(context.getResources().getString(R.string.sensor_movement_profi2))){
			result = TYPE_SENSOR_MOTION_PROFI;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_movement_combi))){
			result = TYPE_SENSOR_MOTION_COMBI;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_combi_movement_magnet))){
			result = TYPE_SENSOR_MOTION_COMBI_MAGNET;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_aura))){
			result = TYPE_SENSOR_AURA;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_glass))){
			result = TYPE_SENSOR_GLASS;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_rollladen))){
			result = TYPE_SENSOR_ROLLADEN;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_vibration))){
			result = TYPE_SENSOR_VIBRATION;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_dsp))){
			result = TYPE_SENSOR_DSP;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_lightbarrier))){
			result = TYPE_SENSOR_LIGHTBARRIER;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_smoke))){
			result = TYPE_SENSOR_SMOKE;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_water))){
			result = TYPE_SENSOR_WATER;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_heat))){
			result = TYPE_SENSOR_HEAT;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_sabotage))){
			result = TYPE_SENSOR_SABOTAGE;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_temperature))){
			result = TYPE_SENSOR_TEMPERATURE;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_light))){
			result = TYPE_SENSOR_LIGHT;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_gas))){
			result = TYPE_SENSOR_GAS;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_co))){
			result = TYPE_SENSOR_CO;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_narcotic))){
			result = TYPE_SENSOR_NARCOTIC;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_special))){
			result = TYPE_SENSOR_SPECIAL;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_rfid))
				|| typeText.equals(context.getResources().getString(R.string.sensor_rfid2))){
			result = TYPE_SENSOR_RFID;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_repeater))){
			result = TYPE_SENSOR_REPEATER;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_remote_switch))
				|| typeText.equals(context.getResources().getString(R.string.sensor_remote_switch2))
				|| typeText.equals(context.getResources().getString(R.string.sensor_remote_switch3))){
			result = TYPE_SENSOR_REMOTE_SWITCH;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_magnet_key))
				|| typeText.equals(context.getResources().getString(R.string.sensor_magnet_key2))){
			result = TYPE_SENSOR_MAGNET_KEY_RC;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_arming_indicator))
				|| typeText.equals(context.getResources().getString(R.string.sensor_arming_indicator2))){
			result = TYPE_SENSOR_ARMING_INDICATOR;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_window_door_lock))
				|| typeText.equals(context.getResources().getString(R.string.sensor_window_door_lock2))){
			result = TYPE_SENSOR_WINDOW_DOOR_LOCK;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_combi_lock_glass))){
			result = TYPE_SENSOR_COMBI_LOCK_GLASS;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_combi_water_gas))){
			result = TYPE_SENSOR_COMBI_WATER_GAS;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_combi_water_gas_co))){
			result = TYPE_SENSOR_COMBI_WATER_GAS_CO;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_combi_water_heat))){
			result = TYPE_SENSOR_COMBI_WATER_HEAT;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_hand_remote_control))){
			result = TYPE_SENSOR_HAND_REMOTE_CONTROL;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_emergency_rc))
				|| typeText.equals(context.getResources().getString(R.string.sensor_emergency_rc2))){
			result = TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_floor_contact_mat))){
			result = TYPE_SENSOR_FLOOR_CONTACT_MAT;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_combi_window_rolladen))){
			result = TYPE_SENSOR_COMBI_WINDOW_ROLLADEN;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_buzzer))
				|| typeText.equals(context.getResources().getString(R.string.sensor_buzzer2))){
			result = TYPE_SENSOR_BUZZER;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_lightbarrier_rc))){
			result = TYPE_SENSOR_LIGHTBARRIER_RC;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_3g))){
			result = TYPE_SENSOR_INTERNAL_3G;
		}else if (typeText.equals(context.getResources().getString(R.string.sensor_disturb_detector))){
			result = TYPE_SENSOR_INTERNAL_DISTURB;
		}
		return result;
	}
	
	/**
	 * Inverse of getTypeInt for display: returns one localized label per type code. Where
	 * getTypeInt accepts several labels, one is chosen here: remote switch returns
	 * sensor_remote_switch2 and RFID returns sensor_rfid2, while motion profi, magnet key, arming
	 * indicator, window/door lock, emergency remote control and buzzer return their first variant.
	 */
	public static String getTypeText(Context context, int typeInt){
		switch (typeInt){
			case TYPE_SENSOR_WINDOW:
				return context.getResources().getString(R.string.sensor_window);
			case TYPE_SENSOR_DOOR:
				return context.getResources().getString(R.string.sensor_door);
			case TYPE_SENSOR_COMBI:
				return context.getResources().getString(R.string.sensor_combi);
			case TYPE_SENSOR_MOTION:
				return context.getResources().getString(R.string.sensor_movement);
			case TYPE_SENSOR_WINDOW_DOOR_DOUBLE:
				return context.getResources().getString(R.string.sensor_window_door_double);
			case TYPE_SENSOR_MOTION_PROFI:
				return context.getResources().getString(R.string.sensor_movement_profi);
			case TYPE_SENSOR_MOTION_COMBI:
				return context.getResources().getString(R.string.sensor_movement_combi);
			case TYPE_SENSOR_AURA:
				return context.getResources().getString(R.string.sensor_aura);
			case TYPE_SENSOR_GLASS:
				return context.getResources().getString(R.string.sensor_glass);
			case TYPE_SENSOR_ROLLADEN:
				return context.getResources().getString(R.string.sensor_rollladen);
			case TYPE_SENSOR_VIBRATION:
				return context.getResources().getString(R.string.sensor_vibration);
			case TYPE_SENSOR_DSP:
				return context.getResources().getString(R.string.sensor_dsp);
			case TYPE_SENSOR_LIGHTBARRIER:
				return context.getResources().getString(R.string.sensor_lightbarrier);
			case TYPE_SENSOR_SMOKE:
				return context.getResources().getString(R.string.sensor_smoke);
			case TYPE_SENSOR_WATER:
				return context.getResources().getString(R.string.sensor_water);
			case TYPE_SENSOR_HEAT:
				return context.getResources().getString(R.string.sensor_heat);
			case TYPE_SENSOR_SABOTAGE:
				return context.getResources().getString(R.string.sensor_sabotage);
			case TYPE_SENSOR_TEMPERATURE:
				return context.getResources().getString(R.string.sensor_temperature);
			case TYPE_SENSOR_LIGHT:
				return context.getResources().getString(R.string.sensor_light);
			case TYPE_SENSOR_GAS:
				return context.getResources().getString(R.string.sensor_gas);
			case TYPE_SENSOR_CO:
				return context.getResources().getString(R.string.sensor_co);
			case TYPE_SENSOR_NARCOTIC:
				return context.getResources().getString(R.string.sensor_narcotic);
			case TYPE_SENSOR_SPECIAL:
				return context.getResources().getString(R.string.sensor_special);
			case TYPE_SENSOR_MOTION_COMBI_MAGNET:
				return context.getResources().getString(R.string.sensor_combi_movement_magnet);
			case TYPE_SENSOR_REPEATER:
				return context.getResources().getString(R.string.sensor_repeater);
			case TYPE_SENSOR_REMOTE_SWITCH:
				return context.getResources().getString(R.string.sensor_remote_switch2);
			case TYPE_SENSOR_MAGNET_KEY_RC:
				return context.getResources().getString(R.string.sensor_magnet_key);
			case TYPE_SENSOR_RFID:
				return context.getResources().getString(R.string.sensor_rfid2);
			case TYPE_SENSOR_ARMING_INDICATOR:
				return context.getResources().getString(R.string.sensor_arming_indicator);
			case TYPE_SENSOR_WINDOW_DOOR_LOCK:
				return context.getResources().getString(R.string.sensor_window_door_lock);
			case TYPE_SENSOR_COMBI_LOCK_GLASS:
				return context.getResources().getString(R.string.sensor_combi_lock_glass);
			case TYPE_SENSOR_COMBI_WATER_GAS:
				return context.getResources().getString(R.string.sensor_combi_water_gas);
			case TYPE_SENSOR_COMBI_WATER_GAS_CO:
				return context.getResources().getString(R.string.sensor_combi_water_gas_co);
			case TYPE_SENSOR_COMBI_WATER_HEAT:
				return context.getResources().getString(R.string.sensor_combi_water_heat);
			case TYPE_SENSOR_HAND_REMOTE_CONTROL:
				return context.getResources().getString(R.string.sensor_hand_remote_control);
			case TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL:
				return context.getResources().getString(R.string.sensor_emergency_rc);
			case TYPE_SENSOR_FLOOR_CONTACT_MAT:
				return context.getResources().getString(R.string.sensor_floor_contact_mat);
			case TYPE_SENSOR_COMBI_WINDOW_ROLLADEN:
				return context.getResources().getString(R.string.sensor_combi_window_rolladen);
			case TYPE_SENSOR_BUZZER:
				return context.getResources().getString(R.string.sensor_buzzer);
			case TYPE_SENSOR_LIGHTBARRIER_RC:
				return context.getResources().getString(R.string.sensor_lightbarrier_rc);
			case TYPE_SENSOR_INTERNAL_3G:
				return context.getResources().getString(R.string.sensor_3g);
			case TYPE_SENSOR_INTERNAL_DISTURB:
				return context.getResources().getString(R.string.sensor_disturb_detector);
		}
		// Codes without a case, for example 99, get the literal "none", which is not taken from
		// resources and so is not localized.
		return "none";
	}
	
	/**
	 * Favorites are stored as favoriteCount<suffix> plus favoriteName<suffix><index>. The loop
	 * scans all of them and keeps the last index whose name equals alarmName: for names A, B, A
	 * and alarmName A the result is 2. When nothing matches, or the count is 0, the result is 0,
	 * the same as a match at index 0.
	 */
	public static int getFavoritePos(String alarmName, String suffix){
		int pos = 0;
		int count = prefs.getInt("favoriteCount" + suffix, 0);
		for (int x = 0; x < count; x++) {
			String favoriteName = prefs.getString("favoriteName" + suffix + x, "");
			if (favoriteName.equals(alarmName)){
				pos = x;
			}
		}
		return pos;
	}

	/**
	 * Uses the same favorite layout as getFavoritePos, keyed by id, and returns
	 * favoriteNameCaption<id><index> for the last favorite named device. An empty string means no
	 * match, or a match whose caption was never stored.
	 */
	public static String getFavoriteCaption(String device, String id){
		String caption = "";
		int favoriteCount = prefs.getInt("favoriteCount" + id, 0);
		for (int x = 0; x < favoriteCount; x++) {
			String favoriteName = prefs.getString("favoriteName" + id + x, "");
			if (favoriteName.equals(device)){
				caption = prefs.getString("favoriteNameCaption" + id + x, "");
			}
		}
		return caption;
	}
	
	/**
	 * Looks up floors stored as floorCount<id>, floorName<id><index> and
	 * floorNameCaption<id><index>, returning the caption of the last floor whose name equals
	 * floor, or "" when none matches.
	 */
	public static String getFloorCaption(String floor, String id){
		String caption = "";
		int floorCount = prefs.getInt("floorCount" + id, 0);
		for (int x = 0; x < floorCount; x++) {
			String floorName = prefs.getString("floorName" + id + x, "");
			if (floorName.equals(floor)){
				caption = prefs.getString("floorNameCaption" + id + x, "");
			}
		}
		return caption;
	}
	
	/**
	 * Finds the index of the sensor for mobileId whose stored MID value equals type, scanning
	 * sensor<mobileId><index>MID for every index below sensorCount<mobileId>. Unlike the favorite
	 * lookup it returns -1 when nothing matches, so callers can tell a miss from index 0; with
	 * several matches the last index wins.
	 */
	public static int getSensorPos(String mobileId, int type){
		int pos = -1;
		int count = prefs.getInt("sensorCount" + mobileId, 0);
		for (int x = 0; x < count; x++) {
			// Entries without a stored MID read as 0, so a search for type 0 matches them.
			int _type = prefs.getInt("sensor" + mobileId + x +"MID", 0);
			if (_type == type){
				pos = x;
			}
		}
		return pos;
	}
	
	/**
	 * Maps a TYPE_ACTIVE_* area code to its arming picture; every case returns at once. Any other
	 * status, such as 6 or -1, falls through to R.drawable.empty.
	 */
	public static int getFavoritePicto(int status){
		int picto = R.drawable.empty;
		switch (status){
		    case TYPE_ACTIVE_ALL:
		    	picto = R.drawable.picto_arming_all;
				return (picto);
		    case TYPE_ACTIVE_OUTSIDE:
		    	picto = R.drawable.picto_arming_area_outside;
				return (picto);
		    case TYPE_ACTIVE_INSIDE:
		    	picto = R.drawable.picto_arming_area_inside;
				return (picto);
		    case TYPE_ACTIVE_OUTDOOR:
		    	picto = R.drawable.picto_arming_area_outdoor;
				return (picto);
		    case TYPE_ACTIVE_FLOOR:
		    	picto = R.drawable.picto_arming_floor;
				return (picto);
		    case TYPE_ACTIVE_PERSONAL:
		    	picto = R.drawable.picto_arming_area_personal;
				return (picto);
		}
		return (picto);
	}
	
	/**
	 * Chooses a drawable from device type and status. Within each type group,
	 * STATE_SENSOR_LATEST_ALARM gives the red picture, STATE_SENSOR_PREV_ALARM orange and
	 * STATE_SENSOR_OFF the off picture. STATE_SENSOR_ON and any unexpected status give the on
	 * picture. Related types share a set, for example glass with vibration, the water combinations
	 * with water, and window, door and their lock variants with the magnet set.
	 */
	public static int getSensorPicto(int deviceType, int status){
		switch(deviceType){
			case TYPE_SENSOR_ARMING_INDICATOR:
				if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_off;
				}else {
					return R.drawable.picto_sensor_on;
				}
			// The internal 3G code uses the sabotage_central set, distinct from the plain sabotage
			// set used by TYPE_SENSOR_SABOTAGE.
			case TYPE_SENSOR_INTERNAL_3G:
				if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_sabotage_central_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_sabotage_central_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_sabotage_central_off;
				}else {
					return R.drawable.picto_sensor_sabotage_central_on;
				}
			case TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL:
				if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_off;
				}else {
					return R.drawable.picto_sensor_on;
				}
		    case TYPE_SENSOR_GLASS:
		    case TYPE_SENSOR_VIBRATION:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_vibration_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_vibration_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_vibration_off;
				}else {
					return R.drawable.picto_sensor_vibration_on;
				}
			case TYPE_SENSOR_SPECIAL:
				if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_special_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_special_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_special_off;
				}else {
					return R.drawable.picto_sensor_special_on;
				}
		    case TYPE_SENSOR_SABOTAGE:
				if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_sabotage_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_sabotage_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_sabotage_off;
				}else {
					return R.drawable.picto_sensor_sabotage_on;
				}
		    case TYPE_SENSOR_REPEATER:
		    case TYPE_SENSOR_REMOTE_SWITCH:
		    case TYPE_SENSOR_MAGNET_KEY_RC:
		    case TYPE_SENSOR_HAND_REMOTE_CONTROL:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_rfid_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_rfid_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_rfid_off;
				}else {
					return R.drawable.picto_sensor_rfid_on;
				}
		    // RFID uses the same four rfid pictures as the remote group above.
		    case TYPE_SENSOR_RFID:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_rfid_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_rfid_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_rfid_off;
				}else {
					return R.drawable.picto_sensor_rfid_on;
				}
			case TYPE_SENSOR_NARCOTIC:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_narcotic_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_narcotic_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_narcotic_off;
				}else {
					return R.drawable.picto_sensor_narcotic_on;
				}
			case TYPE_SENSOR_LIGHT:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_light2_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_light2_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_light2_off;
				}else {
					return R.drawable.picto_sensor_light2_on;
				}
			case TYPE_SENSOR_HEAT:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_heat_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_heat_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_heat_off;
				}else {
					return R.drawable.picto_sensor_heat_on;
				}
			case TYPE_SENSOR_GAS:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_gas_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_gas_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_gas_off;
				}else {
					return R.drawable.picto_sensor_gas_on;
				}
			case TYPE_SENSOR_CO:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_co_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_co_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_co_off;
				}else {
					return R.drawable.picto_sensor_co_on;
				}
			case TYPE_SENSOR_AURA:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_aura_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_aura_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_aura_off;
				}else {
					return R.drawable.picto_sensor_aura_on;
				}
			case TYPE_SENSOR_INTERNAL_DISTURB:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_signal_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_signal_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_signal_off;
				}else {
					return R.drawable.picto_signal_on;
				}
			case TYPE_SENSOR_WATER:
			case TYPE_SENSOR_COMBI_WATER_GAS:
			case TYPE_SENSOR_COMBI_WATER_GAS_CO:
			case TYPE_SENSOR_COMBI_WATER_HEAT:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_water_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_water_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_water_off;
				}else {
					return R.drawable.picto_sensor_water_on;
				}
			case TYPE_SENSOR_SMOKE:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_smoke_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_smoke_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_smoke_off;
				}else {
					return R.drawable.picto_sensor_smoke_on;
				}
			case TYPE_SENSOR_TEMPERATURE:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_temperature_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_temperature_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_temperature_off;
				}else {
					return R.drawable.picto_sensor_temperature_on;
				}
			case TYPE_SENSOR_ROLLADEN:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_rollade_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_rollade_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_rollade_off;
				}else {
					return R.drawable.picto_sensor_rollade_on;
				}
			case TYPE_SENSOR_DSP:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_dsp_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_dsp_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_dsp_off;
				}else {
					return R.drawable.picto_sensor_dsp_on;
				} 
			case TYPE_SENSOR_LIGHTBARRIER:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_light_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_light_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_light_off;
				}else {
					return R.drawable.picto_sensor_light_on;
				} 
			// Motion combi magnet shares the plain motion pictures, while motion profi and motion
			// combi below each have their own set.
			case TYPE_SENSOR_MOTION_COMBI_MAGNET:
		    case TYPE_SENSOR_MOTION:
		    	if (status == STATE_SENSOR_LATEST_ALARM){
		    		return R.drawable.picto_sensor_motion_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_motion_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_motion_off;
				}else {
					return R.drawable.picto_sensor_motion_on;
				}
		    case TYPE_SENSOR_MOTION_PROFI:
		    	if (status == STATE_SENSOR_LATEST_ALARM){
		    		return R.drawable.picto_sensor_motion_profi_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_motion_profi_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_motion_profi_off;
				}else {
					return R.drawable.picto_sensor_motion_profi_on;
				}
		    // Motion combi uses the smoke_motion_combi pictures, not the motion set.
		    case TYPE_SENSOR_MOTION_COMBI:
		    	if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_smoke_motion_combi_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_smoke_motion_combi_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_smoke_motion_combi_off;
				}else {
					return R.drawable.picto_sensor_smoke_motion_combi_on;
				} 
			case TYPE_SENSOR_WINDOW_DOOR_LOCK:	
		    case TYPE_SENSOR_WINDOW:
		    case TYPE_SENSOR_COMBI_LOCK_GLASS:
		    case TYPE_SENSOR_DOOR:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_magnet_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_magnet_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_magnet_off;
				}else {
					return R.drawable.picto_sensor_magnet_on;
				} 
			case TYPE_SENSOR_WINDOW_DOOR_DOUBLE:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_magnet_double_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_magnet_double_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_magnet_double_off;
				}else {
					return R.drawable.picto_sensor_magnet_double_on;
				} 
			case TYPE_SENSOR_COMBI:
			    if (status == STATE_SENSOR_LATEST_ALARM){
					return R.drawable.picto_sensor_magnet_combi_red;
				}else if (status == STATE_SENSOR_PREV_ALARM){
					return R.drawable.picto_sensor_magnet_combi_orange;
				}else if (status == STATE_SENSOR_OFF){
					return R.drawable.picto_sensor_magnet_combi_off;
				}else {
					return R.drawable.picto_sensor_magnet_combi_on;
				} 
		}
		// all other device types use the generic sensor picto
		if (status == STATE_SENSOR_LATEST_ALARM){
			return R.drawable.picto_sensor_red;
		}else if (status == STATE_SENSOR_PREV_ALARM){
			return R.drawable.picto_sensor_orange;
		}else if (status == STATE_SENSOR_OFF){
			return R.drawable.picto_sensor_off;
		}else {
			return R.drawable.picto_sensor_on;
		}
	}
	
	/**
	 * Reports whether any smart-home switch stored for mobileId is currently on. A switch counts
	 * when its LastSwitchRight state is 1 and either its timer is 0 or below, meaning on with no
	 * time limit, or less than that many seconds have passed since its stored switch time. With a
	 * 60-second timer switched 30 seconds ago, 30000 <= 60000 gives true; 90 seconds ago it gives
	 * false. No switches, or count 0, yields false.
	 */
	public static boolean isSmartHomeOn(String mobileId){
		boolean on = false;
		int count = prefs.getInt("smartHomeCount" + mobileId, 0);
		long timeNow = System.currentTimeMillis();
		for (int x = 0; x < count; x++) {
			// Keys put the switch index before the field name and the mobileId last, the reverse
			// of the sensor keys, so both key builders must keep their own order.
			int state = prefs.getInt("smartHome" + x + "LastSwitchRight" + mobileId, 0);
			int seconds = prefs.getInt("smartHome" + x +"LastSwitchTimerRight" + mobileId, 0);
			// A missing timestamp reads as 0, so a timed switch without a stored time counts as on
			// only if seconds*1000 reaches the full current epoch time.
			long timestamp = prefs.getLong("smartHome" + x +"LastSwitchTimeRight" + mobileId, 0);
			if (state == 1){
				if (seconds <= 0){
					on = true;
				}else if (timeNow - timestamp <= seconds*1000L){
					on = true;
				}
			}
		}
		return on;
	}
	
}
