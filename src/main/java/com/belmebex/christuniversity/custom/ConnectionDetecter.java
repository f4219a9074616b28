/*
 * Asks the system ConnectivityManager for the active network and reports whether it is connected.
 * No network, or one that is not yet connected, counts as offline.
 */
package com.belmebex.christuniversity.custom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetecter {

	private Context context;

	public ConnectionDetecter(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network at all.
		return info != null && info.isConnected();
	}
}
