/*
 * Exercises arming and disarming from the main screen for the first seeded central. Each test adds
 * and syncs the central with syncedMain, presses an arming button, answers the dialogs that
 * follow, then waits for the status text. It checks the commands the server received, in order.
 * Which dialogs appear depends on the entered PIN, on the central's mail list and on the
 * per-central AskPINForCommand preference.
 */
package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;
import stubs.server.AlarmServer;

public class ArmTest extends AppTestBase {

	private static final String CODE = AlarmServer.CODE1;

	private MainActivity syncedMain() throws Exception {
		MainActivity main = (MainActivity) addCentral(CODE, AlarmServer.PIN1);
		// The seeded text only appears after the first sync is drawn, so buttons are pressed
		// against synced state.
		awaitScreen("(GMT +01:00)");
		return main;
	}

	/** Types the PIN into the PIN dialog in front and presses its execute button. */
	private void enterPin(String pin) {
		type("pinEdit1", pin);
		// The PIN goes into the dialog's pinEdit1 field before the execute button is pressed,
		// because that button checks the typed value.
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void armAndDisarmWithTheMasterPin() throws Exception {
		MainActivity main = syncedMain();
		click("buttonArming1");
		assertTrue(host.screen(), host.screen().contains(main.getString(R.string.arming_text2)));
		enterPin(AlarmServer.PIN1);
		// pending until the central has done it (checked before the service's answer is handled)
		assertFalse(view("buttonArming1").isEnabled());
		assertEquals(View.VISIBLE, view("loadingArming").getVisibility());
		awaitScreen(main.getString(R.string.central_is_armed) + " (Full protection)");
		assertFalse(GlobalVars.prefs.getBoolean("ActionArmingWaiting" + CODE, true));
		// Commands are read in the order the server received them: index 0 is this arm, and index
		// 1 later the disarm.
		JSONObject arm = server.commands(CODE).getJSONObject(0);
		assertEquals("arm", arm.getString("command"));
		assertEquals("fav_all", arm.getString("object"));

		click("buttonDisarming");
		assertTrue(host.screen(), host.screen().contains(main.getString(R.string.disarming_text)));
		enterPin(AlarmServer.PIN1);
		awaitScreen(main.getString(R.string.central_is_disarmed));
		assertEquals("disarm", server.commands(CODE).getJSONObject(1).getString("command"));
	}

	@Test
	public void wrongPinSendsNothing() throws Exception {
		MainActivity main = syncedMain();
		click("buttonArming1");
		EditText pin = (EditText) view("pinEdit1");
		enterPin("1111");
		// Gives queued work time to run, so that a command sent by mistake would show up in the
		// server's list.
		host.settle(1000, java.time.Duration.ofMillis(100));
		// A wrong PIN empties the field and shows a toast instead of sending.
		assertEquals("", pin.getText().toString());
		assertEquals(main.getString(R.string.wrong_master_pin_text2), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.commands(CODE).length());
		assertTrue(host.screen().contains(main.getString(R.string.central_is_disarmed)));
	}

	@Test
	public void noMailWarnsFirstThenAsksForThePin() throws Exception {
		// Emptying the central's mail list before the sync makes arming warn about missing mail
		// before it asks for the PIN.
		server.central(CODE).put("emails", new JSONArray());
		MainActivity main = syncedMain();
		click("buttonArming3");
		assertTrue(host.screen(), host.screen().contains(main.getString(R.string.no_mail_title)));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// A short wait lets the PIN dialog replace the warning before the PIN is typed.
		host.waitFor(() -> true, 200);
		enterPin(AlarmServer.PIN1);
		awaitScreen(main.getString(R.string.central_is_armed) + " (Ground floor)");
		assertEquals("fav_ground", server.commands(CODE).getJSONObject(0).getString("object"));
	}

	@Test
	public void withoutPinTheConfirmationSends() throws Exception {
		MainActivity main = syncedMain();
		// Turned off after the sync. The confirmation dialog then sends the command itself, with
		// no PIN step.
		GlobalVars.prefs.edit().putBoolean("AskPINForCommand" + CODE, false).commit();
		click("buttonArming2");
		assertTrue(host.screen(), host.screen().contains(main.getString(R.string.arming_text2)));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		awaitScreen(main.getString(R.string.central_is_armed) + " (Outside)");
	}
}
