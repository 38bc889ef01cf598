/*
 * Checks the log screen and the photo viewer built from the first seeded central's synced data.
 * openLogs adds the central, waits for its first sync and opens LogsActivity from the main screen.
 * The tests read the rows inflated into its alarm and photo lists. Stepping to the next photo
 * starts a new ImageActivity, so the current activity is compared by identity.
 */
package com.obrirex.bluetoseccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import stubs.server.AlarmServer;

public class LogsTest extends AppTestBase {

	private LogsActivity openLogs() throws Exception {
		addCentral(AlarmServer.CODE1, AlarmServer.PIN1);
		awaitFirstSync(AlarmServer.CODE1);
		click("buttonLogAlarm");
		assertTrue(host.waitFor(() -> host.current() instanceof LogsActivity, 5000));
		return (LogsActivity) host.current();
	}

	/**
	 * Rows in both lists are plain TextViews, so their text is read directly.
	 */
	private String text(View row) {
		return ((TextView) row).getText().toString();
	}

	@Test
	public void logScreenListsSyncedAlarmsNewestFirstAndPhotos() throws Exception {
		LogsActivity logs = openLogs();
		LinearLayout alarms = logs.findViewById(R.id.alarmLogContent);
		// The seed's two alarms are listed newest first, Motion above Burglary, and the two photos
		// are sorted the same way.
		assertEquals(2, alarms.getChildCount());
		assertTrue(text(alarms.getChildAt(0)), text(alarms.getChildAt(0)).contains("Motion"));
		assertTrue(text(alarms.getChildAt(1)), text(alarms.getChildAt(1)).contains("Burglary"));
		LinearLayout photos = logs.findViewById(R.id.photosContent);
		assertEquals(2, photos.getChildCount());
		assertEquals("13.03.2024  08:27:00", text(photos.getChildAt(0)));
		assertEquals("12.03.2024  08:15:30", text(photos.getChildAt(1)));
	}

	@Test
	public void photoOpensAndStepsToTheNextOne() throws Exception {
		LogsActivity logs = openLogs();
		((LinearLayout) logs.findViewById(R.id.photosContent)).getChildAt(0).performClick();
		assertTrue(host.waitFor(() -> host.current() instanceof ImageActivity, 5000));
		// The title shows the photo's raw stamp, and the subtitle shows the same moment in the
		// display format used by the photo list.
		assertEquals("20240313082700", text(view("titleText")));
		assertEquals("13.03.2024  08:27:00", text(view("titleSubText")));
		assertTrue(((ImageView) view("fullscreen_image")).getDrawable() != null);
		// The first photo has no neighbour before it, so its previous button is hidden; the last
		// has no next button.
		assertEquals(View.GONE, view("prevButton").getVisibility());

		android.app.Activity first = host.current();
		click("nextButton");
		// Waiting for a different instance proves that next opened a new activity, not that the
		// old one is still showing.
		assertTrue(host.waitFor(() -> host.current() instanceof ImageActivity && host.current() != first, 5000));
		assertEquals("20240312081530", text(view("titleText")));
		assertEquals("12.03.2024  08:15:30", text(view("titleSubText")));
		assertEquals(View.GONE, view("nextButton").getVisibility());

		click("closeButton");
		assertTrue(host.waitFor(() -> host.current() instanceof LogsActivity, 5000));
	}
}
