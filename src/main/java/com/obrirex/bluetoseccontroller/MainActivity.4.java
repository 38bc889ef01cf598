package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
	
	private Vibrator vib;
	
	
    /**
     * Maps an action key to a dialog title. The device keys share a title by on or off only, so
     * the device number does not appear in it. Unknown keys get the general information title. A
     * null action throws.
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
     * Maps an action key to its info text; the device keys and any unknown key get the general
     * information text.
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
	 * Opens a confirm dialog for a camera, audio, "bts_camera" or switch command and, on confirm,
	 * writes the command into the shared preferences for the central. thisType must be one of
	 * these five; any other value still shows a dialog, but with empty text, and confirming it
	 * writes nothing. thisNo is used only by "bts_camera" and the switch types.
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
			
			// Only "switch_off" asks a plain yes or no question; the other types keep cancel and
			// execute.
			negativeButton = R.string.no_text;
			positiveButton = R.string.yes_text;	
		}
				
		// The trailing line break spaces the message off from the spinner below it, and is added
		// even when the text is empty.
		text += "\n";
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);			                    
    	final View modDialog = getLayoutInflater().inflate(R.layout.dialog_ask_action, null);
	
		TextView txtDialogHeadline = (TextView)modDialog.findViewById(R.id.dialog_headline);		
		TextView txtDialogText = (TextView)modDialog.findViewById(R.id.dialog_text);
			
		final Spinner actionSpinner = (Spinner)modDialog.findViewById(R.id.actionSpinner);
		
		txtDialogHeadline.setText(title);		
		txtDialogText.setText(text);
		
		if (entries != null) {			
			ArrayList<String> modDurationList = new ArrayList<String>();
			
			for (int i=0; i<entries.length; i++) {
				modDurationList.add(entries[i]);	    		
			}
			
			ArrayAdapter<String> modDurationAdapter = new ArrayAdapter<String>(this, R.layout.spinner_small_item2, modDurationList);
			modDurationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);
			actionSpinner.setAdapter(modDurationAdapter);
			
			if (thisType.equals("camera")) actionSpinner.setSelection(0);
			else if (thisType.equals("audio_record")) actionSpinner.setSelection(3);
			else if (thisType.equals("bts_camera")) actionSpinner.setSelection(0);
			else if (thisType.equals("switch_on"))
				actionSpinner.setSelection(GlobalVars.prefs.getInt("smartHome" + thisNo + "LastSelection" + currCode, 3));
		} else {
			actionSpinner.setVisibility(View.GONE);				
			// Without entries the spinner is hidden and has no adapter, so the positive button
			// must not read a selection for this type.
			entryValues = null;
		}				
		
		builder.setView(modDialog);	
				
		builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   vib.vibrate(30);
		        	   dialog.cancel();		        				        				        	  
		           }
		       });
		
		// The positive-button listener needs a final copy of the values array; it is null for
		// "switch_off", which is why only the types that built a spinner index into it.
		final String[] spinnerEntriesValues = entryValues;
		
		builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {	        	   
	        	   vib.vibrate(30);
	        	   
	        	   String thisNoStr = thisNo+"";
	        	   if (thisType.equals("camera") || thisType.equals("audio_record") || thisType.equals("bts_camera") || thisType.equals("switch_on")) {

			        	// The spinner position is used as an index into the values array, so each
			        	// entries array must be at least as long as the values array paired with
			        	// it; a shorter values array throws here.
			        	String tempDurationStr = spinnerEntriesValues[actionSpinner.getSelectedItemPosition()];									        	
			        	int tempSelection = actionSpinner.getSelectedItemPosition();
			        	   	
			        	if (thisType.equals("camera") || thisType.equals("audio_record")) {			        			        	
			        					        			        	
			        		// Every field from CentralSettingTarget through CentralSettingValue10
			        		// is rewritten on each press, so no value left by an earlier command
			        		// carries over into this one.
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
							// For "bts_camera" the number goes in the first value and the duration
							// in the second, one slot later than for "camera" and "audio_record".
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
							// The switch number and the word "right" go together in the first
							// value, split by a comma, for example "2,right" for switch 2.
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
							
							// The chosen position is stored per switch number and per current
							// code, so the next "switch_on" dialog for the same switch and target
							// opens on the same choice.
							GlobalVars.prefs.edit().putInt("smartHome" + thisNoStr + "LastSelection" + currCode, tempSelection).commit();
							
						}
						
						GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", false).commit();
						// Writing false and then true makes every press a real change of
						// "CentralSettingPressed", so a change listener fires even when the flag
						// was already true from the last press.
						GlobalVars.prefs.edit().putBoolean("CentralSettingPressed", true).commit(); 
						
					} else if (thisType.equals("switch_off")) {
						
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
			// The dialog can't be closed by back or an outside tap, so it only closes through one
			// of its two buttons.
			dialogAlarm.setCancelable(false);
			dialogAlarm.show();   	
    }
	
	
}
