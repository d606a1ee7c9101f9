/*
 * Walks the screens that users reach from a first launch: the map, the search screen, the map
 * around a searched place and the stop details screen. The helpers chain them: searchFromMap
 * starts the map from launch and then search from its Search action, submit types a query into the
 * action bar's SearchView and waits for new results or a started activity, and mapWithStops opens
 * the map on a single match and waits for its stop markers. tapFirstStop taps a marker at its
 * drawn pixel position so that its bubble opens. The tests check the extras each screen sends
 * forward or back.
 */
package com.wellania.mybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchMapTest extends AppTestBase {

	/** The first run's map, then its Search action. */
	private static SearchActivity searchFromMap() throws Exception {
		// On a first run launch starts the map, so startNext returns MapActivity.
		MapActivity map = startNext(launch());
		select(map, "Search");
		return startNext(map);
	}

	/** Submits the query and waits for a result list or a started map. */
	private static ListAdapter submit(SearchActivity search, String query) throws Exception {
		ListView results = (ListView) search.findViewById(R.id.searchresults_listview);
		// The current adapter is kept so the wait can tell a new result list from the old one.
		ListAdapter before = results.getAdapter();
		// The Search item's action view is a ViewGroup whose first child is the SearchView.
		SearchView view = (SearchView) ((ViewGroup) menuItem(search, "Search").getActionView()).getChildAt(0);
		// Passing true submits the query as well as setting it.
		view.setQuery(query, true);
		// A single match starts the map instead of changing the list, so either outcome ends the
		// wait.
		waitFor(() -> results.getAdapter() != before || shadowOf(search).peekNextStartedActivity() != null);
		return results.getAdapter();
	}

	/** The map on the single match of the query, with its stops loaded. */
	private static MapActivity mapWithStops(String query) throws Exception {
		SearchActivity search = searchFromMap();
		submit(search, query);
		MapActivity map = startNext(search);
		// Stops arrive after the map has started, so the test waits until at least one marker
		// exists.
		waitFor(() -> map.stopsMarkers.size() > 0);
		return map;
	}

	@Test
	public void searchListsMatchesOrOpensTheMapOnTheOnlyOne() throws Exception {
		SearchActivity search = searchFromMap();

		// A query with no match gives an empty list and starts nothing.
		assertEquals(0, submit(search, "Nowhere Special").getCount());
		assertNull(shadowOf(search).getNextStartedActivity());

		// A single match opens the map directly, centred on latitude 51.4993.
		submit(search, "westminster abbey");
		Intent single = shadowOf(search).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(51.4993, single.getDoubleExtra("lat", 0), 1e-6);

		// Two matches are listed; clicking position 1 must send state 1, from 1 and that place's
		// coordinates, and finish search.
		ListAdapter results = submit(search, "Victoria");
		assertEquals(2, results.getCount());
		assertEquals("Victoria Park, London E9 7BT, UK", results.getItem(1));
		shadowOf((ListView) search.findViewById(R.id.searchresults_listview)).performItemClick(1);
		Intent picked = shadowOf(search).getNextStartedActivity();
		assertEquals(1, picked.getIntExtra("state", -1));
		assertEquals(1, picked.getIntExtra("from", -1));
		assertEquals(51.5362, picked.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(-0.0386, picked.getDoubleExtra("lng", 0), 1e-6);
		assertTrue(search.isFinishing());
	}

	@Test
	public void backFromSearchReturnsToTheMap() throws Exception {
		SearchActivity search = searchFromMap();
		// Back from search must start the map again with state 0.
		search.onBackPressed();
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(0, back.getIntExtra("state", -1));
	}

	@Test
	public void mapOnASearchedPlaceShowsItsStopsAndBackFollowsFrom() throws Exception {
		MapActivity map = mapWithStops("westminster abbey");
		// The map around the place shows four stops and no Search action.
		assertEquals(4, map.stopsMarkers.size());
		assertNull(menuItem(map, "Search"));
		MapView mapView = (MapView) map.findViewById(R.id.osmapview);
		ExtendedOverlayItem first = map.stopsMarkers.getItem(0);
		// A down, move and up at (100, 100) must make the stops reload, seen as a different first
		// item object while the count stays at four.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
		waitFor(() -> map.stopsMarkers.getItem(0) != first);
		assertEquals(4, map.stopsMarkers.size());

		// From a searched place Back returns to search.
		map.onBackPressed();
		Intent back = shadowOf(map).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), back.getComponent().getClassName());

		LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// The registered location listeners are copied so the test can check that the first-run
		// map, once destroyed, leaves the list as it found it.
		List<LocationListener> listening = new ArrayList<LocationListener>(shadowOf(locations).getLocationUpdateListeners());
		ActivityController<MapActivity> firstRun = Robolectric.buildActivity(MapActivity.class,
				shadowOf(launch()).getNextStartedActivity()).setup();
		// On a first-run map Back only finishes, starting nothing.
		firstRun.get().onBackPressed();
		assertTrue(firstRun.get().isFinishing());
		assertNull(shadowOf(firstRun.get()).getNextStartedActivity());
		firstRun.destroy();
		assertEquals(listening, shadowOf(locations).getLocationUpdateListeners());
	}

	/** Taps the overlay's first marker and returns the stop that it stands for. */
	private static MapStopMarker tapFirstStop(MapActivity map) {
		MapView mapView = (MapView) map.findViewById(R.id.osmapview);
		ExtendedOverlayItem item = map.stopsMarkers.getItem(0);
		// The map is drawn once into an off-screen bitmap before its projection is read.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		// The scroll is taken away and half the view size added to reach view coordinates, and y
		// is moved 10 pixels up; e.g. a point at (0, 0) on a 480 × 800 view with no scroll is
		// tapped at (240, 390).
		float x = p.x - mapView.getScrollX() + mapView.getWidth() / 2f;
		float y = p.y - mapView.getScrollY() + mapView.getHeight() / 2f - 10;
		long now = SystemClock.uptimeMillis();
		map.stopsMarkers.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0), mapView);
		// The tapped item's related object is the MapStopMarker that the bubble describes.
		return (MapStopMarker) item.getRelatedObject();
	}

	@Test
	public void tappedStopShowsItsBubbleWhoseInfoOpensTheStopDetails() throws Exception {
		MapActivity map = mapWithStops("westminster abbey");
		MapStopMarker stop = tapFirstStop(map);

		// The bubble shows the stop's name as its title and its towards text as its description.
		assertEquals(stop.mName, ((TextView) map.findViewById(R.id.bubble_title)).getText().toString());
		assertEquals(stop.mTowards, ((TextView) map.findViewById(R.id.bubble_description)).getText().toString());
		map.findViewById(R.id.bubble_moreinfo).performClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(StopDetailsActivity.class.getName(), details.getComponent().getClassName());
		// More info starts StopDetailsActivity and leaves the stop id in
		// ContentManager.currDetailStopId.
		assertEquals(stop.mStopId, ContentManager.currDetailStopId);
	}

	@Test
	public void stopDetailsShowArrivalsAndAddSavesTheStop() throws Exception {
		MapActivity map = mapWithStops("westminster abbey");
		MapStopMarker stop = tapFirstStop(map);
		map.findViewById(R.id.bubble_moreinfo).performClick();
		StopDetailsActivity details = startNext(map);

		// The details list has the favorites_listview id, and loaded waits until the answer for
		// its one stop is in.
		SeparatedListAdapter adapter = loaded((ListView) details.findViewById(R.id.favorites_listview), null);
		assertEquals(stop.mName, adapter.sections.keySet().iterator().next());
		// More than one item means the header plus at least one arrival.
		assertTrue(adapter.getCount() > 1);
		assertNotNull(menuItem(details, "Refresh"));

		// Add saves the stop and starts FavoritesActivity; once the menu is rebuilt, Add is gone
		// for a saved stop.
		select(details, "Add");
		assertTrue(ContentManager.dbHelper.isStopInFavorite(stop.mStopId));
		Intent favorites = shadowOf(details).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
		details.invalidateOptionsMenu();
		assertNull(menuItem(details, "Add"));

		// Back from details must return to the map with from 2, state 1 and the stop's latitude;
		// getLatitudeE6 counts millionths of a degree, so dividing by 1E6 gives degrees.
		details.onBackPressed();
		Intent back = shadowOf(details).getNextStartedActivity();
		assertEquals(2, back.getIntExtra("from", -1));
		assertEquals(1, back.getIntExtra("state", -1));
		assertEquals(stop.mLocation.getLatitudeE6() / 1E6, back.getDoubleExtra("lat", 0), 1e-6);
	}
}
