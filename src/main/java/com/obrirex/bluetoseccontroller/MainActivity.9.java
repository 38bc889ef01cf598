package com.obrirex.bluetoseccontroller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.TimeZone;

@SuppressLint("NewApi") public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener
{
	int notificationID = 101101;
	private NotificationManager manager;
	private Intent mServiceIntent;
    private Vibrator vib;
    static long[] vibeVibe = {0, 100, 0};

    private SwipeRefreshLayout swipeLayout;
    private RelativeLayout layoutMain;
    private LinearLayout layoutAlarm;
    private LinearLayout rowAlarm1;
    private LinearLayout rowAlarm2;
    private LinearLayout AlarmView;
    private TextView AlarmViewBottom;
    private TextView ArmingStatusText;
    private TextView LastUpdateText;
    private TextView noSyncText;

    private Handler statusHandler;
    private Runnable statusRunnable;
    private Handler statusHandler2;
    private Runnable statusRunnable2;
    private Handler statusHandler3;
    private Runnable statusRunnable3;

    private boolean refreshAniVisible = false;

    private void refreshData()
    {
    	if(GlobalVars.prefs.getInt("alarm_count", 0) > 0)
    	{
			long curr = System.currentTimeMillis();
		
			if((curr - GlobalVars.prefs.getLong("LastUIRefresh", (long)0)) > 2000)
			{
				// The timestamp is stored in preferences, not in a field, so the two-second
				// throttle also holds across recreated activity instances. Calls within 2000 ms of
				// the last accepted refresh change nothing on screen.
				GlobalVars.prefs.edit().putLong("LastUIRefresh" , (long)curr).commit();

				String code = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);

				refreshSpinner();

          		swipeLayout.setBackgroundColor(GeneralFunctions.getThemeColor(getApplicationContext(),code));

				if(GlobalVars.prefs.getBoolean("stateSync" + code, false) == true)
				{
                       		noSyncText.setVisibility(View.GONE);
                       		layoutAlarm.setVisibility(View.VISIBLE);

					String date = getDate(GlobalVars.prefs.getLong("lastDataUpdate" + code, 0), "dd.MM.yyyy - HH:mm");
					String textDate = getString(R.string.last_update) + ": " + date + " " + getString(R.string.o_clock);
					
					String hourTxt = "";
					String minuteTxt = "";
					int k0 = 0;
					String timeZone = GlobalVars.prefs.getString("gmtDiff" + code, "");
					if(timeZone.equals("") == false)
					{
						// The stored offset is in milliseconds. Dividing by 1000 gives seconds,
						// and k0 and k1 are then whole hours and leftover minutes. For example,
						// 19800000 ms becomes 19800 s, so k0 = 5 and k1 = 30, shown as "+05:30".
						long offset = Long.parseLong(timeZone);
						offset = offset / 1000;
											
						String timeZonename = "";
						// TimeZone.getAvailableIDs expects the raw offset in milliseconds, so the
						// unscaled string value is passed here, not the divided one.
						String [] Ids = TimeZone.getAvailableIDs(Integer.parseInt(timeZone));
						if (Ids != null && Ids.length > 0 && !Ids[0].equals("")) { 
						   TimeZone tz = TimeZone.getTimeZone(Ids[0]);
						   // Get the time zone name
						   timeZonename = tz.getDisplayName();
						}					
							
						k0 = (int) offset;
						k0 = ((k0 / 60) / 60);
						int k1 = (((int) offset) % 3600) / 60;
												
						if(k0 >= 0)
						{
							hourTxt = "+";
							if(k0 < 10)hourTxt += "0" + k0;
							else hourTxt += k0;
						}
						else
						{
							// For a negative offset both parts are negated so the text shows a
							// sign and then positive digits. For example, -12600 s gives k0 = -3
							// and k1 = -30, shown as "-03:30".
							k0 *= -1;
							k1 *= -1;
							hourTxt = "-";
							if(k0 < 10)hourTxt += "0" + k0;
							else hourTxt += k0;
						}
										
						
						// Minutes are zero-padded to two digits, so 5 becomes "05".
						if(k1 < 10)
							minuteTxt = "0" + k1;
						else
							minuteTxt = "" + k1;

						textDate += " (GMT " + hourTxt + ":" + minuteTxt + ")";
					}					
					LastUpdateText.setText(textDate);

					ArmingStatusText.setVisibility(View.VISIBLE);

					GlobalVars.prefs.edit().putLong("lastRefreshLayout" + code, System.currentTimeMillis()).commit();

					setLayout(true);

	        		if(GlobalVars.prefs.getBoolean("stateArmed" + code, false) == true)
					{
                            long lastAlarmTime = GlobalVars.prefs.getLong("centralLastAlarmTime" + code, 0);
                            long lastArmingTime = GlobalVars.prefs.getLong("centralLastArmingTime" + code, 0);
                            long lastDisarmingTime = GlobalVars.prefs.getLong("centralLastDisarmingTime" + code, 0);
                            // The alarm banner appears only when the last alarm is newer than both
                            // the last arming and the last disarming. An alarm from an earlier
                            // arming cycle stays hidden.
                            if(lastAlarmTime > lastArmingTime && lastAlarmTime > lastDisarmingTime)
                            {
                                int alarmLogCount = GlobalVars.prefs.getInt("alarmLogCount" + code, 0);
                                String description = "";
                                if(alarmLogCount > 0)
                                {
                                    // Log entries are indexed from 0, so the newest entry is at
                                    // count - 1. With no entries, the description stays empty.
                                    alarmLogCount--;
                                    description = GlobalVars.prefs.getString("alarmLogCaption" + code + alarmLogCount, "") + " - " + GlobalVars.prefs.getString("alarmLogFunctionCaption" + code + alarmLogCount, "") + " - " + GlobalVars.prefs.getString("alarmLogFloorCaption" + code + alarmLogCount, "");
                                }
                                AlarmViewBottom.setText(description);
                                AlarmView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                AlarmView.setVisibility(View.GONE);
                            }

							rowAlarm1.setVisibility(View.VISIBLE);
							rowAlarm2.setVisibility(View.GONE);
							ArmingStatusText.setBackgroundColor(Color.parseColor("#aa1010"));
							String captionNew = getString(R.string.central_is_armed) + "\n(" + GlobalVars.prefs.getString("activateFavoriteCaption" + code, "") + ")";
							ArmingStatusText.setText(captionNew);
	        		}
					else
					{
                        AlarmView.setVisibility(View.GONE);
						rowAlarm1.setVisibility(View.GONE);
						rowAlarm2.setVisibility(View.VISIBLE);		
						ArmingStatusText.setBackgroundColor(Color.parseColor("#067d0e"));
						ArmingStatusText.setText(getString(R.string.central_is_disarmed));		
	        		}
				}
				else
				{

					layoutAlarm.setVisibility(View.GONE);
					noSyncText.setVisibility(View.VISIBLE);
					rowAlarm1.setVisibility(View.VISIBLE);
					rowAlarm2.setVisibility(View.VISIBLE);
					ArmingStatusText.setVisibility(View.GONE);
					LastUpdateText.setText(R.string.sync_deactivated_text);
				}								
			}
		}
        else
        {
            setLayout(false);
		}
    }

    private void checkSync(boolean forceRefresh)
    {
		if(GlobalVars.ALARM_COUNT > 0)
		{
			boolean fetchSync = false;
			String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
			// The interval is stored in seconds and converted to milliseconds. A stored 60 gives
			// 60000 ms.
			int syncInterval = GlobalVars.prefs.getInt("onlineSyncInterval" + currCode, GlobalVars.DEFAULT_SYNC_INTERVAL) * 1000;

			// A forced refresh always fetches. Otherwise a fetch happens only after more than
			// syncInterval has passed since the last data refresh for the current code.
			if(!forceRefresh && System.currentTimeMillis() - GlobalVars.prefs.getLong("lastDataRefresh" + currCode, 0) <= syncInterval)
				fetchSync = false;
			else
				fetchSync = true;
	
			if(fetchSync)
			{
				statusHandler3 = new Handler();
				statusRunnable3 = new Runnable() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void run()
					{
						layoutMain.setAlpha((float) 0.7);
						swipeLayout.setRefreshing(true);

						// The target code is written before the trigger flag, so whoever reacts to
						// the flag reads the right code.
						GlobalVars.prefs.edit().putString("FetchCentralCode", currCode).commit();
						// Writing false and then true makes sure the stored value actually
						// changes. That way a preference change listener fires even when the flag
						// was already true.
						GlobalVars.prefs.edit().putBoolean("FetchCentralData", false).commit();
						GlobalVars.prefs.edit().putBoolean("FetchCentralData", true).commit();
					}
				};
				// The fetch request and the dimming start after 1.5 s. The dimming and spinner are
				// cleared at 5 s whatever the fetch result.
				statusHandler3.postDelayed(statusRunnable3, 1500);

				statusHandler2 = new Handler();
				statusRunnable2 = new Runnable() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void run()
					{
						layoutMain.setAlpha((float) 1.0);
						swipeLayout.setRefreshing(false);
					}
				};
				statusHandler2.postDelayed(statusRunnable2, 5000);
			}			
        }
    }

    /**
     * Only an animation. It dims the layout and shows the spinner from 0.5 s to 2.5 s, and no data
     * request is made.
     */
    private void showFakeSync()
    {
        statusHandler = new Handler();
        statusRunnable = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run()
            {
                // This flag records that the animation is on screen between the two posted
                // runnables.
                refreshAniVisible = true;

                layoutMain.setAlpha((float) 0.7);
                swipeLayout.setRefreshing(true);
            }
        };
        statusHandler.postDelayed(statusRunnable, 500);

        statusHandler2 = new Handler();
        statusRunnable2 = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run()
            {
                refreshAniVisible = false;

                layoutMain.setAlpha((float) 1.0);
                swipeLayout.setRefreshing(false);
            }
        };
        statusHandler2.postDelayed(statusRunnable2, 2500);
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setNotify(String caption, String text)
	{		
		// The decoded bitmap is not kept. Only the resource ID is used for the icon below.
		BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.notify_icon);
		int mId = notificationID;

		String AppName = getApplicationContext().getResources().getString(R.string.app_name);
		Notification.Builder nb = new Notification.Builder(getApplicationContext())
	        .setSmallIcon(R.drawable.notify_icon)
	        .setContentTitle(AppName)
	        .setContentText(text);
		
		nb.setTicker(text);

		if(Build.VERSION.SDK_INT >= 16) 
		{
			nb.setStyle(new Notification.BigTextStyle(nb).bigText(text));
		}

		if(Build.VERSION.SDK_INT >= 16)
		{
			nb.setPriority(Notification.PRIORITY_MAX);
		}

		nb.setWhen(new java.util.Date().getTime());

		// The ID moves by one each 10^9 ms, about every 11.6 days. For example, 1700000000000 ms
		// adds 1700, giving 102801. Notifications within that window share an ID and replace one
		// another.
		mId = mId + (int)(System.currentTimeMillis()/1000000000);
		
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // The same mId is used as the request code, so the pending intent lines up with the
        // notification it belongs to. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), mId,
                 notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		nb.setContentIntent(contentIntent);
		// The pattern is a delay of 0, 100 ms on, then 0 off.
		nb.setVibrate(vibeVibe);
		nb.setAutoCancel(true);
		nb.setOngoing(false);

		final Notification notification = nb.build();
		// The flag is added after build(), so it is set on the final Notification object.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		manager.notify(mId, notification);
	}

	public void startServiceIfOff()
	{
		// The match is on the fully qualified class name, so renaming or moving ControllerService
		// requires changing this string.
		boolean isRunning1 = isRunning("com.obrirex.bluetoseccontroller.ControllerService");

		if(isRunning1 == false)
		{
			// The running check is repeated after 2 s before starting, so a service that comes up
			// in the meantime is not started twice.
			Handler h = new Handler();
			h.postDelayed(
				new Runnable() {
					public void run() 
					{
						boolean isRunning1 = isRunning("com.obrirex.bluetoseccontroller.ControllerService");
						
						if(isRunning1 == false)
						{
							startAlarmService();
						}
					}
        			}, 2000);
		}
        }

	private boolean isRunning(String thisService) 
	{
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Every running service visible to the app is scanned. Integer.MAX_VALUE means no cap on
	    // the count.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (thisService.equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}

    /**
     * Start failures are caught and only printed, so a caller can't tell whether the service
     * started.
     */
    private void startAlarmService() 
    {
		mServiceIntent = new Intent(getApplicationContext(), ControllerService.class);

		try
		{
			if(Build.VERSION.SDK_INT >= 26)
			{
				startService(mServiceIntent);
			}
			else
			{
				startService(mServiceIntent);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * thisType selects the flow: "settings" opens settings, and "command" either sends an arm or
     * disarm command or goes on to alertAsk. Any other type keeps the default "open" button and
     * empty texts, and a correct PIN then does nothing beyond closing the dialog.
     */
    private void showPINDialog(final String thisType, final String thisButton, final String thisSSB, final String thisCaption){
    	AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
		final View view1 = getLayoutInflater().inflate(R.layout.dialog_pin_deactivate, null);
		TextView headline = (TextView) view1.findViewById(R.id.dialog_headline);
		TextView text = (TextView) view1.findViewById(R.id.dialog_text);
		final EditText pinEdit1 = (EditText) view1.findViewById(R.id.pinEdit1);

        pinEdit1.requestFocus();

        Handler openHandler = new Handler();
        // After 200 ms the dialog is on screen. A synthetic tap (down then up) on the field brings
        // up the soft keyboard, which requestFocus alone may not do.
        openHandler.postDelayed(new Runnable(){
            public void run() {
                pinEdit1.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                pinEdit1.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0f, 0f, 0));
            }
        }, 200);

		int button = R.string.open;
		if(thisType.equals("settings"))
		{
			headline.setText(R.string.pref_settings_title);
			text.setText(R.string.pin_deactivate_text);
			button = R.string.open;
		}
		else if(thisType.equals("command"))
		{
		       if(thisButton.equals("disarming") == true)headline.setText(R.string.disarming_text);
                       else headline.setText(R.string.arming_text2);
			text.setText(R.string.pin_deactivate_command_text);
			button = R.string.execute;
		}

		alert1.setView(view1);
		alert1.setPositiveButton(button, new DialogInterface.OnClickListener() 
		{
        		@Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
				vib.vibrate(30);
				String pin = pinEdit1.getText().toString();
				String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
				String masterPIN = GlobalVars.prefs.getString("masterPINCode" + currCode, "");

				// The entry is compared to the master PIN stored for the current code. When none
				// is stored, the default is an empty string, so an empty entry matches.
				if(pin.equals(masterPIN))
				{
					if(thisType.equals("settings"))
					{
						// The 50 ms delay lets this dialog close before the next screen or dialog
						// opens.
						Handler pinClickHandler = new Handler();
						pinClickHandler.postDelayed(new Runnable(){
						       public void run() {
                                               		openSettings();
               				}
						}, 50);
					}
					else if(thisType.equals("command"))
					{
						if(thisButton.equals("arming") == true || thisButton.equals("disarming") == true)
						{
                          	// The service is asked to start before the command flags are written,
                          	// since the command is handed over through preferences.
                          	startServiceIfOff();

							// Command 1 means arm and 2 means disarm. Only arming carries a
							// favorite name. For disarming it stays empty.
							int command = 1;
							if(thisButton.equals("disarming") == true)command = 2;
                            String favoriteName = "";
                            if(thisButton.equals("arming") == true)
                            {
                                // Each button key maps to a fixed favorite slot: "ssb_voll" to 0,
                                // "ssb_aussen" to 1, and "ssbN" to N + 1, up to "ssb10" to 11. An
                                // unknown key leaves the name empty.
                                if(thisSSB.equals("ssb_voll"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "0", "");
                                else if(thisSSB.equals("ssb_aussen"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "1", "");
                                else if(thisSSB.equals("ssb1"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "2", "");
                                else if(thisSSB.equals("ssb2"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "3", "");
                                else if(thisSSB.equals("ssb3"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "4", "");
                                else if(thisSSB.equals("ssb4"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "5", "");
                                else if(thisSSB.equals("ssb5"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "6", "");
                                else if(thisSSB.equals("ssb6"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "7", "");
                                else if(thisSSB.equals("ssb7"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "8", "");
                                else if(thisSSB.equals("ssb8"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "9", "");
                                else if(thisSSB.equals("ssb9"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "10", "");
                                else if(thisSSB.equals("ssb10"))
                                    favoriteName = GlobalVars.prefs.getString("favoriteName" + currCode + "11", "");
                            }
									
							// Target, type and object are all committed before the trigger flag
							// toggles, so they are complete when the change is seen.
							GlobalVars.prefs.edit().putString("CentralCommandTarget" , (String)currCode).commit();
							GlobalVars.prefs.edit().putInt("CentralCommandType" , (int)command).commit();
							GlobalVars.prefs.edit().putString("CentralCommandObject" , (String)favoriteName).commit();
							// Writing false and then true makes sure the trigger changes value on
							// every press, even repeated ones.
							GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", false).commit();
							GlobalVars.prefs.edit().putBoolean("CentralCommandPressed", true).commit();
						}
						else
						{
							Handler pinClickHandler = new Handler();
							pinClickHandler.postDelayed(new Runnable(){
				       				public void run() {
                                   				alertAsk(thisButton, thisSSB, thisCaption);
	               					}
               						}, 50);
               						
                   				}
                   			}
					dialog.cancel();
				}
				else
				{
					// On a wrong PIN the field is cleared and a toast is shown.
					pinEdit1.setText("");
					Toast toast2 = Toast.makeText(getApplicationContext(), R.string.wrong_master_pin_text2, Toast.LENGTH_LONG);
					toast2.show();
				}
		        }
     		});

        	alert1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{
	            	public void onClick(DialogInterface dialog, int whichButton) {
	            		vib.vibrate(30);
	            		dialog.cancel();
	                   }
	        });

		AlertDialog alert2 = alert1.create();
		// The dialog can't be dismissed with back or by tapping outside. Only the two buttons
		// close it.
		alert2.setCancelable(false);
	        alert2.show();
    }

    /**
     * Counts the (sensor, favorite) entries whose favorite name equals the name stored at
     * favoriteIndex for this code. If a sensor lists the same favorite twice, it counts twice. An
     * empty or missing favorite name matches sensor entries that are empty too.
     */
    public int favoriteSensorsCount(String code, int favoriteIndex)
    {
		String favoriteName = GlobalVars.prefs.getString("favoriteName" + code + favoriteIndex, "");

		int count = 0;

		int totalSensorCount = GlobalVars.prefs.getInt("sensorCount" + code, 0);
		int sensorFavoriteCount = 0;
        for(int c = 0; c < totalSensorCount; c++)
        {
			sensorFavoriteCount = GlobalVars.prefs.getInt("sensor" + code + c + "FavoriteCount", 0);
			for(int c2 = 0; c2 < sensorFavoriteCount; c2++)
			{
				String thisFavoriteName = GlobalVars.prefs.getString("sensor" + code + c + "Favorite" + c2, "");
				if(thisFavoriteName.equals(favoriteName))
				{
					count++;
				}				
			}
        }

		return count;
	}

    /**
     * Same count as favoriteSensorsCount, but it includes only sensors whose stored State is 1. A
     * sensor with no stored state reads as 0 and is skipped.
     */
    public int favoriteSensorsEnabledCount(String code, int favoriteIndex)
    {
		String favoriteName = GlobalVars.prefs.getString("favoriteName" + code + favoriteIndex, "");

		int count = 0;

		int totalSensorCount = GlobalVars.prefs.getInt("sensorCount" + code, 0);
		int sensorFavoriteCount = 0;
		int sensorState = 0;
        for(int c = 0; c < totalSensorCount; c++)
        {
			sensorFavoriteCount = GlobalVars.prefs.getInt("sensor" + code + c + "FavoriteCount", 0);
			sensorState = GlobalVars.prefs.getInt("sensor" + code + c + "State", 0);
			for(int c2 = 0; c2 < sensorFavoriteCount; c2++)
			{
				String thisFavoriteName = GlobalVars.prefs.getString("sensor" + code + c + "Favorite" + c2, "");
				if(thisFavoriteName.equals(favoriteName))
				{	
					if(sensorState == 1)count++;
				}				
			}
        }

		return count;
	}

}
