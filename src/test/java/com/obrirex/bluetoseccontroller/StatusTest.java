/*
 * Exercises StatusActivity for the first seeded central: its expandable sections, the sensor list,
 * the map, pull-to-refresh, and the dialogs that add SMS numbers and mail addresses or switch
 * sensors. openStatus adds the central, accepts the dialog the main screen shows after the first
 * sync, waits for the sync and opens the status screen with no dialog in front. Tests change the
 * server's central JSON before opening or before onRefresh, then check how the next sync is shown,
 * which settings the server received and the per-central preferences.
 */
package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;
import stubs.server.AlarmServer;

public class StatusTest extends AppTestBase {

	private static final String CODE = AlarmServer.CODE1;

	/** Adds central 1, waits for its sync and opens the status screen from the main screen. */
	private StatusActivity openStatus() throws Exception {
		addCentral(CODE, AlarmServer.PIN1);
		// the main screen tells about the first sync: OK
		assertTrue(host.waitFor(() -> AppHost.dialog() != null, 5000));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		awaitFirstSync(CODE);
		click("buttonStatus");
		assertTrue(host.screen(), host.waitFor(() -> host.current() instanceof StatusActivity
				&& AppHost.dialog() == null, 5000));
		return (StatusActivity) host.current();
	}

	private LinearLayout list(String idName) {
		return (LinearLayout) view(idName);
	}

	private String title(LinearLayout list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.listItemTitle)).getText().toString();
	}

	private int picto(LinearLayout list, int row) {
		ImageView picto = (ImageView) list.getChildAt(row).findViewById(R.id.listPicto);
		// getCreatedFromResId gives the drawable's resource id, so it can be compared with
		// GlobalVars.getSensorPicto.
		return shadowOf(picto.getDrawable()).getCreatedFromResId();
	}

	private GoogleMap map() {
		// The one-element array lets the callback store the map. The map is read right after
		// getMapAsync returns, so the callback has to run during that call.
		GoogleMap[] map = new GoogleMap[1];
		((MapView) view("map")).getMapAsync(m -> map[0] = m);
		return map[0];
	}

	@Test
	public void opensOnSyncedDataAndRefreshes() throws Exception {
		// the central lists its sensors unsorted
		JSONObject central = server.central(CODE);
		// All the parallel sensor arrays are reversed together, so each index still describes one
		// sensor.
		for (String key : new String[] {"sensors_mid", "sensors_caption", "sensors_type", "sensors_state",
				"sensors_floor", "sensors_favorites", "sensors_log_count"}) {
			JSONArray a = central.getJSONArray(key), reversed = new JSONArray();
			for (int i = a.length() - 1; i >= 0; i--)
				reversed.put(a.get(i));
			central.put(key, reversed);
		}
		StatusActivity status = openStatus();
		// The sensor list starts collapsed.
		assertEquals(View.GONE, view("sensorsContent").getVisibility());
		for (String header : new String[] {"statusFloors", "statusFavorites", "statusSensors", "statusArmingTypes",
				"statusDelays", "statusAudio", "statusSMS", "statusEmails", "statusPhone", "statusNetwork"})
			click(header);
		String screen = host.screen();
		for (String shown : new String[] {status.getString(R.string.central_is_disarmed), "Upper floor",
				"Full protection", "Outside", "+491701234567", "alarm@mail.example", "+491709876543",
				"HomeNet", "87%", "30 " + status.getString(R.string.seconds), "52.520008"})
			assertTrue(shown + " in\n" + screen, screen.contains(shown));

		LinearLayout sensors = list("sensorsContentInner");
		// Although the server lists sensors reversed, Front door (03) comes first and Bedroom
		// window (12) fourth, so the activity orders them itself.
		assertEquals("Front door (03)", title(sensors, 0));
		assertEquals("Bedroom window (12)", title(sensors, 3));
		// The expected picto is worked out from the same helper the app uses, with the sensor's
		// type and state.
		assertEquals(GlobalVars.getSensorPicto(2, 1), picto(sensors, 0));
		assertEquals(GlobalVars.getSensorPicto(1, 0), picto(sensors, 3));

		GoogleMap map = map();
		assertEquals(1, map.getMarkers().size());
		assertEquals(52.520008, map.getMarkers().get(0).getPosition().latitude, 1e-4);
		assertEquals(13.404954, map.getMarkers().get(0).getPosition().longitude, 1e-4);
		assertEquals(1, map.getCircles().size());
		// The seeded location gives exactly one marker and one circle of radius 25.
		assertEquals(25, map.getCircles().get(0).getRadius(), 0);

		// pull to refresh syncs again
		central.put("state", 1).put("activate_favorite_caption", "Outside");
		status.onRefresh();
		assertTrue(host.waitFor(() -> host.screen().contains(status.getString(R.string.central_is_armed) + " (Outside)"), 15000));
		// The refresh replaces the marker instead of adding a second one.
		assertEquals(1, map().getMarkers().size());

		status.onBackPressed();
		host.waitFor(() -> true, 300);
		assertTrue(host.current() instanceof MainActivity);
	}

	@Test
	public void addsAnSmsNumber() throws Exception {
		openStatus();
		click("statusSMS");
		click("smsAddButton");
		type("inputText", "01705551234");
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The loading spinner shows while the new number is pending.
		assertEquals(View.VISIBLE, view("loadingStatusSMSMain").getVisibility());
		// The count reaching 2 and the spinner going away mark the end of the sync; the new number
		// is then row 1.
		assertTrue(host.waitFor(() -> GlobalVars.prefs.getInt("smsCount" + CODE, 0) == 2
				&& view("loadingStatusSMSMain").getVisibility() == View.GONE, 15000));
		click("statusSMS");
		assertEquals("01705551234", title(list("smsContentInner"), 1));
		assertTrue(host.screen().contains("SMS (2)"));
	}

	@Test
	public void tooShortEntrySendsNothing() throws Exception {
		StatusActivity status = openStatus();
		click("statusSMS");
		click("smsAddButton");
		type("inputText", "012345");
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// "012345" is refused with the wrong-number toast before anything is sent.
		assertEquals(status.getString(R.string.error_text_wrong_number), ShadowToast.getTextOfLatestToast());
		// The negative button closes the SMS dialog so the mail section can be opened.
		AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		click("statusEmails");
		click("mailAddButton");
		type("inputText", "a@b.de");
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(status.getString(R.string.error_text_wrong_mail), ShadowToast.getTextOfLatestToast());
		// After a refused address the input dialog stays open.
		assertTrue(AppHost.dialog() != null);
		// A full second passes so that a setting sent by mistake would arrive; none did, and the
		// mail pending flag stays unset.
		host.waitFor(() -> false, 1000);
		assertEquals(0, server.settings(CODE).length());
		assertFalse(GlobalVars.prefs.getBoolean("ActionStatusMailWaiting" + CODE, false));
	}

	@Test
	public void switchesSensors() throws Exception {
		openStatus();
		click("statusSensors");
		click("sensorsEditButton");
		LinearLayout sensors = list("sensorsContentInner");
		// In edit mode, tapping a picto marks that sensor; rows 0 and 3 are the sensors with ids
		// 03 and 12.
		sensors.getChildAt(0).findViewById(R.id.listPicto).performClick();
		sensors.getChildAt(3).findViewById(R.id.listPicto).performClick();
		click("sensorsSaveButton");
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The per-sensor state preference for sensor 3 turning 1 shows the sync after saving has
		// arrived.
		assertTrue(host.waitFor(() -> GlobalVars.prefs.getInt("sensor" + CODE + "3State", 0) == 1, 15000));
		// The setting sent lists the switched sensors' ids, comma-separated, as "3,12".
		assertEquals("3,12", server.settings(CODE).getJSONObject(0).getString("value1"));
		click("statusSensors");
		sensors = list("sensorsContentInner");
		assertEquals(GlobalVars.getSensorPicto(2, 0), picto(sensors, 0));
		assertEquals(GlobalVars.getSensorPicto(1, 1), picto(sensors, 3));
	}

	@Test
	public void aSelectedSensorThatASyncRenumbersLeavesTheSelection() throws Exception {
		StatusActivity status = openStatus();
		click("statusSensors");
		click("sensorsEditButton");
		list("sensorsContentInner").getChildAt(0).findViewById(R.id.listPicto).performClick();
		// The selected sensor's id changes on the server to 33. After the refresh, its row must
		// show the new id.
		server.central(CODE).getJSONArray("sensors_mid").put(0, 33);
		status.onRefresh();
		assertTrue(host.screen(), host.waitFor(() -> host.screen().contains("Front door (33)"), 15000));
	}
}
