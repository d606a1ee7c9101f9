/*
 * Stand-in for Google Play services and its map renderer, which are not served in the versions the
 * app calls and are not rebuilt here: just enough for GMapActivity to run.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
