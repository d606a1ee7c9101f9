/*
 * Holds the app's shared state in static fields and fetches bus arrival predictions for stops.
 * setup must run first with the FavoritesActivity, since it stores that activity, the context used
 * by isOnLine, the DbHelper and the analytics session. Both reload methods clear
 * favsStopsBusesRecs and add one BusStopDispRec per stop holding an empty list, which
 * getStopRecords fills asynchronously before calling back so the owning activity redraws. The tip
 * and analytics helpers use the same static activity and session.
 */
package com.wellania.mybus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentManager {
	public static final String TAG = "ContentManager";

	public static final int FROM_FAVORITES = 0;
	public static final int FROM_SEARCH = 1;
	public static final int FROM_STOP_DETAILS = 2;
	public static final int FROM_MAP = 3;
	public static final int FROM_FIRST_IN = 4;

	public static DbHelper dbHelper;
	public static Context context;
	public static FavoritesActivity mActivity;
	public static StopDetailsActivity mStopDetailsActivity;
	/**
	 * Details of the stop currently shown in detail; reloadStopDetailRecs reads
	 * currDetailStopName, so it must be set before that call.
	 */
	public static String currDetailStopId = "";
	public static String currDetailStopName = "";
	public static MapStopMarker currDetailStop = null;
	public static double currDetailStopLat = 0;
	public static double currDetailStopLng = 0;
	public static boolean useGoogleMap = true;
	public static boolean glES20support = true;
	public static int numLaunches = 0;

	private static List<BusRec> busesRecs = new ArrayList<BusRec>();
	private static List<BusStopDispRec> favsStopsBusesRecs = new ArrayList<BusStopDispRec>();
	private static List<SearchResultRec> searchResults = new ArrayList<SearchResultRec>();

	private static ContentManager instance = null;

	public static LocalyticsSession localyticsSession;

	/**
	 * One flag per tip number, so showTip accepts tipNum 0 to 4; a flag once set stays set for as
	 * long as these static fields live.
	 */
	public static boolean shownTips[] = new boolean[5];

	public static List<SearchResultRec> getSearchResults() {
		return searchResults;
	}

	public static void setSearchResults(List<SearchResultRec> searchResults) {
		ContentManager.searchResults = searchResults;
	}

	public static List<BusStopDispRec> getFavsStopsBusesRecs() {
		return favsStopsBusesRecs;
	}

	public static void setFavsStopsBusesRecs(List<BusStopDispRec> favsStopsBusesRecs) {
		ContentManager.favsStopsBusesRecs = favsStopsBusesRecs;
	}

	public static List<BusRec> getBusesRecs() {
		return busesRecs;
	}

	public static void setBusesRecs(List<BusRec> busesRecs) {
		ContentManager.busesRecs = busesRecs;
	}

	protected ContentManager() {
	};

	public static void setup(Context c) {
		ContentManager.getInstance();
		// The cast means c must be a FavoritesActivity, otherwise a ClassCastException is thrown
		// before context, dbHelper or the session are set.
		mActivity = (FavoritesActivity) c;
		context = c;
		dbHelper = new DbHelper(c);

		// The map choice simply copies glES20support as it stands at this call.
		useGoogleMap = glES20support;

		// create the session
		localyticsSession = new LocalyticsSession(mActivity.getApplicationContext());
		// open the session
		localyticsSession.open();
		// objects should probably be open() as early as possible and close()'d as late as possible.

		// upload any data
		localyticsSession.upload();
	}

	public static ContentManager getInstance() {
		if (instance == null) {
			instance = new ContentManager();
		}
		return instance;
	}

	public void reloadStopDetailRecs(String sid) {
		// Clearing first leaves the detail stop as the only entry in favsStopsBusesRecs.
		favsStopsBusesRecs.clear();
		BusStopDispRec bsdr = new BusStopDispRec();
		bsdr.setSname(currDetailStopName);

		List<BusRec> _busesRecs = new ArrayList<BusRec>();
		UpdateStopFinished _callBack = new UpdateStopFinished() {
			@Override
			public void update() {
				mStopDetailsActivity.updateStops();
			}
		};
		// The request is asynchronous, so _busesRecs is still empty when attached below; the
		// callback later asks mStopDetailsActivity, which must be set by then, to redraw from the
		// filled list.
		getStopRecords(sid, _busesRecs, _callBack);
		bsdr.setBusRecsList(_busesRecs);
		favsStopsBusesRecs.add(bsdr);
	}

	public void reloadFavoritesBusesRecs() {
		Log.d("MyBus", "reloadFavoritesBusesRecs");
		// Favorites come back in database row order, which fixes the order of the display entries.
		List<Favorite> fvs = dbHelper.getAllFavorites();

		favsStopsBusesRecs.clear();
		for (Favorite fav : fvs) {

			System.out.println("sid : " + fav.sid + " sname " + fav.sname);
			BusStopDispRec bsdr = new BusStopDispRec();
			bsdr.setSname(fav.sname);

			List<BusRec> _busesRecs = new ArrayList<BusRec>();
			UpdateStopFinished _callBack = new UpdateStopFinished() {
				@Override
				public void update() {
					mActivity.updateStops();
				}
			};
			// One request per favorite, each calling mActivity.updateStops when it completes; with
			// three favorites the activity redraws three times, in whatever order the responses
			// arrive.
			getStopRecords(fav.sid, _busesRecs, _callBack);
			bsdr.setBusRecsList(_busesRecs);
			favsStopsBusesRecs.add(bsdr);

		}
		Log.d("MyBus", "reload favorites buses stops done");
	}

	/**
	 * Appends one BusRec per element of "arrivals". If a key is missing or the JSON is malformed,
	 * the records added before the failure stay and the callback is still called, as it is on an
	 * HTTP error.
	 */
	public void getStopRecords(String sid, final List<BusRec> _busesRecs, final UpdateStopFinished callBack) {

		AsyncHttpClient client = new AsyncHttpClient();
		// The stop id is appended as-is to the URL path; sid 12345 requests stopBoard/12345/.
		client.get("http://countdown.tfl.gov.uk/stopBoard/" + sid + "/", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject respObject = new JSONObject(response);
					JSONArray jArray = respObject.getJSONArray("arrivals");

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject oneObject = jArray.getJSONObject(i);
						// Pulling items from the array
						String routeId = oneObject.getString("routeId");
						String destination = oneObject.getString("destination");
						String estimatedWait = oneObject.getString("estimatedWait");
						boolean isCancelled = oneObject.getBoolean("isCancelled");
						boolean isRealTime = oneObject.getBoolean("isRealTime");
						String routeName = oneObject.getString("routeName");
						String scheduledTime = oneObject.getString("scheduledTime");

						BusRec br = new BusRec();
						br.routeId = routeId;
						br.destination = destination;
						br.estimatedWait = estimatedWait;
						br.isCancelled = isCancelled;
						br.isRealTime = isRealTime;
						br.routeName = routeName;
						br.scheduledTime = scheduledTime;
						_busesRecs.add(br);

						System.out.println(" ====================================== ");
						System.out.println(" routeId: " + routeId);
						System.out.println(" destination: " + destination);
						System.out.println(" estimatedWait: " + estimatedWait);
						System.out.println(" isCancelled: " + isCancelled);
						System.out.println(" isRealTime: " + isRealTime);
						System.out.println(" routeName: " + routeName);
						System.out.println(" scheduledTime: " + scheduledTime);
						System.out.println(" ====================================== ");
					}

					// Called once after the whole array is read; an empty arrivals array adds
					// nothing but still triggers a redraw.
					callBack.update();

				} catch (JSONException e) {
					e.printStackTrace();
					callBack.update();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.update();
			}
		});
	}

	public static boolean isOnLine() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null and the device counts as
		// offline; context must already have been set by setup.
		if (ni == null) {
			return false;
		} else
			return ni.isConnected();
	}

	/*
	 * decide if it is the time to give a tip to the user, based on numLaunches
	 */
	public static boolean isTipTime() {
		// Launches 0 and 1 are tip times, then 10, 20 and so on up to 90; 15 and 100 are not.
		return numLaunches < 2 || (numLaunches % 10 == 0 && numLaunches < 100);
	}

	/*
	 * show a predefined tip in when a condition(string & numLaunches) is met, only show up to 1 times per tipNum
	 */
	public static void showTip(int strId, int tipNum) {
		// Both the launch count and the per-tip flag must allow it, so each tip shows at most once
		// even if several launches qualify.
		if (isTipTime() && !shownTips[tipNum]) {
			String str = mActivity.getString(strId);
			Log.d(TAG, "showTip tipNum:" + tipNum + " strId:" + str);
			Toast.makeText(mActivity.getApplicationContext(), str, Toast.LENGTH_LONG).show();
			shownTips[tipNum] = true;
		}
	}
	
	
	public static void pauseLocalytics(){
		// Close then upload, mirroring the open then upload in setup; resumeLocalytics reopens
		// this same session object.
		localyticsSession.close();
		// objects should probably be open() as early as possible and close()'d as late as possible.

		// upload any data
		localyticsSession.upload();
	}
	
	public static void resumeLocalytics(){
		localyticsSession.open();
	}
	
	public static void logLocalytics(String event){
		localyticsSession.tagEvent(event);
	}
	
}
