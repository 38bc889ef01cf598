/*
 * Receives push messages and token refreshes. onNewToken stores the token under fbToken in the
 * shared GlobalVars preferences, where getFirebaseToken reads it back, and sets the UpdateTokenDB flag.
 * onMessageReceived takes title and text from the notification payload or, failing that, from the
 * data map. It then zeroes the current code's refresh time and posts an armed or disarmed
 * notification whose tap reopens MainActivity on that code. Android 8 and later route it through
 * one of two channels; older versions set sound and lights on the notification itself.
 */
package com.obrirex.bluetoseccontroller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Base notification ID; the Android 8+ path always posts under it, so a new alert replaces the
     * previous one, while the older path offsets it.
     */
    int notificationID = 101101;

    // Firebase may start this service in a process where no screen has set the preferences yet.
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(TAG, "Refreshed token");

        // Save the token in the preferences
        savePreferenceString(MyFirebaseMessagingService.this, "fbToken", refreshedToken);

        sendRegistrationToServer(refreshedToken);
        // Written false and then true, each committed, so the stored value ends as true.
        GlobalVars.prefs.edit().putBoolean("UpdateTokenDB", false).commit();
		GlobalVars.prefs.edit().putBoolean("UpdateTokenDB", true).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	
        Log.e(TAG, "Message Received");

        // Check if message contains a notification payload.
        String notifyTitle = "";
        String notifyText = "";
        String notifyType = "";
        // For data-only messages getNotification returns null; the caught exception leaves title
        // and text empty, which sends control to the data branch.
        try {
            notifyTitle = remoteMessage.getNotification().getTitle();
            notifyText = remoteMessage.getNotification().getBody();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only a notification payload with both title and text counts as armed; otherwise armtype
        // from the data map decides, and only the value armed picks the armed style.
        if(!TextUtils.isEmpty(notifyText) && !TextUtils.isEmpty(notifyTitle)) {
        	notifyType = "armed";
        } else {
            notifyTitle = remoteMessage.getData().get("title");
            notifyText = remoteMessage.getData().get("text");
            notifyType = remoteMessage.getData().get("armtype");
        }

        String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);

        GlobalVars.prefs.edit().putLong("lastDataRefresh" + currCode, 0).commit();
        long when = System.currentTimeMillis();

        // Dividing milliseconds by 10^9 changes the offset only about every 11.6 days, e.g. 1.7e12
        // ms gives 1700 and an ID of 102801. Messages inside one window share the request code,
        // and FLAG_UPDATE_CURRENT then refreshes the existing PendingIntent's extras.
        int uniqueId = notificationID + (int)(System.currentTimeMillis() / 1000000000);
		Uri sound_armed = Uri.parse("android.resource://" + getPackageName() + "/2131623937");
		Uri sound_disarmed = Uri.parse("android.resource://" + getPackageName() + "/2131623938");

		
		int lightColor = Color.GREEN;
		int channelLightColor;
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("ShowCode", currCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  // Restored Main Activity; Do not create new one.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), uniqueId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		int idRes;
		String channel_id;
		String channel_disp;
		Uri sound;
		// Armed alerts get the armed icon, channel and sound with red lights; everything else gets
		// the disarmed set, with blue channel lights but the green default on the pre-Android 8
		// path.
		if("armed".equals(notifyType)) {
			idRes = R.drawable.dot_armed;
			channel_id = "my_channel_01";
			channel_disp = "Channel BTS armed";
			sound = sound_armed;
			channelLightColor = Color.RED;
			lightColor = Color.RED;
		} else {
			idRes = R.drawable.dot_disarmed;
			channel_id = "my_channel_01_2";
			channel_disp = "Channel BTS disarmed";
			sound = sound_disarmed;
			channelLightColor = Color.BLUE;
		}

		Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), idRes);
        // From Android 8 on, the channel and not the builder controls sound, lights and vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // 26
    		Notification.Builder mBuilder;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new Notification.Builder(this, channel_id)
					.setSmallIcon(R.drawable.notify_icon)
					.setContentTitle(notifyTitle)
					.setContentText(notifyText)
					.setTicker(notifyText)
					.setContentIntent(pi)
					.setStyle(new Notification.BigTextStyle().bigText(notifyText))
					.setAutoCancel(true)
					.setWhen(when)
					.setLargeIcon(largeIcon)
			;

        	NotificationChannel mChannel;
			AudioAttributes audio_attr = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();

			// Creating a channel whose ID already exists keeps its earlier sound, light and
			// vibration settings, so changes here apply only when each channel is first created.
			mChannel = new NotificationChannel(channel_id, channel_disp, NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setLightColor(channelLightColor);
			mChannel.enableLights(true);
			mChannel.setSound(sound, audio_attr);
			// No initial delay, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
			mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			mChannel.enableVibration(true);
			notificationManager.createNotificationChannel(mChannel);
			notificationManager.notify(notificationID, mBuilder.build());
       } else {
           // Pre-Android 8 path: sound, lights (300 ms on, 1000 ms off) and priority go on the
           // notification itself, and the channel ID given to the compat builder has no effect.
           NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
           NotificationCompat.Builder noteBuilder = new NotificationCompat.Builder(this, channel_id);
           noteBuilder.setSmallIcon(R.drawable.notify_icon)
                   .setLargeIcon(largeIcon)
                   .setContentTitle(notifyTitle)
                   .setContentText(notifyText)
                   .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyText))
                   .setContentIntent(pi)
                   .setLights(lightColor, 300, 1000)
                   .setPriority(Notification.PRIORITY_DEFAULT)
                   .setAutoCancel(true)
                   .setWhen(when)
                   .setSound(sound);
           // Posted under uniqueId, so alerts from different time windows stack instead of
           // replacing each other.
           notificationManager.notify(uniqueId, noteBuilder.build());
       }
	}

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageBody) {
    }

    private void savePreferenceString(Context context, String entry, String value) {

        // commit writes synchronously, so the value is stored before the caller continues.
        GlobalVars.prefs.edit().putString(entry, value).commit();

    }
    
    // Returns the stored Firebase token.
    public static String getFirebaseToken(Context context) {
        GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no token has been saved yet.
        return GlobalVars.prefs.getString("fbToken", "");
    }

}
