/*
 * Keeps one shared instance, handed out whatever context getInstance is given; isOnline fetches
 * the ConnectivityManager from the caller's context and checks its active network.
 */
package com.obrirex.bluetoseccontroller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection that is up.
 */
public class AppStatus {

	private static AppStatus instance = new AppStatus();

	public static AppStatus getInstance(Context ctx) {
		return instance;
	}

	public boolean isOnline(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
