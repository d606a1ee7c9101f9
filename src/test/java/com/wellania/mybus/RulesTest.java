/*
 * Checks rules that need no screen of their own: how SeparatedListAdapter orders headers and rows,
 * which launch counts show a tip, how the favorites table treats repeated and same-named stops,
 * and how server answers that fail or are partly broken are handled. The last test adds handlers
 * to the HttpServer returned by StandInServer.start, fires three requests at once and waits on a
 * flag that each callback sets.
 */
package com.wellania.mybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

public class RulesTest extends AppTestBase {

	@Test
	public void separatedListPlacesHeadersBeforeEachSectionsRows() {
		Context context = RuntimeEnvironment.getApplication();
		SeparatedListAdapter adapter = new SeparatedListAdapter(context);
		adapter.addSection("A", new ArrayAdapter<String>(context, R.layout.search_record_row, Arrays.asList("a1", "a2")));
		adapter.addSection("B", new ArrayAdapter<String>(context, R.layout.search_record_row, Arrays.asList("b1", "b2", "b3")));

		// Each section adds one header plus its rows: (1 + 2) + (1 + 3) = 7.
		assertEquals(7, adapter.getCount());
		assertEquals(Arrays.asList("A", "a1", "a2", "B", "b1", "b2", "b3"),
				Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2), adapter.getItem(3),
						adapter.getItem(4), adapter.getItem(5), adapter.getItem(6)));
		// A position one past the end gives null rather than an exception.
		assertNull(adapter.getItem(7));
		// Headers have view type 0 and each section's rows get their own type counted from 1, so
		// A's rows are type 1 and B's are type 2.
		assertEquals(Arrays.asList(0, 1, 0, 2), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(2),
				adapter.getItemViewType(3), adapter.getItemViewType(6)));
		// Header positions can't be clicked; row positions can.
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
	}

	@Test
	public void tipsShowOnTheFirstTwoLaunchesAndEveryTenthBelowAHundred() {
		List<Boolean> shown = new ArrayList<Boolean>();
		// 0 and 1 are the first two launches and 10 is a multiple of ten below a hundred; 95 is
		// not a multiple of ten and 100 is not below a hundred.
		for (int launches : new int[] { 0, 1, 2, 10, 95, 100 }) {
			// numLaunches is static, so each value is set directly before isTipTime is asked.
			ContentManager.numLaunches = launches;
			shown.add(ContentManager.isTipTime());
		}
		assertEquals(Arrays.asList(true, true, false, true, false, false), shown);
	}

	@Test
	public void favoritesKeepOneRowPerStopAndDeleteByName() {
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		save("1", "Same Name");
		// Saving the same id and name twice keeps a single row.
		save("1", "Same Name");
		assertEquals(1, db.getFavoritesCount());
		save("2", "Same Name");
		save("3", "Other");
		assertTrue(db.isStopInFavorite("2"));

		// Deleting by name removes every row with that name, here stops 1 and 2, leaving only stop
		// 3.
		db.deleteFavoriteByName("Same Name");
		assertFalse(db.isStopInFavorite("1"));
		assertFalse(db.isStopInFavorite("2"));
		assertEquals(1, db.getFavoritesCount());
		assertEquals("3", db.getAllFavorites().get(0).getSid());
	}

	@Test
	public void brokenOrFailedAnswersKeepEarlierRowsAndStillCallBack() throws Exception {
		String full = "{\"routeId\":\"11\",\"routeName\":\"11\",\"destination\":\"Fulham\",\"estimatedWait\":\"3 min\","
				+ "\"scheduledTime\":\"10:03\",\"isRealTime\":true,\"isCancelled\":false}";
		// Of the three arrivals the middle one lacks its destination; only the first must reach
		// recs, so rows before the broken entry stay and none after it are added.
		String body = "{\"arrivals\":[" + full + "," + full.replace("\"destination\":\"Fulham\",", "") + "," + full + "]}";
		// start returns the running server, so handlers can be added for paths that only this test
		// uses.
		HttpServer server = StandInServer.start();
		server.createContext("/stopBoard/broken/", exchange -> StandInServer.reply(exchange, body));
		// Answers 500 with no body; a length of -1 tells HttpServer that no body follows.
		HttpHandler failing = exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		};
		server.createContext("/stopBoard/failing/", failing);
		// The second GeoPoint has latitude 1.5, which the test expects as swLat in the markers
		// path, so that request meets the failing handler.
		server.createContext("/markers/swLat/1.5/", failing);
		final List<BusRec> recs = new ArrayList<BusRec>();
		// An array lets the lambdas set flags that waitFor reads.
		final boolean[] called = new boolean[3];

		ContentManager.getInstance().getStopRecords("broken", recs, () -> called[0] = true);
		ContentManager.getInstance().getStopRecords("failing", new ArrayList<BusRec>(), () -> called[1] = true);
		// buildActivity without setup only constructs MapActivity, which is enough to call
		// getStopsInRegion.
		Robolectric.buildActivity(MapActivity.class).get().getStopsInRegion(new GeoPoint(3.5, 0.5), new GeoPoint(1.5, 2.5),
				new ArrayList<MapStopMarker>(), () -> called[2] = true);
		// Each request must call back despite its failure, or waitFor times out after thirty
		// seconds.
		waitFor(() -> called[0] && called[1] && called[2]);
		assertEquals(1, recs.size());
		assertEquals("Fulham", recs.get(0).getDestination());
	}
}
