package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
	private Vibrator vib;
	
	/**
	 * Builds and shows a yes/no dialog for the given button. thisSSB selects the protection area
	 * for arming, and thisCaption is only passed along to later dialogs. Preferences are read for
	 * the central chosen by "currCode", which falls back to GlobalVars.PHONE_ALARM1.
	 */
	private void alertAsk(final String thisButton, final String thisSSB, final String thisCaption) {
		String text = "";
		String title = "";
		String object = "";
		int type = 0;
		
		final String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		
		text = getInfoText(thisButton);
		// Only arming gets an area prefix and a favorite object. For disarming the object is
		// explicitly empty.
		if (thisButton.equals("arming")) {
			title = getInfoTitle(thisButton);

			// All ten custom area names are read up front, though only the one matching thisSSB is
			// used. An unset name is empty, so the title then shows only the ssb_title text.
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
			if (thisSSB.equals("ssb_voll")) {
				ssbText = getString(R.string.ssb_title).toString() + " " + getString(R.string.ssb_voll).toString().toUpperCase();
	    		// Favorite slots are offset from the area names. "ssb_voll" uses slot 0 and
	    		// "ssb_aussen" uses slot 1. "ssbN" uses slot N+1, so "ssb3" reads "favoriteName" +
	    		// currCode + 4.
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

			// If thisSSB matches no area, ssbText stays empty, the text starts with a space, and
			// object stays empty.
			text = ssbText + " " + text;
			type = 1;
		}
		else if (thisButton.equals("disarming")) {
			title = getInfoTitle(thisButton);
			type = 2;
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

		// The trailing newline adds space below the text in the dialog layout.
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
				// A short 30 ms vibration confirms the tap. No only closes the dialog and sends
				// nothing.
				vib.vibrate(30);
				dialog.cancel();
			}
		});
    	
    	// Type and object are copied into finals so the click listener can capture them. Type is 1
    	// for arming, 2 for disarming and 0 for every other button.
    	final int thisType = type;
    	final String thisObject = object;

    	// The yes answer works as a chain of checks. Each failed check opens the matching warning
    	// dialog, and answering yes to that warning resumes the chain after that check. The order
    	// is location, then mail/SMS, then adapter, then PIN, and finally the arming confirmation
    	// itself. Changing the order here means changing every branch below.
    	builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				vib.vibrate(30);
				if (thisButton.equals("timer_active")) {
                	// If GPS is off, the warning depends on the network setting. With network
                	// location also off it is "no_location". With network on it is the milder
                	// "no_gps".
                	if (!GlobalVars.prefs.getBoolean("centralLocationGPSActive"+currCode, false)) {
						if (!GlobalVars.prefs.getBoolean("centralLocationNetworkActive"+currCode, false)) {
		                	// Each follow-up dialog is posted 50 ms later instead of opened
		                	// directly. It then appears after this click handler has run
		                	// dialog.cancel(), so the two dialogs never overlap.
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
                	// Location was already acknowledged, so this branch restarts the chain at the
                	// mail/SMS check.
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
                	// Mail/SMS was already acknowledged, so this branch continues at the adapter
                	// check.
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
                    // Only the PIN step remains before arming.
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
					// Only "arming", "disarming" and any unlisted button name reach this point and
					// send the command.
					startServiceIfOff();
					
					// Target, type and object are written before the pressed flag, so anything
					// reacting to the flag reads the current command data.
					GlobalVars.prefs.edit().putString("CentralCommandTarget", currCode).commit();

					GlobalVars.prefs.edit().putInt("CentralCommandType", thisType).commit();
					GlobalVars.prefs.edit().putString("CentralCommandObject", thisObject).commit();
					// The flag is written false before true so the stored value changes on every
					// confirm. This way a change listener on this key fires even when the flag was
					// already true.
					GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", false).commit();
					GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", true).commit();
                }
				dialog.cancel();
			}
		});
    	
    	final AlertDialog dialog = builder.create();
		// The dialog cannot be dismissed with back or by touching outside, so the user must answer
		// yes or no.
		dialog.setCancelable(false);
		dialog.show();
	}
}
