/*
 * Stand-in for Google Play services and its map renderer, which are not served in the versions the
 * app calls and are not rebuilt here: just enough for GMapActivity to run.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Draws nothing: it keeps the camera where it was last moved, at once even when animated.
 */
public class GoogleMap {
	private CameraPosition cameraPosition;
	private boolean myLocationEnabled;

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
