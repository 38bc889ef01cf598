/*
 * With no central saved, launching shows the main screen's no-devices text, and MainActivity at
 * once starts SetupActivity, read back as the next started intent.
 */
package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void freshInstallShowsMainScreenAndOpensSetup() throws Exception {
		MainActivity main = (MainActivity) host.launch();
		assertTrue(host.screen(), host.screen().contains(main.getString(R.string.noDevicesFound)));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
	}
}
