/*
 * Drives the main screen's action buttons for the first seeded central and checks both what
 * AlarmServer records and how the screen behaves meanwhile. openCentral adds the central through
 * setup and waits until synced text is drawn. Each action is picked in a dialog and sent with
 * confirm, which clears the redraw throttle before pressing the positive button. A
 * SharedPreferences listener watches the camera button at the moment the pending flag is cleared.
 */
package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubs.host.AppHost;
import stubs.server.AlarmServer;

public class ActionsTest extends AppTestBase {

	/**
	 * Every test works on the first seeded central; its code is also the suffix of its own
	 * preference keys, such as "ActionCameraWaiting" + CODE.
	 */
	private static final String CODE = AlarmServer.CODE1;

	/** Held here: SharedPreferences keeps its listeners only weakly. */
	private SharedPreferences.OnSharedPreferenceChangeListener pendingListener;

	private MainActivity openCentral() throws Exception {
		MainActivity main = (MainActivity) addCentral(CODE, AlarmServer.PIN1);
		// the first sync's redraw may fall within MainActivity's 2 s throttle (LastUIRefresh)
		assertTrue(host.screen(), host.waitFor(() -> {
			// Cleared on every poll, not once, so that whichever sync result arrives next is drawn
			// rather than skipped by the throttle.
			GlobalVars.prefs.edit().putLong("LastUIRefresh", 0).commit();
			return host.screen().contains("(GMT +01:00)");
		}, 15000));
		return main;
	}

	/** Runs the dialog in front, then lets the screen redraw on the next sync result. */
	private void confirm() {
		// Cleared before the click so the screen redraws as soon as this action's sync result
		// comes back, instead of waiting out the throttle.
		GlobalVars.prefs.edit().putLong("LastUIRefresh", 0).commit();
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void takingAPictureAddsAPhotoAndHoldsTheButtonWhilePending() throws Exception {
		MainActivity main = openCentral();
		View button = main.findViewById(R.id.buttonCamera);
		// The service clears the pending flag from its worker thread, so this runs on the main thread
		// after the screen has handled the start of the pending state.
		List<Boolean> enabledWhilePending = new ArrayList<>();
		pendingListener = (prefs, key) -> {
			// The listener hears every key, but only records the camera flag turning false. At
			// that moment the button still shows the state the screen gave it while pending, so
			// one false entry proves it was held disabled.
			if (key.equals("ActionCameraWaiting" + CODE) && !prefs.getBoolean(key, false))
				enabledWhilePending.add(button.isEnabled());
		};
		GlobalVars.prefs.registerOnSharedPreferenceChangeListener(pendingListener);

		click("buttonCamera");
		((Spinner) view("actionSpinner")).setSelection(2);
		confirm();

		// The comma-separated photo list reaching three entries shows that the new photo has been
		// synced.
		assertTrue(host.waitFor(() -> GlobalVars.prefs.getString("UserPhotos" + CODE, "").split(",").length == 3, 10000));
		List<String> photos = server.photos(CODE);
		// The last photo the server lists is taken as the new one, and its file must exist in this
		// central's .photos folder.
		String taken = photos.get(photos.size() - 1);
		assertTrue(new File(AppHost.app().getFilesDir(), ".photos/" + CODE + "/" + taken).isFile());
		JSONObject setting = server.settings(CODE).getJSONObject(0);
		assertEquals("camera", setting.getString("type"));
		assertEquals("15", setting.getString("value1"));
		// Exactly one end of the pending state was seen, with the button disabled; once the
		// listener ran, it is enabled again.
		assertEquals("[false]", enabledWhilePending.toString());
		assertTrue(button.isEnabled());
		GlobalVars.prefs.unregisterOnSharedPreferenceChangeListener(pendingListener);
	}

	@Test
	public void smartHomeEntrySwitchesOnAndOff() throws Exception {
		MainActivity main = openCentral();
		TextView headline = (TextView) main.findViewById(R.id.buttonSmartHomeHeadline);
		click("buttonSmartHome");

		// buttonRight1 opens the switch-on dialog for the smart home entry, and spinner item 0 is
		// chosen before confirming.
		click("buttonRight1");
		((Spinner) view("actionSpinner")).setSelection(0);
		confirm();
		assertTrue(host.screen(), host.waitFor(() -> view("switchStateOn").getVisibility() == View.VISIBLE
				&& view("buttonRight2").getVisibility() == View.VISIBLE, 10000));
		assertEquals(Color.WHITE, headline.getCurrentTextColor());
		// After switching on, the server holds 60 as the entry's first timer value.
		assertEquals(60, server.central(CODE).getJSONArray("smart_home_timer").getInt(0));

		click("buttonRight2");
		confirm();
		assertTrue(host.screen(), host.waitFor(() -> view("switchStateOff").getVisibility() == View.VISIBLE
				&& view("buttonRight1").getVisibility() == View.VISIBLE, 10000));
		// The headline colour follows the state: white while on, #333333 once off.
		assertEquals(Color.parseColor("#333333"), headline.getCurrentTextColor());
	}
}
