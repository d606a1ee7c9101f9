package com.wellania.mybus;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows a map and, once the Play services location client connects, moves the camera to the
 * device's last known location. It passes itself as both the connection and failure listener.
 */
public class GMapActivity extends SherlockActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	static final String TAG = "GMapActivity";

	/*
	 * Called by Location Services when the request to connect the client
	 * finishes successfully. At this point, you can request the current
	 * location or start periodic updates
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		// Display the connection status
		Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();

		Location mCurrentLocation = mLocationClient.getLastLocation();

		// Zoom 17 is closer than the starting zoom of 15, so the camera animates in from the start
		// view to the device's position. With no known position the camera stays where it is.
		if (mCurrentLocation != null) {
			CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 17);
			mMap.animateCamera(cam);
		}

	}

	/*
	 * Called by Location Services if the connection to the location client
	 * drops because of an error.
	 */
	@Override
	public void onDisconnected() {
	}

	// HAMBURG
	static final LatLng HAMBURG = new LatLng(53.558, 9.927);

	private GoogleMap mMap;
	private LocationClient mLocationClient;
	public static GMapActivity instance;
	public static int THEME = R.style.Theme_Sherlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the inflated layout
		// won't use it.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		// Holds whichever instance was created most recently.
		instance = this;
		setContentView(R.layout.about_activity);
		mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		// Only created here. It is connected in onStart, and only when Play services reports
		// success.
		mLocationClient = new LocationClient(this, this, this);

		// Move the camera instantly to hamburg with a zoom of 15.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(HAMBURG, 15));

		mMap.setMyLocationEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isGooglePlayServicesAvailable()) {
			Log.d(TAG, "mLocationClient.connect");
			mLocationClient.connect();
		}
	}

	@Override
	protected void onStop() {
		// Pairs with connect in onStart and runs before super.onStop.
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, FavoritesActivity.class);
			// If FavoritesActivity is already in the back stack, the activities above it are
			// finished instead of a second copy being started.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Returns true only for SUCCESS. Any other code is logged and returns false, and no resolution
	 * dialog is shown.
	 */
	private boolean isGooglePlayServicesAvailable() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// In debug mode, log the status
			Log.d("Location Updates", "Google Play services is available.");
			// Continue
			return true;
			// Google Play services was not available for some reason
		} else {
			Log.d(TAG, "Connection failed ....");
			return false;
		}
	}
}
