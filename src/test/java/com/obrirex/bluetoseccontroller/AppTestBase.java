package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.AppHost;
import stubs.server.AlarmServer;

/** Starts the app as its host does, against the stand-in server with its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AppHost host;
	protected AlarmServer server;

	@Before
	public void startHost() throws Exception {
		server = AppHost.server();
		server.reset();
		host = new AppHost().pointAtServer().createProviders();
	}

	@After
	public void restartServer() throws Exception {
		server.start();
	}

	protected View view(String idName) {
		return host.view(idName);
	}

	protected void click(String idName) throws Exception {
		view(idName).performClick();
		host.waitFor(() -> true, 400);
	}

	protected void type(String idName, String text) {
		((EditText) view(idName)).setText(text);
	}

	/** Adds a central through SetupActivity as a new user does; the main screen then opens on it. */
	protected Activity addCentral(String code, String pin) throws Exception {
		if (!(host.current() instanceof SetupActivity)) {
			if (host.current() == null)
				host.launch();
			host.settle(300, java.time.Duration.ofMillis(200));
		}
		if (!(host.current() instanceof SetupActivity))
			host.start(new android.content.Intent(AppHost.app(), SetupActivity.class));
		click("buttonNext1");
		type("inputPhone", code);
		type("inputPIN", pin);
		click("buttonNext3");
		click("buttonNext5a");
		assertTrue("the main screen opens on the added central",
				host.waitFor(() -> host.current() instanceof MainActivity
						&& code.equals(GlobalVars.prefs.getString("currCode", "")), 10000));
		return host.current();
	}

	/** Waits for the central's first sync (the main screen resets CentralSyncDone at once, so its refresh time tells). */
	protected void awaitFirstSync(String code) throws Exception {
		assertTrue("sync of " + code, host.waitFor(() -> GlobalVars.prefs.getLong("lastDataRefresh" + code, 0) > 0, 15000));
	}

	/** Waits until the screen shows the text; MainActivity's 2 s redraw throttle (LastUIRefresh) is cleared meanwhile. */
	protected void awaitScreen(String text) throws Exception {
		assertTrue(host.screen(), host.waitFor(() -> {
			GlobalVars.prefs.edit().putLong("LastUIRefresh", 0).commit();
			return host.screen().contains(text);
		}, 15000));
	}

}
