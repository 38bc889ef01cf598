/*
 * Checks the setup wizard in SetupActivity end to end. addCentral adds seeded centrals, and the
 * test checks the preferences and main-screen spinner they leave behind, that the log never
 * mentions master_pin, and that a wrong PIN adds nothing.
 */
package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.server.AlarmServer;

public class SetupTest extends AppTestBase {

	@Test
	public void addingACentralOpensTheMainScreenOnIt() throws Exception {
		MainActivity main = (MainActivity) addCentral(AlarmServer.CODE1, AlarmServer.PIN1);
		assertEquals(1, GlobalVars.prefs.getInt("alarm_count", 0));
		assertEquals(AlarmServer.CODE1, GlobalVars.prefs.getString("currCode", ""));
		// A new central starts with the PIN asked before commands and a sync interval of 60.
		assertTrue(GlobalVars.prefs.getBoolean("AskPINForCommand" + AlarmServer.CODE1, false));
		assertEquals(60, GlobalVars.prefs.getInt("onlineSyncInterval" + AlarmServer.CODE1, 0));
		Spinner spinner = (Spinner) main.findViewById(R.id.deviceSpinner);
		assertEquals(GlobalVars.DEVICE_CAPTION_ALARM1, spinner.getSelectedItem());
		// Any log line containing master_pin fails the test.
		assertTrue("the downloaded master PIN and keys stay out of the log",
				ShadowLog.getLogs().stream().noneMatch(entry -> entry.msg.contains("master_pin")));

		addCentral(AlarmServer.CODE2, AlarmServer.PIN2);
		assertEquals(2, GlobalVars.prefs.getInt("alarm_count", 0));
		Spinner both = (Spinner) host.current().findViewById(R.id.deviceSpinner);
		// Throttle cleared on each poll, because the spinner only gets the second entry when the
		// screen redraws.
		assertTrue(host.waitFor(() -> {
			GlobalVars.prefs.edit().putLong("LastUIRefresh", 0).commit();
			return both.getCount() == 2;
		}, 10000));
		// Picking index 0 makes the first central current again.
		both.setSelection(0);
		host.waitFor(() -> true, 300);
		assertEquals(AlarmServer.CODE1, GlobalVars.prefs.getString("currCode", ""));
	}

	@Test
	public void wrongPinAddsNothing() throws Exception {
		host.launch();
		host.settle(300, java.time.Duration.ofMillis(200));
		click("buttonNext1");
		type("inputPhone", AlarmServer.CODE1);
		// Next stays disabled while only the code is filled in.
		assertFalse("Next waits for the PIN", view("buttonNext3").isEnabled());
		type("inputPIN", "0000");
		click("buttonNext3");
		click("buttonNext5a");
		String error = host.current().getString(R.string.error_pin_not_found);
		assertTrue(host.screen(), host.waitFor(() -> host.screen().contains(error), 5000));
		// The setup screen shows the PIN error, and alarm_count stays 0.
		assertEquals(0, GlobalVars.prefs.getInt("alarm_count", 0));
	}
}
