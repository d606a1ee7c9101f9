/*
 * Stand-in for Google Play services and its map renderer, which are not served in the versions the
 * app calls and are not rebuilt here: just enough for GMapActivity to run.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * connect() reports the connection at once; the last location is the newest that the device's
 * location providers know.
 */
public class LocationClient {
	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		callbacks.onConnected(null);
	}

	public void disconnect() {
	}

	public Location getLastLocation() {
		Location last = null;
		for (String provider : locationManager.getAllProviders()) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime()))
				last = l;
		}
		return last;
	}
}
