/*
 * Static helpers that log under one tag, errors with their stack trace and other messages at debug
 * level, and show a one-button alert.
 */
package com.belmebex.christuniversity.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class Utils {

	private static final String TAG = "ChristUniversity";

	public static void handleException(Exception e) {
		// Passing the exception as the third argument makes the log include its stack trace.
		Log.e(TAG, e.toString(), e);
	}

	public static void handleLogMessages(String message) {
		Log.d(TAG, message);
	}

	/**
	 * An alert with an Ok button; iconId 0 shows no icon.
	 */
	public static void showAlertDialog(Context context, String title, String message, int iconId) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setIcon(iconId).setPositiveButton("Ok", null).show();
	}
}
