package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout layoutAlarm;
    private RelativeLayout layoutMain;
    private ProgressDialog progressDialog;
    private Spinner deviceSpinner;
    private RelativeLayout deviceSpinnerFrame;
    private RelativeLayout mainSpinnerFrame;
    private ArrayAdapter<String> deviceAdapter;
    private ArrayList<String> arrayDevices;
    private static Context context;
    private static String SENT = "SMS_SENT";
    private static String DELIVERED = "SMS_DELIVERED";
    private Vibrator vib;
    private ImageView startImage;
    private Handler toastHandler;
    private Runnable toastRunnable;
    private Handler hideHandler;
    private Runnable hideRunnable;
    private Handler statusHandler;
    private Runnable statusRunnable;
    AlertDialog infoDialog;
    private Handler swipeHandler;
    private Runnable swipeRunnable;
    private SwipeRefreshLayout swipeLayout;
    JsonReadCommandConfirmTask readCommandConfirmTask;
    private String jsonResultCommand;
    private Handler confirmHandler;
    private Runnable confirmRunnable;
    private Handler confirmHandler2;
    private Runnable confirmRunnable2;
    private int confirmCount = -1;
    private Handler confirmRepeatHandler;
    private Runnable confirmRepeatRunnable;
    private int CommandType = 0;
    private String CommandObject = "";
    private String CommandMsg = "";
    private static float densMultiplier;
    private String AlarmtabServerAddress = "";
    private boolean refreshAniVisible = false;
    public int density;

    private void showSetup() {
        // The activity is finished before the setup screen starts, so going back from setup does
        // not return here.
        finish();
        Intent smsIntent = new Intent(this, SetupActivity.class);
        startActivity(smsIntent);
        overridePendingTransition(R.anim.animation_show, R.anim.animation_hide);
    }

    /**
     * The argument is ignored. Every call shows the alarm layout and saves last view 0.
     */
    private void showLayout(String show) {
        layoutAlarm.setVisibility(View.VISIBLE);
        GlobalVars.LAST_VIEW = 0;
        deviceSpinner.setVisibility(View.VISIBLE);
        GlobalVars.prefs.edit().putInt("last_view", GlobalVars.LAST_VIEW).commit();
    }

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

    public static void sendSMS(String phoneNumber, String message)
    {
        // Both intents use request code 0 with flags 0, so repeated sends reuse the same
        // PendingIntent for each action. This relies on the static context having been set
        // beforehand.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, pi, deliveredPI);
    }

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
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage(progressMsg);
        progressDialog.show();
    }

    public void hideProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
    }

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

        // Only "sending" produces any output. For any other func value, the method does nothing.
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
            // If the action matches none of the branches, the command text stays empty. If the
            // index is outside 1–3, the section name is empty.
            txt = getResources().getString(R.string.smsCommand) + " \""+ txtRest1 + "\" " + getResources().getString(R.string.sentInfoPart1) + " " + section + " " + getResources().getString(R.string.sentInfoPart2);
            GlobalVars.setLogEntry(context, txt);
            showProgress("sending");

            hideHandler = new Handler();
            hideRunnable = new Runnable() {
                public void run() {
                    hideProgress();
                }
            };
            // The progress dialog closes after 2 s, and the toast follows at 2.5 s so it appears
            // after the dialog is gone.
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

    private void checkStatus() {
        if (GlobalVars.prefs.getBoolean("statusDialog", false) == true) {

            final String statusTitle = GlobalVars.prefs.getString("statusDialogTitle", "");
            final String statusText = GlobalVars.prefs.getString("statusDialogText", "");
            // The flag and texts are cleared before the dialog is shown, so a stored status is
            // shown only once even if the activity restarts.
            GlobalVars.prefs.edit().putBoolean("statusDialog", false).commit();
            GlobalVars.prefs.edit().putString("statusDialogTitle", "").commit();
            GlobalVars.prefs.edit().putString("statusDialogText", "").commit();
            // Wait longer while the start image is still visible
            int timeout;
            // If the start image is still showing, the dialog is delayed to 3.5 s instead of 0.5 s
            // so it appears after the splash.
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

    public void showInfo(String title, String message)
    {
        // A new info dialog is built only when none is showing, so repeated errors do not stack
        // dialogs.
        if (infoDialog == null || infoDialog.isShowing() == false) {
            // The title height is 60 units scaled by the density multiplier. For example, on an
            // XHIGH screen that is 60 × 2 = 120 px.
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
                    infoDialog.cancel();
                }
            });

            infoDialog = infoDialogBuilder.create();
            infoDialog.setCancelable(true);
            infoDialog.show();
        }
    }

	public boolean checkOnline() {
		if (AppStatus.getInstance(this).isOnline(this)) {
		    return true;
		}
        else {
            return false;
        }
	}

	public String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
         Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

	private void sendOnlineCommand(int commandType, String commandObject) {
		// Check if online, and if so write command to the
	    // server
	    if (checkOnline() == true) {
	        long ts = System.currentTimeMillis();
	        String ts2 = "" + ts;
	        // Save command in a variable to be able to check
            // if the server registered it
            CommandType = commandType;
            CommandObject = commandObject;
            // The message id is "co", then the current time in milliseconds, then the command
            // type. For example, type 2 at 1700000000000 gives "co17000000000002". The confirm
            // check later matches server rows against this value, ignoring case.
            CommandMsg = "co" + ts2 + CommandType;
	        new writeTaskCommand().execute();
	    }
	    else {
            showInfo(getString(R.string.error_title), getString(R.string.error_offline));

	    }
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout, trigger a central sync
		String centralCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		GlobalVars.prefs.edit().putString("FetchCentralCode", centralCode).commit();
		// The flag is written false and then true, so the value actually changes even if it was
		// already true. Anything watching for a change therefore sees a new sync request.
		GlobalVars.prefs.edit().putBoolean("FetchCentralData", false).commit();
		GlobalVars.prefs.edit().putBoolean("FetchCentralData", true).commit();
		refreshAniVisible = true;
		layoutMain.setAlpha((float)0.7);
		int swipeTimeOut;
		// When offline, the spinner clears after 1 s because no sync can run. When online, it
		// waits up to 10 s unless stopRefresh ends it sooner.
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

    private void stopRefresh() {
        // Removing the pending runnable stops a late timeout from resetting the view after a new
        // refresh has started.
        if (swipeHandler != null) {
        	swipeHandler.removeCallbacks(swipeRunnable);
        	swipeHandler = null;
        }
        refreshAniVisible = false;
        swipeLayout.setRefreshing(false);
        layoutMain.setAlpha((float)1.0);
    }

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

	public void checkCommandConfirmed() {
        if (checkOnline() == true) {
            // Any earlier read still running is cancelled so that only one confirm request is in
            // flight at a time.
            if (readCommandConfirmTask != null) {
                readCommandConfirmTask.cancel(true);
                readCommandConfirmTask = null;
            }
            readCommandConfirmTask = new JsonReadCommandConfirmTask();

        	final String JSON_URL1 = "https://";
        	String JSON_URL2;
        	String JSON_URL3 = "";
        	JSON_URL2 = "/i/getcommands2.php?msgid=";
        	JSON_URL3 = CommandMsg;
        	// The URL is built from the configured server address and the current CommandMsg. If
        	// the address is empty, the host part is empty.
        	readCommandConfirmTask.execute(JSON_URL1+AlarmtabServerAddress+JSON_URL2+JSON_URL3);
        }

    }

    public void ListCommands() {

    	if (jsonResultCommand != null) {
    		try {
        			JSONObject jsonResponse = new JSONObject(jsonResultCommand);
        			JSONArray jsonMainArrayAlarmtab = jsonResponse.optJSONArray("alarmtabcommands");
                    String theId = "";
                    if (jsonMainArrayAlarmtab != null) {
    	                    // Only the msgid and done fields affect the result. The other fields
    	                    // are read but their values are discarded.
    	                    for (int i = 0; i < jsonMainArrayAlarmtab.length(); i++) {
    	                            JSONObject jsonChildNode = jsonMainArrayAlarmtab.getJSONObject(i);
    	                            jsonChildNode.optInt("row");
    	                            theId = jsonChildNode.optString("msgid");
    	                            jsonChildNode.optString("time");
    	                            jsonChildNode.optString("target");
    	                            jsonChildNode.optString("command");
    	                            jsonChildNode.optString("object");
    	                            int isDone = jsonChildNode.optInt("done");
                                    // The comparison ignores case, so the server may return the id
                                    // in a different case than it was built.
                                    if (theId.toLowerCase().equals(CommandMsg.toLowerCase())) {
    	                                Log.e("Command", "found");
    	                                if (isDone == 1) {
                                            // This should stop the confirm delay
                                            confirmCount = 100;
    	                                    setNotify("info", getString(R.string.command_received_text));
    	                                    // Mark the data as outdated and trigger a new sync in 5 seconds
                                            String currCentralCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
                                            // Subtracting the sync interval plus one extra second
                                            // from the stored refresh time makes the data look
                                            // older than a full interval. For example, with a 60 s
                                            // interval, a refresh stored at T becomes T-61000 ms.
                                            // This means the next checkSync treats it as due.
                                            int onlineSyncInterval = (GlobalVars.prefs.getInt("onlineSyncInterval" + currCentralCode, GlobalVars.DEFAULT_SYNC_INTERVAL) * 1000);
                                            Long lastRefresh = (GlobalVars.prefs.getLong("lastDataRefresh" + currCentralCode, 0));
                                            GlobalVars.prefs.edit().putLong("lastDataRefresh" + currCentralCode, (lastRefresh-(onlineSyncInterval+1000))).commit();
                                            confirmHandler2 = new Handler();
                                            confirmRunnable2 = new Runnable() {
                                                public void run() {
                                                    checkSync(false);
                                                }
                                            };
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

    private void getResolution() {
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	density = getResources().getDisplayMetrics().densityDpi;
    	
    	// The multiplier is coarse. TV maps to 1.5 like HIGH, and any density not listed,
    	// including XXXHIGH, falls back to 2.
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
	    	default:
                densMultiplier = 2;
    	}
    }

    private void refreshSpinner() {
        // Refresh the spinner with data for the alarm panels available
        arrayDevices.clear();

        // Disable the spinner only when exactly one alarm panel is present
        boolean enableSpinner = false;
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
            // For counts above 3 the list stays empty, yet the spinner is still enabled.
            default:
                enableSpinner = true;
                break;
        }

        // Check if selected index exceeds amount of devices added - then set to last device
        int spinnerIndex;
        // The stored central is 1-based, while spinner positions are 0-based.
        spinnerIndex = GlobalVars.prefs.getInt("currCentral", 1) - 1;
        // An index beyond the panel count is clamped to the last panel, and it never goes below 0.
        // For example, currCentral 3 with alarm_count 2 gives index 1, and alarm_count 0 gives
        // index 0.
        if (spinnerIndex >= GlobalVars.prefs.getInt("alarm_count", 0)) {
            spinnerIndex = GlobalVars.prefs.getInt("alarm_count", 0) - 1;
            if (spinnerIndex < 0) {
                spinnerIndex = 0;
            }
        }

        deviceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_small_item, arrayDevices);
        deviceAdapter.setDropDownViewResource(R.layout.spinner_small_dropdown_item);
        deviceSpinner.setAdapter(deviceAdapter);
        deviceSpinner.setSelection(spinnerIndex);
        deviceSpinner.setEnabled(enableSpinner);

        mainSpinnerFrame = findViewById(R.id.mainSpinnerFrame);
        deviceSpinnerFrame = findViewById(R.id.deviceSpinnerFrame);
        // Replacing the listener here means selections go to this handler rather than to the
        // activity's own onItemSelected.
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
              int position, long id) {
                switch (position)
                {
                    case 0:
                        // Switching to alarm 1
                        String PHONE_NUMBER = GlobalVars.PHONE_ALARM1;
                        GlobalVars.prefs.edit().putInt("currCentral", 1).commit();
                        GlobalVars.prefs.edit().putString("currCode", PHONE_NUMBER).commit();
                        // Refreshing the data is delayed by 50 ms so that it runs after the
                        // selection has been committed to the preferences.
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
                        String PHONE_NUMBER2 = GlobalVars.PHONE_ALARM2;
                        GlobalVars.prefs.edit().putInt("currCentral", 2).commit();
                        GlobalVars.prefs.edit().putString("currCode", PHONE_NUMBER2).commit();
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
                        String PHONE_NUMBER3 = GlobalVars.PHONE_ALARM3;
                        GlobalVars.prefs.edit().putInt("currCentral", 3).commit();
                        GlobalVars.prefs.edit().putString("currCode", PHONE_NUMBER3).commit();
                        new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    refreshData();
                                }
                            },
                            50);
                        break;
                    // Positions beyond 2 store their own position plus one as the central number,
                    // but they reuse alarm 1's code.
                    default:
                        // Any other position uses the code of alarm 1
                        String PHONE_NUMBER0 = GlobalVars.PHONE_ALARM1;
                        GlobalVars.prefs.edit().putInt("currCentral", position + 1).commit();
                        GlobalVars.prefs.edit().putString("currCode", PHONE_NUMBER0).commit();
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

}
