package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import stubs.host.AppHost;
import stubs.server.AlarmServer;

public class SyncTest extends AppTestBase {

	private static final String CODE = AlarmServer.CODE1;

	/**
	 * Throws ClassCastException if the status background is not a plain ColorDrawable.
	 */
	private int statusColor() {
		return ((ColorDrawable) view("armingStatusText").getBackground()).getColor();
	}

	@Test
	public void syncFillsTheMainScreen() throws Exception {
		MainActivity main = (MainActivity) addCentral(CODE, AlarmServer.PIN1);
		awaitScreen("(GMT +01:00)");
		String screen = host.screen();
		assertTrue(screen, screen.contains(main.getString(R.string.central_is_disarmed)));
		assertEquals(Color.parseColor("#067d0e"), statusColor());
		assertTrue(screen, screen.contains("Full") && screen.contains("Outside") && screen.contains("Ground floor"));
		assertTrue(screen, screen.contains("Entrance camera (01)") && screen.contains("Garage camera (02)"));
		ViewGroup smartHome = (ViewGroup) view("smartHomeMainContent");
		assertEquals(2, smartHome.getChildCount());
		assertEquals("Garden light (40)", ((TextView) smartHome.getChildAt(0).findViewById(R.id.listItemTitle)).getText().toString());

		// With state 1 and a favourite caption on the server, the refresh shows the armed text
		// followed by " (Outside)" and turns the background red.
		server.central(CODE).put("state", 1).put("activate_favorite_caption", "Outside");
		main.onRefresh();
		awaitScreen(main.getString(R.string.central_is_armed) + " (Outside)");
		assertEquals(Color.parseColor("#aa1010"), statusColor());
	}

	@Test
	public void failedSyncKeepsTheOldData() throws Exception {
		MainActivity main = (MainActivity) addCentral(CODE, AlarmServer.PIN1);
		awaitScreen("(GMT +01:00)");
		// The time stored by the first sync; 0 when the key is absent.
		long refreshed = GlobalVars.prefs.getLong("lastDataRefresh" + CODE, 0);
		// A one-element array lets the lambda record the result.
		final boolean[] error = {false};
		// Catches the moment CentralSyncError is written as true, even if it is cleared again
		// later.
		SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
			if ("CentralSyncError".equals(key) && prefs.getBoolean(key, false))
				error[0] = true;
		};
		GlobalVars.prefs.registerOnSharedPreferenceChangeListener(listener);
		server.stop();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) view("activityRoot");
		// Sets the spinner on first, so the wait below proves the failed refresh turns it off.
		swipe.setRefreshing(true);
		main.onRefresh();
		assertTrue(host.waitFor(() -> error[0] && !swipe.isRefreshing(), 8000));
		assertEquals(refreshed, GlobalVars.prefs.getLong("lastDataRefresh" + CODE, 0));
		assertTrue(host.screen().contains("(GMT +01:00)"));
		GlobalVars.prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Test
	public void turnOffStopsTheServiceAndFinishes() throws Exception {
		MainActivity main = (MainActivity) addCentral(CODE, AlarmServer.PIN1);
		assertTrue(host.waitFor(() -> host.service(ControllerService.class) != null, 5000));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_turnoff));
		assertTrue(host.screen(), host.screen().contains(main.getString(R.string.turn_off_ask_text)));
		AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Passes only once the service is destroyed and no activity is left in the host.
		assertTrue(host.waitFor(() -> host.service(ControllerService.class) == null && host.current() == null, 5000));
		assertTrue(main.isFinishing());
		assertTrue(GlobalVars.prefs.getBoolean("killApp", false));
	}
}
