/*
 * Stand-in for Google Play services and its map renderer, which are not served in the versions the
 * app calls and are not rebuilt here: just enough for GMapActivity to run.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
