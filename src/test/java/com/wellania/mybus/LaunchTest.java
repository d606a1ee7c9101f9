package com.wellania.mybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunOpensTheMapAndFinishes() throws Exception {
		Activity favorites = launch();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent next = shadowOf(favorites).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("state", -1));
		assertEquals(4, next.getIntExtra("from", -1));
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void offlineShowsNotConnectedAndOkCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		Activity favorites = launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not connected", shadowOf(dialog).getTitle().toString());
		assertTrue(!favorites.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(favorites.isFinishing());
	}
}
