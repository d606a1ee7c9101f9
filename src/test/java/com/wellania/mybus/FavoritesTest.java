/*
 * Drives FavoritesActivity from launch against the local server through AppTestBase. It checks
 * that saved stops load into a sectioned list that Refresh rebuilds, that a row click opens a
 * minutes wheel whose OK schedules an alarm naming a sound, that header delete buttons remove
 * stops, and that the launch tip shows once per start. Each test saves its stops before the
 * activity starts, so the first load already sees them. loaded is handed the previous adapter
 * whenever a new one is awaited, so it can't return the old list.
 */
package com.wellania.mybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FavoritesTest extends AppTestBase {

	/**
	 * Reads the text of the TextView with this id inside a header or row view built by the
	 * adapter.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Saves two stops, then starts the launcher. */
	private static ActivityController<FavoritesActivity> launchWithTwoStops() {
		save("47383", "Parliament Square");
		save("47391", "Victoria Station");
		// setup runs create, start and resume, so the first load sees both stops; the controller
		// is returned so a test can drive later lifecycle steps.
		return Robolectric.buildActivity(FavoritesActivity.class, launcherIntent()).setup();
	}

	@Test
	public void savedStopsShowTheirArrivalsAndRefreshReloads() throws Exception {
		FavoritesActivity favorites = launchWithTwoStops().get();
		ListView list = (ListView) favorites.findViewById(R.id.favorites_listview);

		SeparatedListAdapter adapter = loaded(list, null);
		// Sections are keyed by stop name, and the test expects them in the order the stops were
		// saved.
		assertEquals(Arrays.asList("Parliament Square", "Victoria Station"), Arrays.asList(adapter.sections.keySet().toArray()));
		assertEquals("Parliament Square", text(adapter.getView(0, null, list), R.id.list_header_title));
		// Position 0 is the first section's header, so position 1 is that stop's first arrival;
		// its values are only checked against the listed routes and destinations.
		View row = adapter.getView(1, null, list);
		assertTrue(Arrays.asList("11", "24", "148").contains(text(row, R.id.col_route)));
		assertTrue(Arrays.asList("Liverpool Street", "Hampstead Heath", "Camberwell Green").contains(text(row, R.id.col_towards)));
		// The wait column must read either due or a whole number of minutes.
		assertTrue(text(row, R.id.col_waittime).matches("due|\\d+ min"));

		select(favorites, "Refresh");
		// Passing the old adapter makes loaded wait until Refresh has replaced it.
		assertTrue(loaded(list, adapter) != adapter);
	}

	@Test
	public void rowWithMinutesSetsAnAlarmThatPlaysTheChosenSound() throws Exception {
		// With one saved stop there is one section, so list position p shows recs index p - 1.
		save("47385", "Parliament Street");
		FavoritesActivity favorites = (FavoritesActivity) launch();
		ListView list = (ListView) favorites.findViewById(R.id.favorites_listview);
		loaded(list, null);

		List<BusRec> recs = ContentManager.getFavsStopsBusesRecs().get(0).getBusRecsList();
		// Forcing the first arrival to due and redrawing through updateStops lets the test check
		// that a due row, at position 1, opens no dialog.
		recs.get(0).estimatedWait = "due";
		favorites.updateStops();
		shadowOf(list).performItemClick(1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The regex matches 2 to 9 or any two-digit count, so due rows and 1 min rows are skipped.
		int position = 2;
		while (!((HashMap<?, ?>) list.getAdapter().getItem(position)).get("col3").toString().matches("([2-9]|\\d\\d) min"))
			position++;
		// The header at position 0 shifts rows by one; e.g. a row at position 3 showing 7 min
		// reads recs index 2 and gives wait 7.
		int wait = Integer.parseInt(recs.get(position - 1).estimatedWait.split(" ")[0]);
		shadowOf(list).performItemClick(position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheel = dialog.findViewById(R.id.mins);
		// Item 99 lies beyond any wait the regex allows, and the wheel must then show the row's
		// own wait, while item 0 must show 1 min, so the wheel runs from 1 to wait minutes.
		wheel.setCurrentItem(99);
		assertEquals(wait + " min", wheel.getText().toString());
		wheel.setCurrentItem(0);
		assertEquals("1 min", wheel.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		AlarmManager am = (AlarmManager) favorites.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// With 1 min chosen the alarm falls wait - 1 minutes from now; e.g. a 7 min row gives 6 ×
		// 60000 = 360000 ms, and 5 s of slack covers the time the test itself takes.
		long expected = System.currentTimeMillis() + (wait - 1) * 60000L;
		assertTrue(Math.abs(alarms.get(0).triggerAtTime - expected) < 5000);
		Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
		// The chosen minute count names the sound file: 1 min gives 1.mp3.
		assertEquals("1.mp3", fired.getStringExtra("arrival_sound"));

		// Every data source is reported as 1000 ms long, so playback can complete once the clock
		// moves on.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// AlarmReceiverActivity plays the sound through the favorites activity, whose player is
		// read by reflection.
		Robolectric.buildActivity(AlarmReceiverActivity.class, fired).setup();
		MediaPlayer player = ReflectionHelpers.getField(favorites, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		// Once that alarm went off and its sound ended, OK on an unmoved wheel alerts at the
		// minutes the wheel shows, and the sound plays again.
		am.cancel(alarms.get(0).operation);
		alarms.get(0).operation.cancel();
		// Two seconds outlast the 1000 ms sound, so the player must have completed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
		shadowOf(list).performItemClick(position);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The wheel text is read before OK, because the sound name must follow what the wheel
		// shows at that moment.
		String shown = ((WheelView) dialog.findViewById(R.id.mins)).getText().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		fired = shadowOf(shadowOf(am).getScheduledAlarms().get(0).operation).getSavedIntent();
		// E.g. a wheel showing 5 min must give 5.mp3.
		assertEquals(shown.replace(" min", ".mp3"), fired.getStringExtra("arrival_sound"));
		Robolectric.buildActivity(AlarmReceiverActivity.class, fired).setup();
		// The same player object must start again after completing.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void deleteButtonRemovesTheStopAndTheLastOpensTheMap() throws Exception {
		FavoritesActivity favorites = launchWithTwoStops().get();
		ListView list = (ListView) favorites.findViewById(R.id.favorites_listview);
		SeparatedListAdapter adapter = loaded(list, null);

		// The header's delete button asks for confirmation, showing the stop name as the message.
		adapter.getView(0, null, list).findViewById(R.id.list_header_del_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Parliament Square", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Passing the old adapter waits for the list rebuilt without the deleted stop.
		adapter = loaded(list, adapter);
		assertEquals(Arrays.asList("Victoria Station"), Arrays.asList(adapter.sections.keySet().toArray()));
		// One stop is still saved, so no other screen is started.
		assertNull(shadowOf(favorites).getNextStartedActivity());

		adapter.getView(0, null, list).findViewById(R.id.list_header_del_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the last stop is deleted no list is awaited; the test only idles, then expects an
		// empty table and a started map.
		idle();
		assertEquals(0, ContentManager.dbHelper.getFavoritesCount());
		Intent next = shadowOf(favorites).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
		// The first-run launch test expects the same from value of 4.
		assertEquals(4, next.getIntExtra("from", -1));
	}

	@Test
	public void firstLaunchShowsTheTipOncePerStart() throws Exception {
		// The controller is kept so the activity can later be taken through pause, stop, restart
		// and resume.
		ActivityController<FavoritesActivity> controller = launchWithTwoStops();
		FavoritesActivity favorites = controller.get();
		ListView list = (ListView) favorites.findViewById(R.id.favorites_listview);
		SeparatedListAdapter adapter = loaded(list, null);
		// The first load shows the favorites tip as the only toast.
		assertEquals(favorites.getString(R.string.favorites_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		select(favorites, "Refresh");
		adapter = loaded(list, adapter);
		// A Refresh within the same start adds no toast.
		assertEquals(1, ShadowToast.shownToastCount());

		// After a restart the next Refresh shows the tip again, making two toasts in all.
		controller.pause().stop().restart().resume();
		select(favorites, "Refresh");
		loaded(list, adapter);
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
