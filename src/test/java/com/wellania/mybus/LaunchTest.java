/*
 * Checks what the launcher activity does at start-up in three device states. With no saved stops
 * it opens MapActivity and finishes. With no active network it shows a Not connected dialog whose
 * OK finishes it. When the device reports OpenGL ES 2 it opens GMapActivity instead. The last test
 * also runs GMapActivity through create, start and stop, checking its camera before and after a
 * last known location is set on the shadow LocationManager.
 */
package com.wellania.mybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.Window;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunOpensTheMapAndFinishes() throws Exception {
		// No stops are saved before this launch.
		Activity favorites = launch();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent next = shadowOf(favorites).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
		// The test expects the map to receive state 0 and from 4 on a first run.
		assertEquals(0, next.getIntExtra("state", -1));
		assertEquals(4, next.getIntExtra("from", -1));
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void offlineShowsNotConnectedAndOkCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info must make launch show the Not connected dialog, and the
		// activity must stay open until OK is pressed.
		shadowOf(cm).setActiveNetworkInfo(null);

		Activity favorites = launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not connected", shadowOf(dialog).getTitle().toString());
		assertTrue(!favorites.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void openGlEs2DeviceGetsTheGoogleMapWhichMovesToTheDevice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConfigurationInfo gl = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 reports version
		// 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(GMapActivity.class.getName(), next.getComponent().getClassName());
		// Only create runs here, so no location client is connected yet and the camera sits at the
		// starting view of zoom 15 on latitude 53.558.
		ActivityController<GMapActivity> controller = Robolectric.buildActivity(GMapActivity.class, next).create();
		GoogleMap map = ((MapFragment) controller.get().getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(15, map.getCameraPosition().zoom, 0);
		assertEquals(53.558, map.getCameraPosition().target.latitude, 0);
		assertTrue(map.isMyLocationEnabled());

		// With no known position the camera stays; once there is one, it moves there.
		controller.start();
		// start connects the client, but with no last location onConnected leaves the camera at
		// zoom 15.
		assertEquals(15, map.getCameraPosition().zoom, 0);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.12);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Stop then start reconnects, and onConnected now finds the location and animates to it at
		// zoom 17.
		controller.stop().start();
		assertEquals(17, map.getCameraPosition().zoom, 0);
		assertEquals(51.5, map.getCameraPosition().target.latitude, 0);
		assertEquals(-0.12, map.getCameraPosition().target.longitude, 0);

		// The action bar's home item, android.R.id.home, must start FavoritesActivity.
		controller.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(FavoritesActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
