/*
 * The log screen of the current central (currCode): its alarm log as the sync stores it, newest
 * first, and below it the central's photos (UserPhotos + code, files in files/.photos/<code>/).
 * A tap on a photo opens it in ImageActivity. When GoToAlarm is set (the main screen's alarm
 * banner), the flag is cleared and the screen opens at the newest alarm.
 */
package com.obrirex.bluetoseccontroller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds both lists once in onCreate from stored preferences; it neither syncs nor listens, so new
 * data appears only when the screen is opened again.
 */
public class LogsActivity extends Activity {

	private ScrollView logsScroll;
	private LinearLayout alarmLogContent, photosContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logs);

		// Assigned on every open, so the shared GlobalVars.prefs is set even when this screen is
		// the first to need it.
		GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		logsScroll = (ScrollView) findViewById(R.id.logsScroll);
		alarmLogContent = (LinearLayout) findViewById(R.id.alarmLogContent);
		photosContent = (LinearLayout) findViewById(R.id.photosContent);

		// Without a current central the first alarm slot is shown.
		String currCode = GlobalVars.prefs.getString("currCode", GlobalVars.PHONE_ALARM1);
		showAlarmLog(currCode);
		showPhotos(currCode);

		// The flag is cleared at once so a later open, or a recreated screen, does not jump to the
		// alarm again.
		if (GlobalVars.prefs.getBoolean("GoToAlarm", false)) {
			GlobalVars.prefs.edit().putBoolean("GoToAlarm", false).commit();
			// Child 0 is the newest row, or the no-entries row when the log is empty, so it is
			// never null here.
			final View newestAlarm = alarmLogContent.getChildAt(0);
			// Posted so the scroll runs after layout, when the row's position is known.
			logsScroll.post(new Runnable() {
				public void run() {
					logsScroll.scrollTo(0, alarmLogContent.getTop() + newestAlarm.getTop());
				}
			});
		}
	}

	/* one row per alarm log entry, newest first */
	private void showAlarmLog(String code) {
		int alarmLogCount = GlobalVars.prefs.getInt("alarmLogCount" + code, 0);
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss", Locale.getDefault());
		List<Integer> entries = new ArrayList<>();
		for (int i = 0; i < alarmLogCount; i++)
			entries.add(i);
		// Indexes are sorted by their stored time, b before a, giving newest first; an entry
		// without a time reads 0 and goes last.
		Collections.sort(entries, (a, b) -> Long.compare(GlobalVars.prefs.getLong("alarmLogTime" + code + b, 0),
				GlobalVars.prefs.getLong("alarmLogTime" + code + a, 0)));
		for (int i : entries) {
			String text = format.format(new Date(GlobalVars.prefs.getLong("alarmLogTime" + code + i, 0)))
					+ "\n" + GlobalVars.prefs.getString("alarmLogCaption" + code + i, "")
					+ " - " + GlobalVars.prefs.getString("alarmLogFunctionCaption" + code + i, "")
					+ " - " + GlobalVars.prefs.getString("alarmLogFloorCaption" + code + i, "");
			alarmLogContent.addView(row(text));
		}
		if (alarmLogCount == 0)
			alarmLogContent.addView(row(getString(R.string.no_entries)));
	}

	/*
	 * one row per photo, newest first; ImageActivity gets the photo's index in its own list, which
	 * is sorted by the date stamp, oldest first
	 */
	private void showPhotos(final String code) {
		final String path = getFilesDir() + ImageActivity.PHOTOS_PATH + "/" + code + "/";
		final List<String> photos = new ArrayList<>();
		// Splits the comma-separated list ControllerService writes; names whose file is gone are
		// left out.
		for (String name : GlobalVars.prefs.getString("UserPhotos" + code, "").split(",")) {
			if (!name.equals("") && new File(path + name).exists())
				photos.add(name);
		}
		// Sorted by the text after the last underscore, ignoring case, so names with a date stamp
		// there sort oldest first; the loop below walks backwards to show newest first.
		Collections.sort(photos, (a, b) -> a.substring(a.lastIndexOf("_") + 1).compareToIgnoreCase(b.substring(b.lastIndexOf("_") + 1)));
		for (int i = photos.size() - 1; i >= 0; i--) {
			final String name = photos.get(i);
			final int imageNo = i;
			String stamp = name.substring(name.lastIndexOf("_") + 1).replace(".jpg", "");
			// The stamp is read as year in characters 0 to 3, month 4 to 5, day 6 to 7, then
			// hours, minutes and seconds, and shown as day.month.year time; a stamp under 14
			// characters shows no date.
			final String date = stamp.length() < 14 ? "" : stamp.substring(6, 8) + "." + stamp.substring(4, 6) + "." + stamp.substring(0, 4)
					+ "  " + stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12, 14);
			TextView photoRow = row(date);
			photoRow.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
					intent.putExtra("imageFile", path + name);
					// The title drops the file's prefix and extension.
					intent.putExtra("imageName", name.replace("alarmzentrale_", "").replace(".jpg", ""));
					intent.putExtra("imageDate", date);
					intent.putExtra("imageNo", imageNo);
					intent.putExtra("imageCode", code);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in_fast, R.anim.push_left_out_fast);
				}
			});
			photosContent.addView(photoRow);
		}
		if (photos.isEmpty())
			photosContent.addView(row(getString(R.string.no_entries)));
	}

	private TextView row(String text) {
		TextView row = new TextView(this);
		row.setText(text);
		row.setPadding(24, 16, 24, 16);
		return row;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
	}
}
