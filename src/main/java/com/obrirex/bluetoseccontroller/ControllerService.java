/*
 * Background service that does the app's network work. The screens hand it work only through
 * flags in GlobalVars.prefs, written false and then true: FetchCentralData (+FetchCentralCode)
 * syncs a central, CentralCommandPressed sends an arm/disarm command, CentralSettingPressed a
 * setting, ReadDealerNow (+ReadDealerCode) reads the dealer, UpdateTokenDB sends the push token,
 * killService stops the service. Each handled flag is set back to false. The requests run one
 * after the other on a worker thread, which writes its results with commit().
 */
package com.obrirex.bluetoseccontroller;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Started only, never bound: onBind gives null. All state it shares with the screens lives in
 * GlobalVars.prefs, and its own fields hold just the listener and the worker.
 */
public class ControllerService extends Service {

	private static final String TAG = "ControllerService";

	/** ImageActivity's folder below getFilesDir(). */
	private static final String PHOTO_PATH = ImageActivity.PHOTOS_PATH;

	/** Tries of getcommands2.php, one second apart, before a command counts as lost. */
	private static final int CONFIRM_TRIES = 10;

	/** Held here: SharedPreferences keeps its listeners only weakly. */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	/**
	 * One thread, so queued jobs run strictly one after another; a sync that write() starts after
	 * a confirmed command runs inside that job, before the next queued job begins.
	 */
	private ExecutorService worker;

	/**
	 * The keys the listener and checkFlags react to; checkFlags visits them in this order, so
	 * killService is looked at first.
	 */
	private static final String[] FLAGS = {"killService", "FetchCentralData", "CentralCommandPressed",
			"CentralSettingPressed", "ReadDealerNow", "UpdateTokenDB"};

	@Override
	public void onCreate() {
		super.onCreate();
		// GlobalVars.prefs is a static the screens usually fill; when the service starts first it
		// is still null here and is filled from the default preferences.
		if (GlobalVars.prefs == null)
			GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Created before the listener is registered and before checkFlags, since handleFlag queues
		// work on it at once.
		worker = Executors.newSingleThreadExecutor();

		// A killService left true by a turn-off while the service was not running is no request
		// to stop this new start.
		if (GlobalVars.prefs.getBoolean("killService", false))
			GlobalVars.prefs.edit().putBoolean("killService", false).commit();

		// Called on the main thread for each changed key. Only a flag that now reads true is
		// handled, so the false that handleFlag writes back fires this listener again without
		// effect.
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				for (String flag : FLAGS) {
					if (flag.equals(key) && sharedPreferences.getBoolean(key, false))
						handleFlag(key);
				}
			}
		};
		GlobalVars.prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		// The screens raise a flag first and start the service two seconds later.
		checkFlags();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start, including a restart after START_STICKY, looks at all flags again; the
		// intent is never read, so a restart with a null intent works the same.
		checkFlags();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering stops flags from reaching a destroyed service; shutdown lets jobs already
		// queued finish but accepts no new ones.
		if (prefsListener != null)
			GlobalVars.prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		if (worker != null)
			worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Handles flags that were already true while no listener was registered, for example ones
	 * raised before the service existed.
	 */
	private void checkFlags() {
		for (String flag : FLAGS) {
			if (GlobalVars.prefs.getBoolean(flag, false))
				handleFlag(flag);
		}
	}

	/** Runs on the main thread: reads what the flag asks for, clears it and queues the work. */
	private void handleFlag(String key) {
		// Cleared before stopSelf so a later start does not find it true; onCreate clears it too
		// for the case where no running service saw it.
		if (key.equals("killService")) {
			GlobalVars.prefs.edit().putBoolean("killService", false).commit();
			stopSelf();
		} else if (key.equals("FetchCentralData")) {
			// The target is read here on the main thread, with currCode as fallback when no
			// FetchCentralCode was written; the job gets these values as they are now, not as they
			// are when it runs.
			final String code = GlobalVars.prefs.getString("FetchCentralCode", GlobalVars.prefs.getString("currCode", ""));
			// Clearing before queueing means each false-to-true raise queues one more sync, even
			// while an earlier one is still waiting.
			GlobalVars.prefs.edit().putBoolean("FetchCentralData", false).commit();
			worker.execute(new Runnable() {
				public void run() {
					syncCentral(code);
				}
			});
		} else if (key.equals("CentralCommandPressed")) {
			final String code = GlobalVars.prefs.getString("CentralCommandTarget", "");
			// With no stored type the command defaults to arming.
			final int type = GlobalVars.prefs.getInt("CentralCommandType", GlobalVars.TYPE_COMMAND_ARM);
			final String object = GlobalVars.prefs.getString("CentralCommandObject", "");
			GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", false).commit();
			// Any type other than TYPE_COMMAND_ARM is treated as disarming, here and in
			// sendCommand.
			final String waiting = type == GlobalVars.TYPE_COMMAND_ARM ? "ActionArmingWaiting" : "ActionDisarmingWaiting";
			// Set on the main thread before the job is queued, so the screen shows the action as
			// pending at once; write() clears it when the job ends.
			setWaiting(waiting, code, true);
			worker.execute(new Runnable() {
				public void run() {
					sendCommand(code, type, object, waiting);
				}
			});
		} else if (key.equals("CentralSettingPressed")) {
			final String code = GlobalVars.prefs.getString("CentralSettingTarget", "");
			// The form is built here, before the flag is cleared, so later writes to the
			// CentralSetting keys don't change a job already queued.
			final HashMap<String, String> postData = new HashMap<>();
			String type = GlobalVars.prefs.getString("CentralSettingType", "");
			postData.put("type", type);
			// Only the status screen's settings (sms, mail, phone, sensors) carry a setting; the
			// main screen's actions don't write CentralSettingSetting.
			String setting = "";
			if (type.equals("sms") || type.equals("mail") || type.equals("phone") || type.equals("sensors"))
				setting = GlobalVars.prefs.getString("CentralSettingSetting", "");
			postData.put("setting", setting);
			// value1 to value10 are always sent, as empty strings when not stored.
			for (int i = 1; i <= 10; i++)
				postData.put("value" + i, GlobalVars.prefs.getString("CentralSettingValue" + i, ""));
			GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", false).commit();
			// Types with no waiting key give null, so no pending flag is set and write() skips
			// clearing one.
			final String waiting = settingWaitingKey(type);
			if (waiting != null)
				setWaiting(waiting, code, true);
			worker.execute(new Runnable() {
				public void run() {
					sendSetting(code, postData, waiting);
				}
			});
		} else if (key.equals("ReadDealerNow")) {
			final String dealerCode = GlobalVars.prefs.getString("ReadDealerCode", "");
			final String code = GlobalVars.prefs.getString("currCode", "");
			GlobalVars.prefs.edit().putBoolean("ReadDealerNow", false).commit();
			worker.execute(new Runnable() {
				public void run() {
					readDealer(dealerCode, code);
				}
			});
		} else if (key.equals("UpdateTokenDB")) {
			GlobalVars.prefs.edit().putBoolean("UpdateTokenDB", false).commit();
			worker.execute(new Runnable() {
				public void run() {
					updateToken();
				}
			});
		}
	}

	/**
	 * Maps a setting type to the prefix of its pending flag; both camera types share one flag, as
	 * do both switch types, and any other type, including empty, gives null.
	 */
	private String settingWaitingKey(String type) {
		if (type.equals("camera") || type.equals("bts_camera"))
			return "ActionCameraWaiting";
		else if (type.equals("audio_record"))
			return "ActionAudioRecordWaiting";
		else if (type.equals("switch_on") || type.equals("switch_off"))
			return "ActionSwitchWaiting";
		else if (type.equals("sensors"))
			return "ActionStatusSensorsWaiting";
		else if (type.equals("sms"))
			return "ActionStatusSMSWaiting";
		else if (type.equals("mail"))
			return "ActionStatusMailWaiting";
		else if (type.equals("phone"))
			return "ActionStatusPhoneWaiting";
		return null;
	}

	/** Marks or clears a pending action, then toggles ActionWaiting so the open screen redraws. */
	private void setWaiting(String waiting, String code, boolean on) {
		SharedPreferences.Editor edit = GlobalVars.prefs.edit();
		// Keys join prefix and code, e.g. prefix ActionSwitchWaiting with code abc gives
		// ActionSwitchWaitingabc and ActionSwitchWaitingTimeabc; the time is only written when
		// setting, so clearing leaves the last start time.
		edit.putBoolean(waiting + code, on);
		if (on)
			edit.putLong(waiting + "Time" + code, System.currentTimeMillis());
		// Committed before ActionWaiting moves, so a screen reacting to that change reads the new
		// pending state.
		edit.commit();
		// Written false then true so the value changes on every call; a listener on ActionWaiting
		// is told even when it already was true.
		GlobalVars.prefs.edit().putBoolean("ActionWaiting", false).commit();
		GlobalVars.prefs.edit().putBoolean("ActionWaiting", true).commit();
	}

	private String serverAddress() {
		String address = GlobalVars.prefs.getString("AlarmtabServerAddress", "");
		if (address.equals(""))
			address = "alarmserver.example";
		return "https://" + address + "/i/";
	}

	// ---- work on the worker thread ----

	private void sendCommand(String code, int type, String object, String waiting) {
		// One timestamp serves as the time field and as part of the message id, e.g. ts 5000 with
		// type 1 gives msgid co50001.
		long ts = System.currentTimeMillis();
		// Same message id and fields as MainActivity.writeTaskCommand.
		HashMap<String, String> postData = new HashMap<>();
		postData.put("command", type == GlobalVars.TYPE_COMMAND_ARM ? "arm" : "disarm");
		postData.put("object", object);
		write("writecommand.php", code, ts, "co" + ts + type, postData, waiting);
	}

	private void sendSetting(String code, HashMap<String, String> postData, String waiting) {
		long ts = System.currentTimeMillis();
		// Settings use the prefix se with the same kind of timestamp.
		write("writesetting.php", code, ts, "se" + ts, postData, waiting);
	}

	/**
	 * Posts a command or setting, waits until the central has done it, clears its pending flag
	 * (if any) and syncs the central again when it is done.
	 */
	private void write(String name, String code, long ts, String msgid, HashMap<String, String> postData, String waiting) {
		// Only the posted code is lower-cased; the pending flag and the follow-up sync use the
		// code as given. These three fields overwrite any the caller put under the same names.
		postData.put("code", code.toLowerCase());
		postData.put("time", "" + ts);
		postData.put("msgid", msgid);
		// Stays false on a failed post or an unconfirmed command, so no sync follows; the pending
		// flag below is cleared either way, so the screen does not keep waiting.
		boolean done = false;
		try {
			request(name, postData);
			// Blocks the worker for up to about CONFIRM_TRIES seconds plus request times; every
			// queued job waits behind it.
			done = waitDone(msgid);
		} catch (IOException e) {
			Log.e(TAG, name + " error: " + e);
		}
		if (waiting != null)
			setWaiting(waiting, code, false);
		if (done)
			syncCentral(code);
	}

	/** Asks getcommands2.php until the central has done the command with that message id. */
	private boolean waitDone(String msgid) throws IOException {
		// A failed request throws out of the loop to write(); a bad JSON answer is only logged and
		// the next try still follows. The pause comes after every unconfirmed try, the last one
		// too.
		for (int i = 0; i < CONFIRM_TRIES; i++) {
			try {
				JSONArray rows = new JSONObject(request("getcommands2.php?msgid=" + Uri.encode(msgid), null)).optJSONArray("alarmtabcommands");
				for (int r = 0; rows != null && r < rows.length(); r++) {
					JSONObject row = rows.getJSONObject(r);
					// Rows for other message ids, or with done other than 1, are passed over.
					if (row.optString("msgid").equalsIgnoreCase(msgid) && row.optInt("done") == 1)
						return true;
				}
			} catch (JSONException e) {
				Log.e(TAG, "Confirm error: " + e);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as unconfirmed.
				return false;
			}
		}
		return false;
	}

	private void readDealer(String dealerCode, String code) {
		// With no dealer code nothing is requested and the stored dealer stays as it was.
		if (dealerCode.equals(""))
			return;
		try {
			// Only the first dealer in the answer is used, and it is stored under the central's
			// code read from currCode when the flag was handled, not under the dealer code.
			JSONArray dealers = new JSONObject(request("getdealer.php?code=" + Uri.encode(dealerCode), null)).optJSONArray("dealers");
			if (dealers == null || dealers.length() == 0)
				return;
			JSONObject dealer = dealers.getJSONObject(0);
			SharedPreferences.Editor edit = GlobalVars.prefs.edit();
			edit.putString("dealer_caption_alarm" + code, dealer.optString("caption"));
			edit.putString("dealer_address_alarm" + code, dealer.optString("address"));
			edit.putString("dealer_plz_alarm" + code, dealer.optString("plz"));
			edit.putString("dealer_ort_alarm" + code, dealer.optString("ort"));
			edit.putString("dealer_phone_alarm" + code, dealer.optString("phone"));
			edit.putString("dealer_fax_alarm" + code, dealer.optString("fax"));
			edit.putString("dealer_mail_alarm" + code, dealer.optString("mail"));
			edit.putString("dealer_link_alarm" + code, dealer.optString("link"));
			// The refresh time moves only when the dealer was stored; a failed or empty answer
			// leaves all keys untouched.
			edit.putLong("lastDealerRefresh" + code, System.currentTimeMillis());
			edit.commit();
		} catch (IOException | JSONException e) {
			Log.e(TAG, "Dealer error: " + e);
		}
	}

	private void updateToken() {
		String token = GlobalVars.prefs.getString("fbToken", "");
		// No stored token means no request at all.
		if (token == null || token.equals(""))
			return;
		int alarmCount = GlobalVars.prefs.getInt("alarm_count", 0);
		// One POST per alarm slot from 1 to alarm_count; empty slots are skipped and a failed
		// request is logged without stopping the others. With alarm_count 0 nothing is sent.
		for (int i = 1; i <= alarmCount; i++) {
			String code = GlobalVars.prefs.getString("phone_number_alarm" + i, "");
			if (code.equals(""))
				continue;
			HashMap<String, String> postData = new HashMap<>();
			postData.put("token", token);
			postData.put("code", code);
			try {
				request("updatetoken.php", postData);
			} catch (IOException e) {
				Log.e(TAG, "Token error: " + e);
			}
		}
	}

	/**
	 * Reads the central from the same request as SetupActivity.ListActivations and stores it
	 * under the keys the screens read; CentralSyncDone is written last.
	 */
	private void syncCentral(String code) {
		boolean error = false;
		try {
			JSONObject central = null;
			// The answer may list several centrals; the one whose code matches ignoring case is
			// taken, the last one when several match.
			JSONArray list = new JSONObject(request("getamgactivationssingle2.php?code=" + Uri.encode(code), null)).optJSONArray("amgactivations");
			for (int i = 0; list != null && i < list.length(); i++) {
				if (list.getJSONObject(i).optString("code").equalsIgnoreCase(code))
					central = list.getJSONObject(i);
			}
			// No matching central counts as an error and leaves every stored central key as it
			// was.
			if (central == null) {
				error = true;
			} else {
				// Photos come first; a photo that fails to load is left out of the list but does
				// not fail the sync.
				String photos = downloadPhotos(code, central.optJSONArray("user_photos"));
				SharedPreferences.Editor edit = GlobalVars.prefs.edit();
				// All keys go into one editor and one commit, so a screen never sees half of a
				// sync.
				storeCentral(edit, code, central);
				edit.putString("UserPhotos" + code, photos);
				long now = System.currentTimeMillis();
				long lastUpdate = central.optLong("last_update", 0);
				edit.putLong("lastDataRefresh" + code, now);
				// last_update from the server when above 0, else the time of this sync.
				edit.putLong("lastDataUpdate" + code, lastUpdate > 0 ? lastUpdate : now);
				edit.commit();
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "Sync error: " + e);
			error = true;
		}
		// Code and error state are committed before Done changes, so a screen reacting to Done
		// finds the matching values; they are written on failure too.
		GlobalVars.prefs.edit().putString("CentralSyncCode", code).putBoolean("CentralSyncError", error).commit();
		// False first: a Done left true while no screen listened must still change now.
		GlobalVars.prefs.edit().putBoolean("CentralSyncDone", false).commit();
		GlobalVars.prefs.edit().putBoolean("CentralSyncDone", true).commit();
	}

	/**
	 * Copies the central's fields into per-code keys. Absent fields take the opt defaults (0,
	 * empty, false) unless another is given, as 2 for the system type, 60 for the interval, 99 for
	 * GSM and 100 for battery. Lists store a count plus one key per index; entries past a smaller
	 * new count stay in the preferences, so readers go by the count.
	 */
	private void storeCentral(SharedPreferences.Editor edit, String code, JSONObject c) {
		edit.putBoolean("stateSync" + code, c.optInt("online_sync") > 0);
		edit.putBoolean("stateArmed" + code, c.optInt("state") > 0);
		edit.putString("activateFavoriteCaption" + code, c.optString("activate_favorite_caption"));
		edit.putString("gmtDiff" + code, c.optString("gmt_diff"));
		edit.putInt("AlarmSystemType" + code, c.optInt("alarm_system_type", 2));
		edit.putString("HomeViewPage" + code, c.optString("home_view_page", "page_home"));
		edit.putInt("HomeViewPos" + code, c.optInt("home_view_pos"));
		edit.putString("HomeViewGround" + code, c.optString("home_view_ground"));
		edit.putString("InstalledVersion" + code, c.optString("installed_version"));
		edit.putString("masterPINCode" + code, c.optString("master_pin"));
		edit.putInt("syncCentralInterval" + code, c.optInt("sync_central_interval", 60));

		edit.putBoolean("optionTimer" + code, c.optInt("timer_active") > 0);
		edit.putBoolean("centralLocationGPSActive" + code, c.optInt("location_gps_active") > 0);
		edit.putBoolean("centralLocationNetworkActive" + code, c.optInt("location_network_active") > 0);
		edit.putBoolean("centralSIMCard" + code, c.optInt("sim_card") > 0);
		edit.putBoolean("centralAdapterConnected" + code, c.optInt("adapter_connected") > 0);
		edit.putLong("centralLastAlarmTime" + code, c.optLong("last_alarm_time"));
		edit.putLong("centralLastArmingTime" + code, c.optLong("last_arming_time"));
		edit.putLong("centralLastDisarmingTime" + code, c.optLong("last_disarming_time"));

		// favourites: 0 full protection, 1 the second arm button, 2.. the area buttons ssb1..ssb10
		JSONArray favorites = array(c, "favorites");
		JSONArray favoriteCaptions = array(c, "favorite_captions");
		JSONArray favoriteTypes = array(c, "favorite_types");
		// The count follows favorites; a shorter caption or type array yields empty text or 0 for
		// the missing indexes.
		edit.putInt("favoriteCount" + code, favorites.length());
		for (int j = 0; j < favorites.length(); j++) {
			edit.putString("favoriteName" + code + j, favorites.optString(j));
			edit.putString("favoriteNameCaption" + code + j, favoriteCaptions.optString(j));
			edit.putInt("favoriteType" + code + j, favoriteTypes.optInt(j));
		}
		// ssbN takes the caption at index N + 1, e.g. ssb1 index 2 and ssb10 index 11; missing
		// captions are stored empty.
		for (int s = 1; s <= 10; s++)
			edit.putString("ssb" + s + "_alarm" + code, favoriteCaptions.optString(s + 1, ""));

		JSONArray floors = array(c, "floors");
		JSONArray floorCaptions = array(c, "floor_captions");
		JSONArray floorViews = array(c, "floor_views");
		edit.putInt("floorCount" + code, floors.length());
		for (int f = 0; f < floors.length(); f++) {
			edit.putString("floorName" + code + f, floors.optString(f));
			edit.putString("floorNameCaption" + code + f, floorCaptions.optString(f));
			edit.putInt("floorView" + code + f, floorViews.optInt(f));
		}

		JSONArray sensorMids = array(c, "sensors_mid");
		JSONArray sensorCaptions = array(c, "sensors_caption");
		JSONArray sensorStates = array(c, "sensors_state");
		JSONArray sensorTypes = array(c, "sensors_type");
		JSONArray sensorFloors = array(c, "sensors_floor");
		JSONArray sensorFavorites = array(c, "sensors_favorites");
		JSONArray sensorLogCounts = array(c, "sensors_log_count");
		// Sensor keys put code and index before the field, e.g. code abc and index 3 give
		// sensorabc3Caption.
		edit.putInt("sensorCount" + code, sensorMids.length());
		for (int i = 0; i < sensorMids.length(); i++) {
			String sensor = "sensor" + code + i;
			edit.putString(sensor + "Caption", sensorCaptions.optString(i));
			edit.putInt(sensor + "MID", sensorMids.optInt(i));
			edit.putInt(sensor + "State", sensorStates.optInt(i));
			edit.putInt(sensor + "Type", sensorTypes.optInt(i));
			edit.putString(sensor + "Floor", sensorFloors.optString(i));
			// Each sensor's favourites are a nested array; an entry that is not an array gives a
			// count of 0.
			JSONArray sensorFavorite = sensorFavorites.optJSONArray(i);
			int favoriteCount = sensorFavorite == null ? 0 : sensorFavorite.length();
			edit.putInt(sensor + "FavoriteCount", favoriteCount);
			for (int k = 0; k < favoriteCount; k++)
				edit.putString(sensor + "Favorite" + k, sensorFavorite.optString(k));
			edit.putInt(sensor + "LogCount", sensorLogCounts.optInt(i));
		}

		JSONArray logTimes = array(c, "alarm_log_time");
		JSONArray logSensors = array(c, "alarm_log_sensor");
		JSONArray logFunctions = array(c, "alarm_log_function");
		JSONArray logFloors = array(c, "alarm_log_floor_caption");
		edit.putInt("alarmLogCount" + code, logTimes.length());
		for (int i = 0; i < logTimes.length(); i++) {
			// the log names the sensor by its MID
			String caption = "";
			for (int s = 0; s < sensorMids.length(); s++) {
				// The last sensor with the logged MID wins; a missing log sensor reads as -1 and
				// leaves the caption empty unless a sensor's MID is also -1.
				if (sensorMids.optInt(s) == logSensors.optInt(i, -1))
					caption = sensorCaptions.optString(s);
			}
			edit.putLong("alarmLogTime" + code + i, logTimes.optLong(i));
			edit.putString("alarmLogCaption" + code + i, caption);
			edit.putString("alarmLogFunctionCaption" + code + i, logFunctions.optString(i));
			edit.putString("alarmLogFloorCaption" + code + i, logFloors.optString(i));
		}

		JSONArray smartHomeMids = array(c, "smart_home_mid");
		JSONArray smartHomeCaptions = array(c, "smart_home_captions");
		JSONArray smartHomeAddresses = array(c, "smart_home_addresses");
		JSONArray smartHomeStates = array(c, "smart_home_state");
		JSONArray smartHomeTimers = array(c, "smart_home_timer");
		JSONArray smartHomeTimes = array(c, "smart_home_time");
		edit.putInt("smartHomeCount" + code, smartHomeMids.length());
		for (int i = 0; i < smartHomeMids.length(); i++) {
			// Smart home keys put the index after the prefix and the code at the end, unlike the
			// sensor keys.
			edit.putString("smartHome" + i + "Caption" + code, smartHomeCaptions.optString(i));
			edit.putString("smartHome" + i + "Address" + code, smartHomeAddresses.optString(i));
			edit.putInt("smartHome" + i + "MID" + code, smartHomeMids.optInt(i));
			edit.putInt("smartHome" + i + "LastSwitchRight" + code, smartHomeStates.optInt(i));
			edit.putInt("smartHome" + i + "LastSwitchTimerRight" + code, smartHomeTimers.optInt(i));
			edit.putLong("smartHome" + i + "LastSwitchTimeRight" + code, smartHomeTimes.optLong(i));
		}

		JSONArray cameraNumbers = array(c, "camera_numbers");
		JSONArray cameraCaptions = array(c, "camera_captions");
		// the main screen has ten camera buttons
		int cameras = Math.min(cameraNumbers.length(), 10);
		edit.putInt("camerasCount" + code, cameras);
		for (int i = 0; i < cameras; i++) {
			edit.putString("cameraCaption" + code + i, cameraCaptions.optString(i));
			edit.putInt("cameraNo" + code + i, cameraNumbers.optInt(i));
		}

		edit.putBoolean("optionPINArm" + code, c.optInt("pin_arming") > 0);
		edit.putBoolean("optionVoice" + code, c.optInt("voice_active") > 0);
		edit.putBoolean("optionSMSCommand" + code, c.optInt("sms_command_active") > 0);
		edit.putBoolean("optionPhoneCommand" + code, c.optInt("phone_command_active") > 0);
		edit.putBoolean("armingTypeRFID" + code, c.optInt("rfid_active") > 0);
		edit.putBoolean("optionPresence" + code, c.optInt("presence_active") > 0);

		JSONArray timerDays = array(c, "timer_days");
		JSONArray timerStarts = array(c, "timer_start");
		JSONArray timerEnds = array(c, "timer_end");
		// Days 1 to 7 come from array indexes 0 to 6; missing days store 0 and empty times.
		for (int d = 1; d <= 7; d++) {
			edit.putInt("timerDay" + d + code, timerDays.optInt(d - 1));
			edit.putString("timerStart" + d + code, timerStarts.optString(d - 1));
			edit.putString("timerEnd" + d + code, timerEnds.optString(d - 1));
		}
		String timerFavorite = c.optString("timer_favorite");
		String timerFavoriteCaption = "";
		// Looks up the caption of the timer's favourite by its name; no match stores an empty
		// caption.
		for (int j = 0; j < favorites.length(); j++) {
			if (favorites.optString(j).equals(timerFavorite))
				timerFavoriteCaption = favoriteCaptions.optString(j);
		}
		edit.putString("timerFavoriteCaption" + code, timerFavoriteCaption);

		JSONArray presenceDays = array(c, "presence_days");
		for (int d = 1; d <= 7; d++)
			edit.putInt("presenceDay" + d + "0" + code, presenceDays.optInt(d - 1));
		edit.putString("presenceStart" + code, c.optString("presence_start"));
		edit.putString("presenceEnd" + code, c.optString("presence_end"));

		edit.putInt("valueQuittierSound" + code, c.optInt("quittier_type"));
		edit.putBoolean("optionSpeakEvent" + code, c.optInt("speak_event") > 0);
		edit.putBoolean("alarmBeep" + code, c.optInt("beep_active") > 0);
		edit.putInt("valueCountdown" + code, c.optInt("countdown_time"));
		edit.putInt("valueAlarmDelay" + code, c.optInt("alarm_delay"));

		JSONArray smsNumbers = array(c, "sms_numbers");
		JSONArray smsCommands = array(c, "sms_command_allowed");
		edit.putInt("smsCount" + code, smsNumbers.length());
		for (int i = 0; i < smsNumbers.length(); i++) {
			edit.putString("smsEntry" + code + i, smsNumbers.optString(i));
			edit.putBoolean("smsEntryCommand" + code + i, smsCommands.optInt(i) > 0);
		}
		edit.putBoolean("optionChargerSMS" + code, c.optInt("sms_info_power") > 0);
		edit.putBoolean("optionArmingSMS" + code, c.optInt("sms_info_arming") > 0);
		edit.putBoolean("optionConnectionSMS" + code, c.optInt("sms_info_wifi") > 0);

		JSONArray mails = array(c, "emails");
		edit.putInt("mailCount" + code, mails.length());
		for (int i = 0; i < mails.length(); i++)
			edit.putString("mailEntry" + code + i, mails.optString(i));
		edit.putBoolean("optionChargerMail" + code, c.optInt("email_info_power") > 0);
		edit.putBoolean("optionArmingMail" + code, c.optInt("email_info_arming") > 0);
		edit.putBoolean("optionConnectionMail" + code, c.optInt("email_info_gsm") > 0);

		JSONArray phones = array(c, "phone_numbers");
		edit.putInt("phoneCount" + code, phones.length());
		for (int i = 0; i < phones.length(); i++)
			edit.putString("phoneEntry" + code + i, phones.optString(i));

		edit.putBoolean("centralWifiConnected" + code, c.optInt("wifi_connected") > 0);
		edit.putInt("centralWifiLevel" + code, c.optInt("wifi_level"));
		edit.putString("centralWifiSSID" + code, c.optString("wifi_ssid"));
		edit.putBoolean("centralWifiEnabled" + code, c.optInt("wifi_enabled") > 0);
		edit.putInt("centralGSMLevel" + code, c.optInt("gsm_level", 99));
		edit.putString("centralSIMPhoneNumber" + code, c.optString("sim_phone_number"));
		edit.putInt("centralBatteryLevel" + code, c.optInt("battery_state", 100));

		edit.putString("centralLastLocationLat" + code, c.optString("last_location_lat"));
		edit.putString("centralLastLocationLng" + code, c.optString("last_location_lng"));
		edit.putString("centralLastLocationType" + code, c.optString("last_location_type"));
		edit.putInt("centralLastLocationAccuracy" + code, c.optInt("last_location_accuracy"));
		edit.putLong("centralLastLocationTime" + code, c.optLong("last_location_time"));
		edit.putBoolean("SyncCurrentLocation" + code, c.optInt("sync_current_location") > 0);
	}

	/**
	 * A missing or non-array field gives an empty array, so the loops above run zero times and the
	 * counts are 0.
	 */
	private JSONArray array(JSONObject central, String name) {
		JSONArray array = central.optJSONArray(name);
		return array == null ? new JSONArray() : array;
	}

	/**
	 * Fetches the photos the central lists that are not in files/.photos/<code>/ yet; returns the
	 * names that are there, comma-separated.
	 */
	private String downloadPhotos(String code, JSONArray photos) {
		StringBuilder names = new StringBuilder();
		// No photo list stores an empty UserPhotos.
		if (photos == null)
			return "";
		// The folder is created on demand; if that fails, each write below fails and its photo is
		// skipped.
		File folder = new File(getFilesDir() + PHOTO_PATH + "/" + code + "/");
		folder.mkdirs();
		for (int i = 0; i < photos.length(); i++) {
			String name = photos.optString(i);
			// a name is only taken as a file name in the folder
			if (name.equals("") || name.contains("/") || name.contains(","))
				continue;
			File file = new File(folder, name);
			// A file already present is listed without a new request, so each photo is loaded
			// once.
			if (!file.exists()) {
				try {
					byte[] bytes = send("getphoto.php?code=" + Uri.encode(code) + "&name=" + Uri.encode(name), null);
					FileOutputStream out = new FileOutputStream(file);
					out.write(bytes);
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "Photo error: " + e);
					// A partly written file is removed so it isn't listed and is fetched again on
					// the next sync.
					file.delete();
					continue;
				}
			}
			// Only names with a file end up in the list, in the server's order.
			if (names.length() > 0)
				names.append(",");
			names.append(name);
		}
		return names.toString();
	}

	// ---- HTTP ----

	/** GET (postData null) or POST of a form; the answer as text, an IOException unless 200. */
	private String request(String name, HashMap<String, String> postData) throws IOException {
		// The bytes are decoded as UTF-8.
		return new String(send(name, postData), "UTF-8");
	}

	private byte[] send(String name, HashMap<String, String> postData) throws IOException {
		URL url = new URL(serverAddress() + name);
		HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
		try {
			// Three seconds to connect, fifteen to read; a timeout arrives as an IOException.
			httpsURLConnection.setConnectTimeout(3000);
			httpsURLConnection.setReadTimeout(15000);
			httpsURLConnection.setDoInput(true);
			if (postData != null) {
				httpsURLConnection.setRequestMethod("POST");
				httpsURLConnection.setDoOutput(true);
				OutputStream os = httpsURLConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				// The form is encoded by MainActivity.postDataStr and written as the UTF-8 body.
				writer.write(MainActivity.postDataStr(postData));
				writer.flush();
				writer.close();
				os.close();
			} else {
				httpsURLConnection.setRequestMethod("GET");
			}
			int response = httpsURLConnection.getResponseCode();
			// Any status other than 200 throws without reading the body.
			if (response != HttpsURLConnection.HTTP_OK)
				throw new IOException("HTTP " + response + " for " + name);
			InputStream in = httpsURLConnection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// The whole answer is collected in memory before it is returned.
			while ((read = in.read(buffer)) != -1)
				bytes.write(buffer, 0, read);
			in.close();
			return bytes.toByteArray();
		} finally {
			// Runs on every path, including the thrown status error.
			httpsURLConnection.disconnect();
		}
	}
}
