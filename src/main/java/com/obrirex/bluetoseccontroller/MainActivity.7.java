package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * This is the main screen. It reacts to spinner selection and pull-to-refresh, and it redraws
 * itself from stored preferences.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

	
	private LinearLayout rowAlarm1;
	private LinearLayout rowAlarm2;
	
	private LinearLayout LayoutArm3,LayoutArm4,LayoutArm5,LayoutArm6,LayoutArm7,LayoutArm8,LayoutArm9,LayoutArm10,LayoutArm11,LayoutArm12;
	private LinearLayout LayoutBTSCamera1,LayoutBTSCamera2,LayoutBTSCamera3,LayoutBTSCamera4,LayoutBTSCamera5,LayoutBTSCamera6,LayoutBTSCamera7,LayoutBTSCamera8,LayoutBTSCamera9,LayoutBTSCamera10;

	private TextView ButtonArm1Text;
	private TextView ButtonArm2Text;
	private TextView ButtonArm3Text;
	private TextView ButtonArm4Text;
	private TextView ButtonArm5Text;
	private TextView ButtonArm6Text;
	private TextView ButtonArm7Text;
	private TextView ButtonArm8Text;
	private TextView ButtonArm9Text;
	private TextView ButtonArm10Text;
	private TextView ButtonArm11Text;
	private TextView ButtonArm12Text;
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

	

	private TextView titleMainAlarm;
	private TextView titleMainDevice;
	
	private TextView alarmPlaceholder;
	private TextView titleNoDevices;
	
	private Spinner mainSpinner;
	private RelativeLayout mainSpinnerFrame;
	
	private RelativeLayout deviceSpinnerFrame;
	private Spinner deviceSpinner;
	
	private TextView LastUpdateText;
	
	private LinearLayout StatusSmartHomeContent;
	private TextView StatusSmartHomeHeadline;
	private ImageView StatusImageSmartHome;

	public ArrayList<RelativeLayout> switchStateViewsOff = new ArrayList<RelativeLayout>();
	public ArrayList<RelativeLayout> switchStateViewsOn = new ArrayList<RelativeLayout>();
	
	private ArrayList<Button> switchButtonsOff = new ArrayList<Button>();
	private ArrayList<Button> switchButtonsOn = new ArrayList<Button>();
	
	public ArrayList<Integer> switchStatePos = new ArrayList<Integer>();

	private Vibrator vib;

	
	
	/**
	 * This method rebuilds the whole main screen from the stored preferences for the current alarm
	 * code. It covers the time-zone label, the button captions, the smart-home rows, the camera
	 * slots and the state of the spinners.
	 */
	private void setLayout(boolean skipSetup) {
		
		
		// With no alarm stored, the screen is locked into the empty state. The spinners and
		// buttons are disabled, and only the "no devices" text is shown.
		if(GlobalVars.prefs.getInt("alarm_count", 0)==0) {

			// skipSetup lets a caller redraw the empty state without opening the setup screen
			// again.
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
			
			String lastUpdate = getString(R.string.last_update2)+":\n"+getDate(GlobalVars.prefs.getLong("lastDataUpdate"+currAlarmCode, 0), "dd.MM.yyyy - HH:mm")+" " + getString(R.string.o_clock);
			
			String gmtString = GlobalVars.prefs.getString("gmtDiff"+currAlarmCode, "");
			String gmtStringFin = "";
			// An empty stored offset means no GMT suffix is added to the last-update text.
			if(!gmtString.equals("")) {
				// The stored offset is in milliseconds; dividing by 1000 gives seconds. For
				// example, "19800000" becomes 19800 seconds.
				long gmtLong = Long.parseLong(gmtString)/1000;
				
				String [] timeZoneIDs = TimeZone.getAvailableIDs(Integer.parseInt(gmtString));
				
				if(timeZoneIDs != null && timeZoneIDs.length > 0 && !timeZoneIDs[0].equals("")){
					TimeZone timeZone = TimeZone.getTimeZone(timeZoneIDs[0]);
				}
				
				int offsetSecs = (int)gmtLong;

				// Worked example: 19800 seconds gives 5 hours. 19800 % 3600 is 1800, which gives
				// 30 minutes, so the label reads " (GMT +05:30)".
				int offsetHours = offsetSecs / 60 / 60;
				
				// Java's % keeps the sign of the dividend. A negative offset such as -12600
				// seconds gives -3 hours and (-12600 % 3600)/60 = -30 minutes.
				int offsetMins = (offsetSecs % 3600) / 60;
				
				String hoursText = "";
				
				// Hours are padded to two digits with the sign in front. 5 becomes "+05" and 11
				// stays "+11".
				if(offsetHours >= 0) {
					hoursText = "+"+offsetHours;
					
					if(offsetHours<10)
						hoursText = "+0"+offsetHours;
					
				} else {
					// The hours and minutes are negated so the label shows one leading minus sign.
					// -12600 seconds is shown as "-03:30", not "-03:-30".
					hoursText = "-"+(offsetHours*-1);
					offsetMins = offsetMins*-1;

					if((offsetHours*-1)<10)
						hoursText = "-0"+(offsetHours*-1);
				} 
				
				// Minutes are padded to two digits, so 0 becomes "00" and 30 stays "30".
				String minsText = offsetMins+"";
				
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

			ButtonArm1Text.setText(R.string.ssb_voll);
			// The second button shows the favourite caption stored for this code. If none is
			// stored, it falls back to the default string.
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
			
			// An empty caption means the slot is not configured, so its row is hidden. Each of the
			// ten slots follows this rule.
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
			
			// The headline turns red with white text while smart home is on for this code.
			// Otherwise it shows the plain bar with dark text.
			if(GlobalVars.isSmartHomeOn(currAlarmCode)) {
				
				StatusSmartHomeHeadline.setBackgroundResource(R.drawable.entry_background_red);
				StatusSmartHomeHeadline.setTextColor(Color.parseColor("#ffffff"));
				
			} else {
				
				StatusSmartHomeHeadline.setBackgroundResource(R.drawable.bar_bg);
				StatusSmartHomeHeadline.setTextColor(Color.parseColor("#333333"));
				
			}
			
			// Whether the smart-home panel is expanded or collapsed is remembered separately for
			// each alarm code.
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

			// These lists are index-aligned with the rows added below. They are cleared so that
			// repeated calls do not leave entries for views that no longer exist.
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
			
			// The rows are rebuilt from scratch on each call. Without removing the old ones, every
			// refresh would append a second copy of the list.
			StatusSmartHomeContent.removeAllViews(); 
			
			LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// SmartHome Dinger
			if(currSmartHomeCount>0) {
				
				// One timestamp is taken for all rows so that every timer comparison in this pass
				// uses the same moment.
				long currentTime = System.currentTimeMillis();
				
				// Schleife für alle gespeicherten Tastenfelder
				for (int p = 0; p < currSmartHomeCount; p++) {
					
					
					View switch_item = (View) factory.inflate(R.layout.list_item_switch, null);
					
					final RelativeLayout switchStateOff = (RelativeLayout) switch_item.findViewById(R.id.switchStateOff);
					final RelativeLayout switchStateOn = (RelativeLayout) switch_item.findViewById(R.id.switchStateOn);
					
					TextView listItemTitle = (TextView) switch_item.findViewById(R.id.listItemTitle);
					TextView listItemSubtext = (TextView) switch_item.findViewById(R.id.listItemSubtext);
					ImageView listPicto = (ImageView) switch_item.findViewById(R.id.listPicto);
					
					View switch_topBorder = (View) switch_item.findViewById(R.id.topBorder);
					
					Button switch_button1 = (Button) switch_item.findViewById(R.id.buttonRight1);
					Button switch_button2 = (Button) switch_item.findViewById(R.id.buttonRight2);
					
					switchStateViewsOff.add((RelativeLayout)switchStateOff);
					switchStateViewsOn.add((RelativeLayout)switchStateOn);
					
					// Button2 sends "switch_off" and button1 sends "switch_on". Each list
					// therefore holds the button that performs its action, and entry p belongs to
					// the row at position p.
					switchButtonsOff.add(switch_button2);
					switchButtonsOn.add(switch_button1);
					
					// The row's position is recorded so that index i in every list refers to the
					// same smart-home entry.
					switchStatePos.add(p);
					
					String switch_nametext = GlobalVars.prefs.getString("smartHome"+p+"Caption"+currAlarmCode, "");
					String switch_address = GlobalVars.prefs.getString("smartHome"+p+"Address"+currAlarmCode, "");
					// This is final because the click listeners below capture it. Each row's
					// buttons send that row's own MID.
					final int switch_mid = GlobalVars.prefs.getInt("smartHome"+p+"MID"+currAlarmCode, 0);
					int lastSwitchRight = GlobalVars.prefs.getInt("smartHome"+p+"LastSwitchRight"+currAlarmCode, 0);
					int switchTimerRight = GlobalVars.prefs.getInt("smartHome"+p+"LastSwitchTimerRight"+currAlarmCode, 0);
					long lastSwitchTime = GlobalVars.prefs.getLong("smartHome"+p+"LastSwitchTimeRight"+currAlarmCode, 0);
					
					// A last switch value of 0 means off, so only the switch-on button is shown
					// and enabled.
					if(lastSwitchRight == 0) {
						
						switch_button1.setEnabled(true);
						switch_button2.setEnabled(false);
						
						switch_button1.setVisibility(View.VISIBLE);
						switch_button2.setVisibility(View.GONE);
						
					} else {
						
						// A positive timer is a duration in seconds. Once it has elapsed since the
						// last switch time, the entry counts as off again and the switch-on button
						// comes back.
						if(switchTimerRight > 0) {
							
							// The timer is converted from seconds to milliseconds so it can be
							// compared with System.currentTimeMillis(). For example, 60 becomes
							// 60000.
							long switchTimerRightMS = switchTimerRight * 1000;
							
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
					
					// The first row has no row above it, so its separator line is hidden.
					if(p==0)
						switch_topBorder.setVisibility(View.GONE);

					String typeText = getString(R.string.smart_home_switch);
					String midText = switch_mid+"";
					
					// MIDs below 10 get a leading zero, so 7 is shown as "(07)".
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
					
					// The state indicator follows the same rule as the button choice above. It
					// shows off when the state is 0 or the timer has elapsed, and on otherwise.
					int currSwitchState5 = GlobalVars.prefs.getInt("smartHome"+p+"LastSwitchRight"+currAlarmCode, 0);
					int currSwitchTimer5 = GlobalVars.prefs.getInt("smartHome"+p+"LastSwitchTimerRight"+currAlarmCode, 0);
					long currSwitchTime5 = GlobalVars.prefs.getLong("smartHome"+p+"LastSwitchTimeRight"+currAlarmCode, 0);
					
					if(currSwitchState5 == 0) {
						
						switchStateOn.setVisibility(View.GONE);
						switchStateOff.setVisibility(View.VISIBLE);
						
					} else {
						
						if(currSwitchTimer5 > 0) {
							
							long switch_timer_ms = currSwitchTimer5 * 1000;
							
							if((currentTime-currSwitchTime5)>switch_timer_ms) {
								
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
					
					StatusSmartHomeContent.addView(switch_item);
					
				}
				
				
			} else {
				// When no smart-home entries are stored, a single placeholder row is shown instead
				// of an empty panel.
				View switch_empty = (View) factory.inflate(R.layout.list_item_switch_empty, null);
				StatusSmartHomeContent.addView(switch_empty);
			}
			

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
			
			// camerasCount must not exceed 10, because there are exactly ten camera slots. A
			// higher count makes get(h) throw IndexOutOfBoundsException.
			for(h=0;h<currCameraCount;h++) {
				
				LinearLayout currLayoutCam = layoutCameras.get(h);
				TextView currTextCam = buttonCameraTexts.get(h);
				String currTextCamCaption = cameraCaptions.get(h);
				// The stored camera number is shown with 120 subtracted. A stored 121 is displayed
				// as "(01)" and 130 as "(10)".
				int currCameraNo = cameraNo.get(h)-120;
				String currCameraNoInt = currCameraNo+"";
				
				if(currCameraNo<10)
					currCameraNoInt = "0"+currCameraNo;
				
				currTextCam.setText(getString(R.string.take_picture_text)+"\n"+currTextCamCaption+" ("+currCameraNoInt+")");
				currLayoutCam.setVisibility(View.VISIBLE);
				
			}
			
			// This picks up at the first index the previous loop did not fill and hides every
			// remaining slot up to 10. With a count of 3, slots 3 to 9 are set to GONE.
			for(h=h;h<10;h++) {

				LinearLayout currLayoutCam = layoutCameras.get(h);
				currLayoutCam.setVisibility(View.GONE);
				
			}
			
			titleNoDevices.setVisibility(View.GONE);
			rowAlarm1.setVisibility(View.VISIBLE);
			rowAlarm2.setVisibility(View.VISIBLE);
				
			// A value of 0 means no view has been saved yet, and 1 means the alarm view was last
			// active. Any other value leaves the spinners and visibility as they were set above.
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
		 			
		 			// The device spinner is offered only when at least one alarm exists. Otherwise
		 			// the placeholder takes its place.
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
		 				
		 				showLayout("alarm");
	 	 				mainSpinner.setSelection(0);
	 	 				mainSpinner.setEnabled(false);
	 	 				
	 	 				mainSpinnerFrame.setVisibility(View.GONE);
	 	 				
	 	 				titleMainAlarm.setVisibility(View.GONE);
	 	 				titleMainDevice.setVisibility(View.GONE);
	 	 				
			 			if(GlobalVars.prefs.getInt("alarm_count", 0)>0) {
				 			
			 				buttonsEnDisable(true);
			 				
				 			// Choosing between alarms needs more than one alarm. With exactly one,
				 			// the device spinner stays hidden and the placeholder is shown.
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
		 				
		 				// When devices exist, the device layout is shown at spinner position 1,
		 				// even though the alarm view was the last one saved.
		 				showLayout("device");
	 	 				mainSpinner.setSelection(1);

			 			// Without alarms, the device view is shown by itself. Every control is
			 			// disabled and only the device title is visible.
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
	
}
