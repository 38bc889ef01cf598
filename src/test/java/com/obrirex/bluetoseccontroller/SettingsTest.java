/*
 * Walks through SettingsActivity, which sits behind the master PIN, with one or two seeded
 * centrals. twoCentrals adds and syncs both, leaving the second selected. enterSettingsPin taps
 * the settings button, types a PIN and waits up to a second for the settings screen. openCentral
 * taps through the alarm centre list to one central's page by its caption. Changes are then
 * checked in GlobalVars, in preferences keyed by central code or index, on the main screen after
 * going back, and in the server's token lists.
 */
package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.CompoundButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;
import stubs.server.AlarmServer;

public class SettingsTest extends AppTestBase {

	/** Both seeded centrals added and synced; the main screen shows the second. */
	private void twoCentrals() throws Exception {
		// The second central is added last, so it ends up current.
		for (String[] central : new String[][] {{AlarmServer.CODE1, AlarmServer.PIN1}, {AlarmServer.CODE2, AlarmServer.PIN2}}) {
			addCentral(central[0], central[1]);
			awaitFirstSync(central[0]);
		}
	}

	private void enterSettingsPin(String pin) throws Exception {
		click("buttonSettingsAlarm");
		type("pinEdit1", pin);
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The wait's result is not asserted, so after a wrong PIN the main screen stays in front
		// for the caller to check.
		host.waitFor(() -> host.current() instanceof SettingsActivity, 1000);
	}

	private void openCentral(String caption) throws Exception {
		// The first tap opens the list of centrals, and the caption then picks one of them.
		host.tap(host.current().getString(R.string.pref_alarm_center_title));
		host.tap(caption);
	}

	@Test
	public void rightMasterPinOpensSettingsWithCentralsAndDealer() throws Exception {
		twoCentrals();
		enterSettingsPin("0000");
		// "0000" is neither central's PIN, so the main screen stays and a toast reports the wrong
		// master PIN.
		assertTrue(host.current() instanceof MainActivity);
		assertEquals(host.current().getString(R.string.wrong_master_pin_text2), ShadowToast.getTextOfLatestToast());

		enterSettingsPin(AlarmServer.PIN2);
		SettingsActivity settings = (SettingsActivity) host.current();
		host.tap(settings.getString(R.string.pref_alarm_center_title));
		assertTrue(host.screen(), host.screen().contains("Family home\n") && host.screen().contains("Workshop\n"));
		// The list dialog is closed so the dealer preference underneath can be tapped.
		AppHost.dialog().dismiss();

		Preference dealer = settings.findPreference("pref_company");
		assertEquals("Secure Home Service", dealer.getTitle());
		// The summary joins all the seeded contact details, so each part is looked for separately.
		for (String part : new String[] {"Market Street 12", "+49 30 1234567", "+49 30 1234568", "service@dealer.example"})
			assertTrue(dealer.getSummary().toString(), dealer.getSummary().toString().contains(part));
		host.tap("Secure Home Service");
		host.waitFor(() -> true, 200);
		// Tapping the dealer opens its website outside the app; host.outside records the intent,
		// and the last one is checked.
		assertEquals("https://dealer.example/", host.outside.get(host.outside.size() - 1).getDataString());
	}

	@Test
	public void changedCaptionReachesTheMainScreen() throws Exception {
		twoCentrals();
		enterSettingsPin(AlarmServer.PIN2);
		openCentral("Workshop");
		host.tap(host.current().getString(R.string.pref_device_caption_title));
		type("android:edit", "Garage");
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The edit updates both the in-memory caption in GlobalVars and the preference with suffix
		// 2, since Workshop is the second central.
		assertEquals("Garage", GlobalVars.DEVICE_CAPTION_ALARM2);
		assertEquals("Garage", GlobalVars.prefs.getString("device_caption_alarm2", ""));

		// Three back presses return to the main screen, whose spinner must then show the new
		// caption.
		host.back();
		host.back();
		host.back();
		assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 2000));
		Spinner spinner = (Spinner) host.current().findViewById(R.id.deviceSpinner);
		assertEquals("Garage", spinner.getSelectedItem());
	}

	@Test
	public void askPinSwitchOffStaysOffAfterAnotherSyncIntervalAndArmingAsksNoPin() throws Exception {
		addCentral(AlarmServer.CODE1, AlarmServer.PIN1);
		awaitFirstSync(AlarmServer.CODE1);
		enterSettingsPin(AlarmServer.PIN1);
		openCentral("Family home");
		((CompoundButton) view("custom_switch")).setChecked(false);
		host.tap(host.current().getString(R.string.pref_sync_interval_title));
		// "5 minutes" is stored in seconds: 5 × 60 = 300 under this central's onlineSyncInterval
		// key.
		host.tap("5 minutes");
		assertEquals(300, GlobalVars.prefs.getInt("onlineSyncInterval" + AlarmServer.CODE1, 0));
		assertFalse(GlobalVars.prefs.getBoolean("AskPINForCommand" + AlarmServer.CODE1, true));

		host.back();
		host.back();
		host.back();
		assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 2000));
		click("buttonArming1");
		assertNotNull(AppHost.dialog());
		// A confirmation dialog still opens, but it has no pinEdit1 field.
		assertNull("no PIN asked", AppHost.dialog().findViewById(R.id.pinEdit1));
	}

	@Test
	public void deletingTheCurrentFirstCentralSelectsTheOneThatTakesItsPlace() throws Exception {
		twoCentrals();
		((Spinner) view("deviceSpinner")).setSelection(0);
		assertTrue(host.waitFor(() -> AlarmServer.CODE1.equals(GlobalVars.prefs.getString("currCode", "")), 2000));
		enterSettingsPin(AlarmServer.PIN1);
		openCentral("Family home");
		host.tap(host.current().getString(R.string.pref_delete_title));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);

		// After the current central is deleted, currCode moves to the remaining one and
		// currCentral reads 1.
		assertEquals(AlarmServer.CODE2, GlobalVars.prefs.getString("currCode", ""));
		assertEquals(1, GlobalVars.prefs.getInt("currCentral", 0));
	}

	@Test
	public void deletingTheSecondCentralForgetsItAndItsPushToken() throws Exception {
		twoCentrals();
		// The flag is committed false first and then true in a separate commit, so its value
		// really changes and the app sends the token to the server.
		GlobalVars.prefs.edit().putString("fbToken", "token-1").putBoolean("UpdateTokenDB", false).commit();
		GlobalVars.prefs.edit().putBoolean("UpdateTokenDB", true).commit();
		assertTrue(host.waitFor(() -> server.tokens(AlarmServer.CODE2).contains("token-1"), 5000));
		enterSettingsPin(AlarmServer.PIN2);
		openCentral("Workshop");
		host.tap(host.current().getString(R.string.pref_delete_title));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);

		assertEquals(host.current().getString(R.string.removedSavedAlarm), ShadowToast.getTextOfLatestToast());
		assertEquals(1, GlobalVars.prefs.getInt("alarm_count", 0));
		// The "?" default shows that the second slot's key is left as an empty string rather than
		// removed.
		assertEquals("", GlobalVars.prefs.getString("phone_number_alarm2", "?"));
		assertEquals(AlarmServer.CODE1, GlobalVars.prefs.getString("currCode", ""));
		// The deleted central's token is removed on the server, while the remaining central keeps
		// it.
		assertTrue(host.waitFor(() -> !server.tokens(AlarmServer.CODE2).contains("token-1"), 5000));
		assertTrue(server.tokens(AlarmServer.CODE1).contains("token-1"));
	}
}
