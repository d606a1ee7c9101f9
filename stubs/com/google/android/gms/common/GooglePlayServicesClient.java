/*
 * Stand-in for Google Play services and its map renderer, which are not served in the versions the
 * app calls and are not rebuilt here: just enough for GMapActivity to run.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
