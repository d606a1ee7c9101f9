/*
 * Stand-in for Google Play services and its map renderer, which are not served in the versions the
 * app calls and are not rebuilt here: just enough for GMapActivity to run.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * The stand-in is always there.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
