package com.obrirex.bluetoseccontroller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements  AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

	AlertDialog infoDialog;
	
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	private Vibrator vib;
	private Intent mServiceIntent;

	private Handler handlerFinish;
	private Handler hideHandler;
	private Handler confirmHandler;
	private Handler confirmHandler2;
	private Handler confirmRepeatHandler;
	private Handler toastHandler;
	private Handler statusHandler;
	private Handler statusHandler2;
	private Handler statusHandler3;
	private Handler imageHandler;
	private Handler swipeHandler;
	
	private Runnable runnableFinish;
	private Runnable hideRunnable;
	private Runnable confirmRunnable;
	private Runnable confirmRunnable2;
	private Runnable confirmRepeatRunnable;
	private Runnable toastRunnable;
	private Runnable statusRunnable;
	private Runnable statusRunnable2;
	private Runnable statusRunnable3;
	private Runnable imageRunnable;
	private Runnable swipeRunnable;
	
	@Override
	protected void onResume() {
		super.onResume();
		// app kommt nach vorne - Meldungen einschalten
		Log.e("Onresume", "true");
		startServiceIfOff();
		
		// commit() writes synchronously, so the flag is already stored when other components read
		// it.
		GlobalVars.prefs.edit().putBoolean("appInFront", true).commit();    	

		// force refresh
    	if (GlobalVars.prefs.getBoolean("NewCentralAdded", false)) {
    		// The selected central's code is the key suffix for all per-central settings. When
    		// nothing has been selected yet, the first alarm phone number is used.
    		final String thisSSB=GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
    		// The interval is stored in seconds and used in milliseconds.
    		int interval = 1000 * GlobalVars.prefs.getInt("onlineSyncInterval"+thisSSB, GlobalVars.DEFAULT_SYNC_INTERVAL);
    		// Neue Zentrale! Sync mit der Host App noetig
    		GlobalVars.prefs.edit().putBoolean("NewCentralAdded", false).commit();
    		// set lastDataRefresh variable to sync interval ms before now to force refresh
    		GlobalVars.prefs.edit().putLong("lastDataRefresh"+thisSSB, GlobalVars.prefs.getLong("lastDataRefresh"+thisSSB, 0) - (interval+1000)).commit();
    	}
	}

	@Override
	protected void onPause() {
		// The flag is cleared before super.onPause, so other components treat the app as in the
		// background from now on.
		GlobalVars.prefs.edit().putBoolean("appInFront", false).commit();    	
		super.onPause();
	}

    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.e("OnStart", "true");
		// The listener is registered here and unregistered in onStop, so it is active only while
		// the activity is visible. It is registered before the prefs writes below, so it sees the
		// changes they make.
		GlobalVars.prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		// Global state is loaded from prefs before any PHONE_ALARM or ALARM_COUNT value is read
		// below.
		GlobalVars.getPrefState(getApplicationContext());
		
		// welche Zentrale ist ausgewaehlt? 
    	String thisSSB=GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
    	
    	// Variablen tweaken, falls missbraeuchlich angepasst
    	boolean phoneFound=false;
    	int thisCentral=GlobalVars.prefs.getInt("currCentral", 1);
    	// The empty check keeps an unconfigured slot from matching an empty stored code.
    	if (!GlobalVars.PHONE_ALARM1.equals("") && GlobalVars.PHONE_ALARM1.equals(thisSSB)) phoneFound = true;
    	if (!GlobalVars.PHONE_ALARM2.equals("") && GlobalVars.PHONE_ALARM2.equals(thisSSB)) phoneFound = true;
    	if (!GlobalVars.PHONE_ALARM3.equals("") && GlobalVars.PHONE_ALARM3.equals(thisSSB)) phoneFound = true;

		// This resets the selection to central 1 when the stored index exceeds ALARM_COUNT or the
		// stored code matches none of the non-empty alarm phone numbers. An empty number never
		// counts as a match, so an empty "currCode" always causes a reset.
		if (thisCentral>GlobalVars.ALARM_COUNT || !phoneFound) {
			thisCentral = 1;
			GlobalVars.prefs.edit().putInt("currCentral", thisCentral).commit();
			GlobalVars.prefs.edit().putString("currCode", GlobalVars.PHONE_ALARM1).commit();
		}
    	
    	
    	// trigger dealer sync, if no info stored or time since then is left
    	String dealerCode=GlobalVars.prefs.getString("dealer_name_alarm"+thisSSB, "D000001");
   		
    	// "D000001" serves as the default meaning no dealer is set. A set dealer with no stored
    	// caption is read right away, without waiting for the one-hour window.
    	if (!dealerCode.equals("D000001") && GlobalVars.prefs.getString("dealer_caption_alarm"+thisSSB, "").equals("")) {
    		// dealerCode is set, but no data - force read data info from server NOW
			GlobalVars.prefs.edit().putString("ReadDealerCode", GlobalVars.prefs.getString("dealer_name_alarm"+thisSSB, "D000001")).commit();
    		GlobalVars.prefs.edit().putBoolean("ReadDealerNow", false).commit();
    		// Writing false and then true makes the stored value actually change, so a preference
    		// listener on "ReadDealerNow" fires even when the flag was already true. Dropping the
    		// first write would suppress the trigger in that case.
    		GlobalVars.prefs.edit().putBoolean("ReadDealerNow", true).commit();    	  
    	} else if (System.currentTimeMillis() - GlobalVars.prefs.getLong("lastDealerRefresh"+thisSSB , 0) > 1000 * 60 * 60)  {
    		// no data read so far or data read a long time ago - read delaer data now
    		GlobalVars.prefs.edit().putString("ReadDealerCode", GlobalVars.prefs.getString("dealer_name_alarm"+thisSSB, "D000001")).commit();
    		// False is written first and then true, so listeners on "ReadDealerNow" see a change
    		// even if the flag was still true from an earlier request.
    		GlobalVars.prefs.edit().putBoolean("ReadDealerNow", false).commit();
    		GlobalVars.prefs.edit().putBoolean("ReadDealerNow", true).commit();    	  
    	} 

    	// Den wirklichen Refresh-Zeitpunkt pruefen und daten aktualisieren
    	checkSync(false);

    	refreshData();
    	
    	// The permission and battery checks run only for a central that is already synced. A newly
    	// added central gets the sync info dialog instead.
    	if (!GlobalVars.prefs.getBoolean("NewCentralAdded", false)) {
			if (GlobalVars.ALARM_COUNT > 0) {
				if (checkDefaultPermissions()) {
					// Stelle sicher, dass die App dauerhaft laeuft! Erfordert Ausnahme in der Betterymanager-Liste
					if (!GlobalVars.prefs.getBoolean("FirstCheckBattery", false)) {
						GlobalVars.prefs.edit().putBoolean("FirstCheckBattery", true).commit();
						// The location check follows only when checkBatteryOptimized returns true.
						if (checkBatteryOptimized()) checkLocationGranted();
					}
				}
				// check if tablet and new version installed
				checkInstalledVersion(GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1));
			}
    	} else {
    		final String toastText=MainActivity.this.getResources().getString(R.string.new_central_sync_info_text);
    
    		// A delay of 500 ms lets the activity finish starting before the dialog is shown. This
    		// handler is not among the ones cleared in onStop.
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    		      @Override
    		      public void run() {
    		    	  // this code will be executed 500 milliseconds 
    		          // after activity has started
    		    	  MainActivity.this.showInfo(getString(R.string.first_sync_headline), toastText);
    		      }
    		}, 500);
    		
        	checkDefaultPermissions();
    	}
    	
     }
    
    @Override
    protected void onDestroy() {
		// The background service is stopped only if this activity started it and kept its intent.
		if(mServiceIntent!=null) stopService(mServiceIntent);
    	super.onDestroy();
    }
    

    @Override
    protected void onStop() {
		// beim Beenden der Applikation das lastRefreshLayout auf 0 setzen, dann
		// muss immer erstmal das Sperrlayout komplett neu geladen werden
    	String thisSSB=GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
    	// Resetting this to 0 forces the lock layout to be fully reloaded on the next start.
    	GlobalVars.prefs.edit().putLong("lastRefreshLayout"+thisSSB, 0).commit();

    	// activity stopped, handler stop as well
    	if (handlerFinish!=null) {
			handlerFinish.removeCallbacks(runnableFinish);
			handlerFinish=null;
    	}
    	if (hideHandler!=null) {
			hideHandler.removeCallbacks(hideRunnable);
			hideHandler=null;
    	}
    	if (confirmHandler!=null) {
			confirmHandler.removeCallbacks(confirmRunnable);
			confirmHandler=null;
    	}
    	if (confirmHandler2!=null) {
			confirmHandler2.removeCallbacks(confirmRunnable2);
			confirmHandler2=null;
    	}
    	if (confirmRepeatHandler!=null) {
			confirmRepeatHandler.removeCallbacks(confirmRepeatRunnable);
			confirmRepeatHandler=null;
    	}
    	if (toastHandler!=null) {
			toastHandler.removeCallbacks(toastRunnable);
			toastHandler=null;
    	}
    	if (statusHandler!=null) {
    		statusHandler.removeCallbacks(statusRunnable);
			statusHandler=null;
    	}
    	if (statusHandler2!=null) {
    		statusHandler2.removeCallbacks(statusRunnable2);
			statusHandler2=null;
    	}
    	if (statusHandler3!=null) {
    		statusHandler3.removeCallbacks(statusRunnable3);
			statusHandler3=null;
    	}
    	if (imageHandler!=null) {
    		imageHandler.removeCallbacks(imageRunnable);
			imageHandler=null;
    	}
    	if (swipeHandler!=null) {
    		swipeHandler.removeCallbacks(swipeRunnable);
    		swipeHandler=null;
    	}
    	if (infoDialog!=null) infoDialog.dismiss();
    	stopRefresh();
   
    	// This pairs with the registration in onStart.
    	GlobalVars.prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onStop();
    }
    
    // user will leave the app
    @Override
    protected void onUserLeaveHint() {
    	long nowLeave = System.currentTimeMillis();
		Log.e("UserLeaveHint", "true");
    	super.onUserLeaveHint();
    }
    

    
    /**
     * This returns true only when location is enabled and, on API 23 and above, fine location is
     * granted. If permission is missing, it shows an explanation dialog and returns false. The
     * permission request is sent when that dialog is dismissed.
     */
    private boolean checkLocationGranted() {
    	// fuer location-Abruf noetig, auch fuer Bluetooth Discovery 
        int permissionCheck = 0;
    	if (Build.VERSION.SDK_INT >= 23) {
        	// if Android 6 or higher than check manifest permissions and grant them
    	    permissionCheck = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION); 
    		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
    			// grant permission
    	        try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// Add the buttons
					builder.setMessage(R.string.grant_location_text).setTitle(R.string.grant_location_title);
					builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// vibrieren
							vib.vibrate(30);
							
							dialog.cancel();
						}
					});
		   
			    	// dismiss listener - request location permission
		    	    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {		    	    	
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Request code 1 identifies this request in the permission result
							// callback.
							requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
						}
		    	    	
		    	    });

					// Create the AlertDialog
						builder.show();
					AlertDialog dialog = builder.create();
						dialog.setCancelable(true);
						dialog.show();	

					
				} catch (Exception e) {
					e.printStackTrace();
				}
    		} else {
    			// permission checked, check if location data is turned on
    			if(checkLocEnabled()) {
    				
    				// location enabled - OK		    		             	            
    	            return true;
    	        } else {
	    	    	// location disabled
	    	    	showLocDisabledDialog();
    	        }
    		}
    	} else {
    		if(checkLocEnabled()) {
				// location enabled - OK		    		   
	            return true;
	        } else {
		    	// location disabled
		    	showLocDisabledDialog();
	        }
    	}

    	// default 
    	return false;
    }
    
    public void showLocDisabledDialog() {
	   // location disabled
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Add the buttons
		builder.setMessage(R.string.location_service_info_text)
		    	   .setTitle(R.string.location_service_info_headline);
		   builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							// vibrieren
							vib.vibrate(30);
					        
					        // auf die Location Einstellungen gehen
					        openLocationSettings();
					        dialog.cancel();
			           }
		   });
	   
		   builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							// vibrieren
							vib.vibrate(30);
						
							dialog.cancel();
			           }
		   });
		   
			// Create the AlertDialog
	    	builder.show();
   }
    
    
    public void openLocationSettings() {
    	//Location - Einstellungen oeffnen 

    	startActivity(new Intent(
    			android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    
    }
    
    /**
     * Either provider being enabled is enough.
     */
    public boolean checkLocEnabled() {
    	// pruefen, ob Location Data verfuegbar ist 
        boolean gps_enabled = checkGPSEnabled();
        boolean network_enabled = this.checkNetworkEnabled();

        if(gps_enabled || network_enabled) return true;
    	else return false;
    }
    
    public boolean checkGPSEnabled() {
    	// pruefen, ob GPS location Data verfuegbar ist 
    	LocationManager lm = (LocationManager) getApplicationContext()	.getSystemService(Context.LOCATION_SERVICE);
    	boolean gps_enabled = false;

    	// Any exception from the provider query counts as disabled.
    	try {
    		gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	} catch (Exception ex) {
    	}
    	
    	return gps_enabled;
    }
    
    public boolean checkNetworkEnabled() {
    	// pruefen, ob network location Data verfuegbar ist 
    	LocationManager lm = (LocationManager) getApplicationContext()	.getSystemService(Context.LOCATION_SERVICE);
    	boolean network_enabled = false;

    	try {
    		network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	} catch (Exception ex) {
    	}
    	
    	return network_enabled;
    }
    
    /**
     * Decides which confirmation to show before arming, in priority order: timer active, location
     * off, mail/SMS missing, adapter not connected, then the PIN dialog or a direct confirmation.
     * All settings come from the currently selected central, not from targetSSB. A negative
     * favourite count shows an info message instead.
     */
    private void checkArming(int thisQuickButton, String targetSSB) {
    	// ask which type of arming should be activated
    	// settings are read for the currently selected central
    	String thisSSB=GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
    	String thisButton="arming";
    	String thisCaption=GlobalVars.prefs.getString("favoriteNameCaption"+thisSSB+thisQuickButton, "");
		// A negative count means no favourites are configured for this quick button.
		int favoriteCount=this.favoriteSensorsCount(thisSSB,thisQuickButton);
		// A negative enabled count means no enabled favourites exist for this quick button.
		int favoriteEnabledCount=this.favoriteSensorsEnabledCount(thisSSB,thisQuickButton);
		
		if (favoriteCount>=0 && favoriteEnabledCount>=0) {
	        //check options for activating
			if (GlobalVars.prefs.getBoolean("optionTimer"+thisSSB, false)) {
	        	// timer active
		    	alertAsk("timer_active", targetSSB, thisCaption);
	        } else 
	        if (!GlobalVars.prefs.getBoolean("centralLocationGPSActive"+thisSSB, false)) {
	        	// no gps active
	        	if (!GlobalVars.prefs.getBoolean("centralLocationNetworkActive"+thisSSB, false)) {
		        	// no network active
		    		alertAsk("no_location", targetSSB, thisCaption);
	        	} else {
		        	// no gps active
		    		alertAsk("no_gps", targetSSB, thisCaption);
	        	}
	        } else 
	        if (GlobalVars.prefs.getInt("mailCount"+thisSSB, 0) <= 0) {
	        	// no mail present
				if (GlobalVars.prefs.getBoolean("centralSIMCard"+thisSSB, false)) {
					// SIM card inserted, SMS available
					if (GlobalVars.prefs.getInt("smsCount"+thisSSB, 0) <= 0) {
						// no mail or sms available
			    		alertAsk("no_mail_sms", targetSSB, thisCaption);
					} else {
						// no mail available, but SMS
			    		alertAsk("no_mail", targetSSB, thisCaption);
					}
				} else {
					// no SMS available - mail is missing
		    		alertAsk("no_mail", targetSSB, thisCaption);
				}
	        } else 
	        // mails available
	        if (GlobalVars.prefs.getBoolean("centralSIMCard"+thisSSB, false)) {
				// SIM card inserted - check for SMS
				if (GlobalVars.prefs.getInt("smsCount"+thisSSB, 0) <= 0) {
	        		// no sms available
		    		alertAsk("no_sms", targetSSB, thisCaption);
				} else if (!GlobalVars.prefs.getBoolean("centralAdapterConnected"+thisSSB, false)) {
	        		// adapter not connected
		    		alertAsk("no_adapter_connected", targetSSB, thisCaption);
				} else if (GlobalVars.prefs.getBoolean("AskPINForCommand"+thisSSB, true)) {
	        		// SMS und Mails vorhanden - Sperren erlaubt - PIN abfragen, wenn notwendig
        			showPINDialog("command", "arming", targetSSB, thisCaption);
				} else {
        			alertAsk(thisButton, targetSSB, thisCaption);
	        	}
	        } else if (!GlobalVars.prefs.getBoolean("centralAdapterConnected"+thisSSB, false)) {
		        // adapter not connected
	    		alertAsk("no_adapter_connected", targetSSB, thisCaption);
			} else if (GlobalVars.prefs.getBoolean("AskPINForCommand"+thisSSB, true)) {
		        // SMS und Mails vorhanden - Sperren erlaubt - PIN abfragen, wenn notwendig
				showPINDialog("command", "arming", targetSSB, thisCaption);
			} else {
	        	// no SMS required - mail is available or mail is not required, 
				alertAsk(thisButton, targetSSB, thisCaption);
			}
		} else if (favoriteCount<0) {
    		showInfo(thisCaption, getResources().getString(R.string.favorites_activate_empty));
        } else if (favoriteEnabledCount<0) {
			showInfo(thisCaption, getResources().getString(R.string.favorites_activate_enabled_empty));
        }
    }

    
    
    /**
     * Sets empty defaults for three alarm slots and three device slots. Clearing "firstrun" first
     * marks the initialisation as done, even if a later write fails.
     */
    private void setFirstrunVars() {
    	// Beim ersten Start alle Variablen setzen/loeschen fuer later on Abfragen
    	GlobalVars.prefs.edit().putBoolean("firstrun", false).commit();

    	GlobalVars.prefs.edit().putInt("alarm_count", 0).commit();
    	GlobalVars.prefs.edit().putInt("device_count", 0).commit();
    	GlobalVars.prefs.edit().putInt("last_view", 0).commit();
    	
    	// Alarm
    	GlobalVars.prefs.edit().putString("device_name_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("device_name_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("device_name_alarm3", "").commit();

    	GlobalVars.prefs.edit().putString("phone_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("phone_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("phone_alarm3", "").commit();
    	
    	GlobalVars.prefs.edit().putString("pin_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("pin_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("pin_alarm3", "").commit();
    	
    	GlobalVars.prefs.edit().putString("command_arming_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_arming_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_arming_alarm3", "").commit();
    	GlobalVars.prefs.edit().putString("command_disarming_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_disarming_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_disarming_alarm3", "").commit();
    	GlobalVars.prefs.edit().putString("command_partly_arming_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_partly_arming_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_partly_arming_alarm3", "").commit();
    	GlobalVars.prefs.edit().putString("command_alert_off_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_alert_off_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_alert_off_alarm3", "").commit();
    	GlobalVars.prefs.edit().putString("command_status_alarm1", "").commit();
    	GlobalVars.prefs.edit().putString("command_status_alarm2", "").commit();
    	GlobalVars.prefs.edit().putString("command_status_alarm3", "").commit();
    	
    	// devices
    	GlobalVars.prefs.edit().putString("device_name_device1", "").commit();
    	GlobalVars.prefs.edit().putString("device_name_device2", "").commit();
    	GlobalVars.prefs.edit().putString("device_name_device3", "").commit();

    	GlobalVars.prefs.edit().putString("phone_device1", "").commit();
    	GlobalVars.prefs.edit().putString("phone_device2", "").commit();
    	GlobalVars.prefs.edit().putString("phone_device3", "").commit();
    	
    	GlobalVars.prefs.edit().putString("command_device_on_device1", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_on_device2", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_on_device3", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_off_device1", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_off_device2", "").commit();
    	GlobalVars.prefs.edit().putString("command_device_off_device3", "").commit();
    	
    	// The app counts as in front right after the first-run setup.
    	GlobalVars.prefs.edit().putBoolean("appInFront", true).commit();    	
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// fetch layout orientation
    	int orientation = this.getResources().getConfiguration().orientation;
    	
    	// Determine screen size
    	Point mRealSizes = new Point();
    	this.getWindowManager().getDefaultDisplay().getSize(mRealSizes);

    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
				case R.id.action_turnoff:
			    	// vibrieren
					vib.vibrate(10);
					
					// A short 10 ms vibration gives feedback before the turn-off confirmation
					// appears.
					showAskTurnOff();
						
				break;
		}
		// Returns true for every item, so no selection is passed on to the default handling.
		return true;
    }
    
}
