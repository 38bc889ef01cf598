package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener  {

	private Vibrator vib;
	
	private Spinner deviceSpinner;
	
	ArrayList<String> logDate = new ArrayList<String>();
	ArrayList<String> logTime = new ArrayList<String>();
	ArrayList<String> logAction = new ArrayList<String>();
	
	/**
	 * Builds one SMS for the device chosen in the spinner and sends it. Spinner positions 0, 1 and
	 * 2 map to alarm units 1, 2 and 3. For any other position, or for an action other than
	 * "arming", "disarming" or "status", the phone number and text stay empty and activePhone
	 * stays 0, yet makeProgress and sendSMS are still called.
	 */
	private void doAction(String action, String gsmRequest) {
		String gsmPhone = "";
		String gsmPin = "";
		String gsmText = "";
		String buttonPressed = "";
		int activePhone = 0;
		
		// The value read here is discarded, so this line has no effect on the message that is
		// built.
		GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		
		// Every command text is the unit's PIN followed directly by a command word, with no
		// separator. For example, a PIN "1234" and a stored command "AB" produce "1234AB".
		if(action.equals("arming")) {
			buttonPressed = "alarm";
			
			final int selectedDeviceIndex = deviceSpinner.getSelectedItemPosition();
			switch (selectedDeviceIndex) {
			case 0:
				activePhone = 1;
				gsmPhone = GlobalVars.PHONE_ALARM1;
				gsmPin = GlobalVars.PIN_ALARM1;

				// Custom commands are stored per unit under keys made from the slot name plus that
				// unit's phone number, such as "ssb3_alarm" followed by the number. Changing a
				// unit's phone number therefore hides the commands saved under the old number.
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
				
				// "ssb_voll" and "ssb_aussen" use fixed string resources, while "ssb1" to "ssb10"
				// use the stored per-unit text. An unknown request sends the PIN alone, and so
				// does an unsaved slot, because its stored default is an empty string.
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

				// This block is the same as unit 1 but reads the keys for PHONE_ALARM2; keep all
				// three cases in step when adding a slot.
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

				// This block is the same as unit 1 but reads the keys for PHONE_ALARM3.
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
			
			// Disarm and status use the same mapping from spinner position to unit as arming, but
			// their command word comes from a string resource rather than from preferences.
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

		// The progress state is set before the send, so the UI shows "sending" even if the send
		// itself fails.
		makeProgress("sending", action, buttonPressed, activePhone);
		sendSMS(gsmPhone, gsmText);
	}
	
	public void openSettings() {
		// This activity finishes before the settings screen opens, so returning from settings does
		// not come back to this instance.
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
	 * Rebuilds the three parallel log lists from preferences each time the dialog opens. They are
	 * cleared first so that entries from an earlier opening are not added twice.
	 */
	public void openLog() {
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
    	
    	// Entries are stored as logD, logT and logA followed by an index from 0 to log_count - 1.
    	// A missing key yields an empty cell rather than an error.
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

			// Rows are added from the highest index down, so the entry stored last appears at the
			// top. With log_count = 3, the rows show in the order 2, 1, 0.
			for (int i = log_count-1; i >= 0; i--) {
				String log_date = logDate.get(i);
				String log_time = logTime.get(i);
				String log_action = logAction.get(i);
				
				// Each row is inflated without a parent, so the layout parameters from its root
				// are not applied until addView attaches it.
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
			// With no entries, the header row is hidden and a single placeholder row is shown
			// instead.
			listViewRowTop.setVisibility(View.GONE);
			logLayoutContent = inflater.inflate(R.layout.log_row_empty, null);

			textView1 = (TextView) logLayoutContent.findViewById(R.id.text1);
			listViewMain.addView(logLayoutContent);
		}
    	
    	// The close button gives a short 30 ms vibration before dismissing the dialog. vib must
    	// already be set when this button is tapped.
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

}
