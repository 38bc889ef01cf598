/*
 * Feeds Firebase messages straight into MyFirebaseMessagingService, built by Robolectric, and
 * inspects what reaches the NotificationManager. receive sends a data message with title, text and
 * armtype and returns the first posted notification. The channel a message lands on depends on
 * armtype, and the sound comes from that channel. Further tests follow the notification's content
 * intent back into MainActivity, and check that a new token is stored and reaches the server for
 * both added centrals.
 */
package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.host.AppHost;
import stubs.server.AlarmServer;

public class PushTest extends AppTestBase {

	/** A data message as Firebase hands it to the app's messaging service. */
	private Notification receive(String title, String text, String armtype) {
		// create() runs the service's lifecycle start before the message is handed to it.
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("push").addData("title", title)
				.addData("text", text).addData("armtype", armtype).build());
		NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first posted notification is returned, so callers must start with none posted.
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void armedDataMessagePostsItsNotification() throws Exception {
		addCentral(AlarmServer.CODE1, AlarmServer.PIN1);
		Notification notification = receive("Alarm", "Front door", "armed");
		// An "armed" message goes to my_channel_01, whose sound is the app's raw sound_armed
		// resource.
		assertEquals("my_channel_01", notification.getChannelId());
		assertEquals("Alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Front door", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("android.resource://" + AppHost.app().getPackageName() + "/" + R.raw.sound_armed,
				manager.getNotificationChannel("my_channel_01").getSound().toString());
	}

	@Test
	public void aMessageWithoutArmtypeOrBodyPostsTheDisarmedNotification() throws Exception {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// With no armtype, the message goes to my_channel_01_2.
		service.onMessageReceived(new RemoteMessage.Builder("push").addData("title", "Info").addData("text", "Door closed").build());
		assertEquals("my_channel_01_2", shadowOf(manager).getAllNotifications().get(0).getChannelId());

		// Cleared so that get(0) below reads the second message's notification, not the first.
		manager.cancelAll();
		Bundle titleOnly = new Bundle();
		// These bundle keys build a notification-type message that carries only a title and no
		// data. It still lands on my_channel_01_2.
		titleOnly.putString("gcm.n.e", "1");
		titleOnly.putString("gcm.n.title", "Info");
		service.onMessageReceived(new RemoteMessage(titleOnly));
		assertEquals("my_channel_01_2", shadowOf(manager).getAllNotifications().get(0).getChannelId());
	}

	@Test
	public void tappingTheNotificationSelectsItsCentralAndSyncsIt() throws Exception {
		addCentral(AlarmServer.CODE1, AlarmServer.PIN1);
		addCentral(AlarmServer.CODE2, AlarmServer.PIN2);
		Notification notification = receive("Alarm", "Front door", "armed");
		// The push arrived while the second central was current. Switching to the first here shows
		// that the tap selects the notification's central, not whichever one is current.
		GlobalVars.prefs.edit().putString("currCode", AlarmServer.CODE1).commit();
		MainActivity main = (MainActivity) host.current();

		notification.contentIntent.send();
		host.follow();
		// The tap is handled by the MainActivity already open rather than a new one, and that
		// central's sync then sets its lastDataRefresh.
		assertEquals(main, host.current());
		assertEquals(AlarmServer.CODE2, GlobalVars.prefs.getString("currCode", ""));
		assertTrue(host.waitFor(() -> GlobalVars.prefs.getLong("lastDataRefresh" + AlarmServer.CODE2, 0) > 0, 10000));
	}

	@Test
	public void newTokenReachesTheStandInForEachCentral() throws Exception {
		addCentral(AlarmServer.CODE1, AlarmServer.PIN1);
		addCentral(AlarmServer.CODE2, AlarmServer.PIN2);
		// onNewToken stores the token under fbToken; the wait then requires it in the token lists
		// of both centrals.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-new");
		assertEquals("token-new", GlobalVars.prefs.getString("fbToken", ""));
		assertTrue(host.waitFor(() -> server.tokens(AlarmServer.CODE1).contains("token-new")
				&& server.tokens(AlarmServer.CODE2).contains("token-new"), 10000));
	}
}
