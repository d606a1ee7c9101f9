/*
 * Stand-in for the Localytics analytics client, which no registry serves: the session only logs
 * what the app reports.
 */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

public class LocalyticsSession {
	private static final String TAG = "LocalyticsSession";

	public LocalyticsSession(Context context) {
	}

	public void open() {
		Log.d(TAG, "open");
	}

	public void close() {
		Log.d(TAG, "close");
	}

	public void upload() {
		Log.d(TAG, "upload");
	}

	public void tagEvent(String event) {
		Log.d(TAG, "tagEvent " + event);
	}
}
