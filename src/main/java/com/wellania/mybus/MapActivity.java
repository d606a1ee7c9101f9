/*
 * Shows an osmdroid map and fills it with bus stop markers fetched for a geographic box. onCreate
 * reads the launch extras (state, origin screen, optional custom point), picks the zoom threshold
 * for stops from the screen size, and adds the location, stop-marker and touch overlays. Zoom and
 * settled scroll events call getScreenCoord, which stores the visible box in the static
 * currTopLeft/currBottomRight and calls refreshStopMarkers; a drag ending in MapOverlay calls
 * refreshStopMarkers directly. That method requests the stops in the stored box through
 * getStopsInRegion, and its callback moves to the UI thread to swap the markers via
 * updateUIWithStops. Several fields are static, so state, origin, zoom threshold and box carry
 * over from one instance of the activity to the next.
 */
package com.wellania.mybus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * The activity doubles as its own location listener, map-events receiver and action bar navigation
 * listener; of these callbacks only onLocationChanged and longPressHelper change anything.
 */
@SuppressLint("NewApi")
public class MapActivity extends SherlockActivity implements LocationListener, MapEventsReceiver,
ActionBar.OnNavigationListener {

	/**
	 * Screen that opened the map, from the "from" extra; compared with ContentManager FROM_*
	 * values to choose the menu items and the target of goBack. Being static, it keeps the last
	 * value whenever a launch has no extras.
	 */
	private static int mFrom = 0;
	/**
	 * Applied in onCreate before super.onCreate; onCreateOptionsMenu uses inverse icons when it
	 * equals the light theme.
	 */
	public static int THEME = R.style.Theme_Sherlock;

	/**
	 * Most recently created activity, set in onCreate; MapOverlay reaches the map and
	 * refreshStopMarkers through it.
	 */
	private static MapActivity instance;
	private MapView mMapView;
	private MapController mMapController;
	/**
	 * Minimum map zoom at which stops are requested and shown, and also the starting zoom. It
	 * begins at 17, and onCreate sets it to 16 on normal screens; being static, that value stays
	 * for later instances.
	 */
	private static int mZoomLevel=17;
	private MyLocationOverlay mMyLocationOverlay;
	/**
	 * Copy of the last long-pressed map point, set by longPressHelper.
	 */
	GeoPoint tempClickedGeoPoint;

	/** Type of operation requested by this activity. */
	public final static int ST_USER_LOCATION = 0;
	public final static int ST_CUSTOM_LOCATION = 1;
	/**
	 * Static, so a launch with no extras keeps the previous instance's mode.
	 */
	private static int mState = ST_USER_LOCATION;

	ArrayList<MapStopMarker> mStopsList;
	
	ItemizedOverlayWithBubble<ExtendedOverlayItem> stopsMarkers; // stop markers on the map, shown with info bubbles
	
	/**
	 * Five worker threads for the per-stop thumbnail tasks of startAsyncInfoThumbnailsLoading.
	 */
	ExecutorService mThreadPoolSt = Executors.newFixedThreadPool(5);

	/**
	 * Corners of the box whose stops are requested: top-left is north-west (larger latitude,
	 * smaller longitude). Set by onCreate in custom mode or by getScreenCoord; both are null until
	 * then, and refreshStopMarkers needs them set.
	 */
	private static GeoPoint currTopLeft;
	private static GeoPoint currBottomRight;
	/**
	 * Set by getScreenCoord to whether the visible box differed from the stored one.
	 */
	private boolean isUpdateNeeded = false;

	/** Half the height and width, in degrees, of the box first loaded around a custom location. */
	private final static float DLAT = 0.005f;
	private final static float DLNG = 0.008f;

	private final static String DTAG = "MapActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("MA", "MA onCreate");
		// Without extras, mState and mFrom keep their static values and cLat/cLng stay 0.
		Bundle b = getIntent().getExtras();
		double cLat = 0;
		double cLng = 0;
		if (b != null) {
			// Bundle.getInt gives 0 for a missing key, which is ST_USER_LOCATION.
			mState = b.getInt("state");
			mFrom = b.getInt("from");
			if (mState == ST_CUSTOM_LOCATION) {
				cLat = b.getDouble("lat");
				cLng = b.getDouble("lng");

				Log.d(DTAG, "Go to custom location lat: " + cLat + " lng: " + cLng);

				// Box around the custom point: the top-left corner is north-west of it and the
				// bottom-right one south-east.
				currTopLeft = new GeoPoint(cLat + DLAT, cLng - DLNG);
				// E.g. lat 51.5, lng -0.1 gives corners near (51.505, -0.108) and (51.495,
				// -0.092); the float constants make these digits approximate once widened to
				// double.
				currBottomRight = new GeoPoint(cLat - DLAT, cLng + DLNG);
				Log.d(DTAG, "Custom location TLLat: " + currTopLeft.getLatitudeE6()
				          + " TLLong: " + currTopLeft.getLongitudeE6()
				          + "BRLat: " + currBottomRight.getLatitudeE6()
				          + " BRLong: " + currBottomRight.getLongitudeE6());
			}
		}

		// The theme is set before super.onCreate and setContentView so the window and views are
		// built with THEME.
		setTheme(THEME);
		super.onCreate(savedInstanceState);

		instance = this;

		// Pick the minimum zoom level for showing stops from the screen size.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // Small screens keep the current threshold (17 at first, or what an earlier instance
        // left); xlarge or undefined sizes only show the toast and also keep it.
        switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                	break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                	mZoomLevel = 16;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                   	mZoomLevel = 17;
                    break;
                default:
                    Toast.makeText(this, "Screen size is neither large, normal or small", Toast.LENGTH_LONG).show();
        }

        // Building of views starts here ...
		setContentView(R.layout.map_activity);

		mMapView = (MapView) findViewById(R.id.osmapview);
		mMapView.setTileSource(TileSourceFactory.MAPQUESTOSM );
		mMapView.setBuiltInZoomControls(true);
		mMapView.setMultiTouchControls(true);

		mMapController = mMapView.getController();
		// Starting at the threshold means stops can load without the user zooming in.
		mMapController.setZoom(mZoomLevel);

		// User mode follows the device position with an accuracy circle; the first fix animates
		// the map to it.
		if (mState == ST_USER_LOCATION) {
			Log.d(DTAG, "ST_USER_LOCATION");
			mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
			mMyLocationOverlay.disableCompass();
			mMyLocationOverlay.enableFollowLocation();
			mMyLocationOverlay.setDrawAccuracyEnabled(true);

			// When we get the very first location, center the map on it
			mMyLocationOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					mMapController.animateTo(mMyLocationOverlay.getMyLocation());
					Log.d(DTAG, "runOnFirstFix refreshStopMarkers ...");
				}
			});

			mMyLocationOverlay.enableMyLocation();
			mMapView.getOverlays().add(mMyLocationOverlay);
		} else if (mState == ST_CUSTOM_LOCATION) {
			GeoPoint gPt = new GeoPoint(cLat, cLng);
			mMapController.animateTo(gPt);
		}

		setupMapListener();

		// Add a layer for the stop markers
		ArrayList<ExtendedOverlayItem> stopsItems = new ArrayList<ExtendedOverlayItem>();
		// The overlay starts empty and updateUIWithStops fills it; MapBubbleWindow builds the
		// bubble for a tapped marker.
		stopsMarkers = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(this,
				stopsItems, mMapView,
				new MapBubbleWindow(mMapView));

		mMapView.getOverlays().add(stopsMarkers);

		// Spinner stays hidden until a refresh starts; invalidateOptionsMenu makes the action bar
		// rebuild its items.
		setSupportProgressBarIndeterminateVisibility(false);
		invalidateOptionsMenu();

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		// MapOverlay draws nothing; it only watches touches so a finished drag refreshes the
		// stops.
		MapOverlay movl = new MapOverlay(this);
		mMapView.getOverlays().add(movl);
	}

	@Override
	protected void onStart() {
		ContentManager.logLocalytics("OSMMap_onStart");
		
		super.onStart();

		// In custom mode the stops for the stored box load each time the activity becomes visible;
		// user mode waits for map events or location fixes.
		if (mState == ST_CUSTOM_LOCATION) {
			refreshStopMarkers();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MA", "MA onDestroy");

		mMapController = null;
		// Stops the location updates, so no fix reaches the first-fix runnable after this.
		if (mMyLocationOverlay != null) {
			mMyLocationOverlay.disableMyLocation();
		}
	    // Drops the cached tiles before the map view reference is released.
	    mMapView.getTileProvider().clearTileCache();
	    System.gc();

		mMapView = null;
		mMyLocationOverlay= null;
		mStopsList = null;
		stopsMarkers = null;
		System.gc();
	}

	/** Create a menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isLight = THEME == R.style.Theme_Sherlock_Light;

		super.onCreateOptionsMenu(menu);

		// Opened from search, the bar gets neither button; the favorites button appears only when
		// at least one favorite is stored.
		if (mFrom != ContentManager.FROM_SEARCH) {
			if (ContentManager.dbHelper.getAllFavorites().size() > 0) {
				MenuItem m = menu.add(getString(R.string.favorites));
				m.setIcon(isLight ? R.drawable.ic_favourites_inverse : R.drawable.ic_favourites);
				m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}

			MenuItem m = menu.add(getString(R.string.search));
			m.setIcon(isLight ? R.drawable.ic_search_inverse : R.drawable.ic_search);
			m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}


		return true;
	}

	/** Called on item selection. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the search and favorites items; only the fallback switch can make it
		// false.
		boolean handled = true;
		
        if (item.getTitle().equals("Refresh")) {
        	refreshStopMarkers();
        }

		// Items are matched by title, so these strings must match onCreateOptionsMenu; an item
		// titled "Refresh" both refreshes and then reaches the fallback switch.
		if (item.getTitle().equals(getString(R.string.search))) {
			Intent intent = new Intent(this, SearchActivity.class);

			Bundle b = new Bundle();
			b.putInt("from", ContentManager.FROM_MAP);
			intent.putExtras(b);
			// CLEAR_TOP finishes the activities above an existing SearchActivity in the task and
			// brings it forward instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		} else if (item.getTitle().equals(getString(R.string.favorites))) {
			Intent intent = new Intent(getApplicationContext(), FavoritesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			// The action bar's up arrow goes through goBack, the same path as the back key.
			switch (item.getItemId()) {
				case android.R.id.home:
					// App icon in action bar clicked; go back
					goBack();
					handled = true;
					break;
				default:
					handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	/** Go to previous screen. */
	private void goBack() {
		// From search it reopens search marked as coming from the map, from first-in it only
		// finishes, and from any other origin it opens favorites; each path finishes this
		// activity.
		Intent i;

		if (mFrom == ContentManager.FROM_SEARCH) {
			Bundle b = new Bundle();
			b.putInt("from", ContentManager.FROM_MAP);

			i = new Intent(this, SearchActivity.class);
			i.putExtras(b);
		} else if (mFrom == ContentManager.FROM_FIRST_IN) {
			finish();

			return;
		} else {
			i = new Intent(getApplicationContext(), FavoritesActivity.class);
		}
   	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
		finish();
	}

	/**
	 * A request is started only at or above the zoom threshold; below it the method returns and
	 * leaves existing markers as they are.
	 */
	private void refreshStopMarkers() {
		// Check first the zoom level. If it is low, then just don't bother with any stops ...
		if (mMapView.getZoomLevel() < mZoomLevel)
			return;

		setSupportProgressBarIndeterminateVisibility(true);
		invalidateOptionsMenu();

		// A fresh list per call: the HTTP handler fills it and the callback draws it, so
		// overlapping requests never share a list.
		final ArrayList<MapStopMarker> stops = new ArrayList<MapStopMarker>();
		 UpdateStopFinished _callBack =   new UpdateStopFinished() {
			
			public void update() {

				// update() may come from the HTTP handler's thread, so the spinner, menu and
				// overlay are changed on the UI thread.
				runOnUiThread(new Runnable() {
				     public void run() {

							setSupportProgressBarIndeterminateVisibility(false);
							invalidateOptionsMenu();

							// and here draw the stops ...
							updateUIWithStops(stops);
				     };
				});
				
			}
		};
				
	   getStopsInRegion(currTopLeft, currBottomRight, stops, _callBack );
	}

	/** Handles dropdown list selection. */
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Only logs; returning true reports the selection as handled.
		Log.d(DTAG, "MapActivity onNavigationItemSelected " + itemPosition + " itemId " + itemId);

				return true;
	}

	public boolean longPressHelper(IGeoPoint p) {
		
		// The cast needs the pressed point to be a GeoPoint; returning true consumes the long
		// press.
		tempClickedGeoPoint = new GeoPoint((GeoPoint)p);
		
		return true;
	}	
	
	public boolean singleTapUpHelper(IGeoPoint p) {
		// Returning false leaves single taps to other handlers, such as the marker bubbles.
		return false;
	}

	/**
	 * Replaces the markers on the overlay with one marker per stop. A null list only redraws the
	 * map.
	 */
	void updateUIWithStops( ArrayList<MapStopMarker> stops ) {
		
			if (stops != null) {
				// Old markers are cleared first, so the overlay holds exactly the latest list; an
				// empty list clears the map.
				stopsMarkers.removeAllItems();
				// Now add a marker for each stop
				Iterator<MapStopMarker> iter = stops.iterator();
			
				while(iter.hasNext()) {
					MapStopMarker st = iter.next();
					// Title is the stop name, description the towards text; the related object
					// lets MapBubbleWindow read the whole stop when its bubble opens.
					ExtendedOverlayItem stopMarker = new ExtendedOverlayItem(st.mName, st.mTowards, st.mLocation, this);
	
					Drawable marker = this.getResources().getDrawable(R.drawable.marker_pink);
					stopMarker.setMarker(marker);
					// The pin's bottom tip sits on the stop's coordinates.
					stopMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
					stopMarker.setRelatedObject(st);
					stopsMarkers.addItem(stopMarker);
				}
			}

		mMapView.invalidate();
	}
	
	void getStopsAsync() {
		// Clears the markers, then StopTask builds a fixed two-stop list off the UI thread and
		// onPostExecute draws it.
		stopsMarkers.removeAllItems();
		
		
		new StopTask().execute();
	}	

	void startAsyncInfoThumbnailsLoading(ArrayList<MapStopMarker> stops) {
		// Task i changes overlay item i, so the stops must be in the overlay's order and index i
		// must still exist when the task runs.
		for (int i = 0; i < stops.size(); ++i) {
			final int index = i;
			final MapStopMarker m = stops.get(i);
			Runnable task = new Runnable() {
				public void run() {
					Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					if (b != null) {
						ExtendedOverlayItem item = stopsMarkers.getItem(index);
						
						// Each marker gets a 48x48 copy of the launcher icon.
						b = Bitmap.createScaledBitmap(b, 48, 48, true);
						BitmapDrawable bd = new BitmapDrawable(getResources(), b);
						item.setMarker(bd);
					}
				}
			};
			mThreadPoolSt.submit(task);
		}
	}

	private void setupMapListener() {
		mMapView.setMapListener(new MapListener() {

				public boolean onZoom(ZoomEvent event) {
					Log.d(DTAG, "OnZoom");
					// Locks the listener object, so onZoom and onScroll never run their bodies at
					// the same time.
					synchronized (this) {
						// getScreenCoord may already start a refresh when the box changed; this
						// branch then clears the markers below the threshold or refreshes again
						// for the stored box.
						getScreenCoord(mMapView);
						
						int zoomLevel = event.getZoomLevel();
						if (zoomLevel < mZoomLevel) {
							stopsMarkers.removeAllItems();
						} else {
							Log.d(DTAG, "onZoom refreshStopMarkers");
							refreshStopMarkers();
						}
							
						return false;
					}
				 }

				public boolean onScroll(ScrollEvent event) {
					synchronized (this) {
						Log.d(DTAG, "onScroll ... isFinished: " + mMapView.getScroller().isFinished());
						// Only at a usable zoom and after a fling has stopped, so positions passed
						// during the fling trigger no request.
						if (mMapView.getZoomLevel() >= mZoomLevel &&
								mMapView.getScroller().isFinished()) {
							getScreenCoord(mMapView);
						}
						
						return false;
					}
				 }
			});
	 }

	/**
	 * Keeps currTopLeft/currBottomRight in step with the visible area. The first box and any
	 * changed box are stored and trigger a refresh; an unchanged box does nothing.
	 */
	private void getScreenCoord(MapView vw) {
		// Corners come from pixel (0,0) and (width,height); geoPointFromScreenCoords accepts x
		// equal to the width, so both lie on the view's outer edge.
		GeoPoint topLeft = geoPointFromScreenCoords(0, 0, vw);
		int width = vw.getWidth();
		int height = vw.getHeight();
		GeoPoint bottomRight = geoPointFromScreenCoords(width, height, vw);

		if (currTopLeft == null || currBottomRight == null) {
			isUpdateNeeded = true;
			// E6 values divided by 1e6 give degrees, e.g. latitudeE6 51501234 becomes 51.501234.
			currTopLeft = new GeoPoint(topLeft.getLatitudeE6()/1e6, topLeft.getLongitudeE6()/1e6);
			currBottomRight = new GeoPoint(bottomRight.getLatitudeE6()/1e6, bottomRight.getLongitudeE6()/1e6);
			
			Log.d(DTAG, "Update needed 111 TLLat:" + currTopLeft.getLatitudeE6() + " TLLong:" + currTopLeft.getLongitudeE6() + "BRLat: " + currBottomRight.getLatitudeE6() + " BRLong:" + currBottomRight.getLongitudeE6());
			Log.d(DTAG, "Update ....");
			refreshStopMarkers();
			
		} else if ((topLeft.getLatitudeE6() == currTopLeft.getLatitudeE6()) && 
				(topLeft.getLongitudeE6() == currTopLeft.getLongitudeE6()) &&
				(bottomRight.getLatitudeE6() == currBottomRight.getLatitudeE6()) &&
				(bottomRight.getLongitudeE6() == currBottomRight.getLongitudeE6())) {
			 // Corners are compared as E6 integers, so any shift of one microdegree or more counts
			 // as a change.
			 isUpdateNeeded = false;
		} else {
			isUpdateNeeded = true;
			currTopLeft = topLeft;
			currBottomRight = bottomRight;
			
			Log.d(DTAG, "Update needed 000 TLLat: " + currTopLeft.getLatitudeE6() + " TLLong: " + currTopLeft.getLongitudeE6() + " BRLat: " + currBottomRight.getLatitudeE6() + " BRLong:" + currBottomRight.getLongitudeE6());
			refreshStopMarkers();
		}
	}

	private GeoPoint geoPointFromScreenCoords(int x, int y, MapView vw) {
	    // Points outside 0..width and 0..height return null; the only callers pass the view's
	    // corners, which are in range.
	    if (x < 0 || y < 0 || x > vw.getWidth() || y > vw.getHeight()) 
	    return null;
	    MapView.Projection projection = vw.getProjection();
	    return (GeoPoint)projection.fromPixels(x, y);
	}	

	public void getStopsInRegion(GeoPoint topLeft, GeoPoint bottomRight, final ArrayList<MapStopMarker> _stops, final UpdateStopFinished callBack) {
		
		// A new client per call: requests from quick refreshes run independently, and since each
		// callback replaces all markers, whichever finishes last is what stays drawn.
		AsyncHttpClient client = new AsyncHttpClient();

		// South-west is (bottom-right latitude, top-left longitude) and north-east is (top-left
		// latitude, bottom-right longitude). E.g. corners (51.505, -0.108) and (51.495, -0.092)
		// request swLat 51.495, swLng -0.108, neLat 51.505, neLng -0.092.
		final String BRLat = Double.toString(bottomRight.getLatitudeE6() / 1e6);
		final String TLLong = Double.toString(topLeft.getLongitudeE6() / 1e6);

		final String TLLat = Double.toString(topLeft.getLatitudeE6() / 1e6);
		final String BRLong = Double.toString(bottomRight.getLongitudeE6() / 1e6);

			String url = "http://countdown.tfl.gov.uk/markers/swLat/" + BRLat + "/swLng/" + TLLong + "/neLat/" + TLLat + "/neLng/" + BRLong + "/";
			
		Log.d(DTAG, url);
		client.get(url, new AsyncHttpResponseHandler() {

			// Any marker missing a field makes getString throw JSONException. Parsing then stops,
			// and update() shows the stops parsed so far.
			public void onSuccess(String response) {
				// called when response HTTP status is "200 OK"
				try {
					JSONObject jObject = new JSONObject(response);
					// The reply must be an object holding a "markers" array; otherwise the
					// JSONException path clears the spinner with no stops.
					JSONArray jArray = jObject.getJSONArray("markers");

				for (int i=0; i < jArray.length(); i++)
					{
						JSONObject oneObject = jArray.getJSONObject(i);
						String stopId = oneObject.getString("id");
						String name = oneObject.getString("name");
						String towards = oneObject.getString("towards");
						String lat = oneObject.getString("lat");
						String lng = oneObject.getString("lng");

						// Read only for the log, yet a marker without "routes" still throws and
						// ends parsing.
						String routes = oneObject.getString("routes");

					// Coordinates come as strings; a non-numeric one throws NumberFormatException,
					// which the JSONException handler does not catch, so update() is not called
					// for that reply.
					double aLatitude = Double.parseDouble(lat);
					double aLongitude = Double.parseDouble(lng);


						GeoPoint location = new GeoPoint(aLatitude, aLongitude);

						MapStopMarker marker = new MapStopMarker();
						marker.mStopId = stopId;
						marker.mName = name;
						marker.mTowards = towards;
						marker.mLocation = location;

						_stops.add(marker);
	
						Log.d(DTAG, " ====================================== ");
						Log.d(DTAG, "stopId " + stopId);
						Log.d(DTAG, "name " + name);
						Log.d(DTAG, "towards " + towards);
						Log.d(DTAG, "lat " + lat);
						Log.d(DTAG, "lng " + lng);
						Log.d(DTAG, "routes " + routes);
						Log.d(DTAG, " ====================================== ");

					}
					callBack.update();
				}
				catch (JSONException e) {
				    e.printStackTrace();
				    callBack.update();
				}
			}

			// Called on a network error or a status other than success; hides the spinner.
			public void onFailure(Throwable error, String content) {
				callBack.update();
			}
		});
	}



	/**
	 * Any non-null fix refreshes the stored box, not an area around the new position; the zoom
	 * check in refreshStopMarkers still applies.
	 */
	public void onLocationChanged(Location location) {
		Log.d(DTAG, "onLocationChanged");
		if (location != null) {
			Log.d("MyBus", "onLocationChanged");

			refreshStopMarkers();
		}
	}

	public void onProviderDisabled(String provider) {
		Log.d(DTAG, "onProviderDisabled");
	}

	public void onProviderEnabled(String provider) {
		Log.d(DTAG, "onProviderEnabled");
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(DTAG, "onStatusChanged");
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private class StopTask extends AsyncTask<Object, Void, ArrayList<MapStopMarker>> {

		protected ArrayList<MapStopMarker> doInBackground(Object... dummy) {
			ArrayList<MapStopMarker> lstops = new ArrayList<MapStopMarker>();
			double aLatitude = 51.4306280846128800;
			double aLongitude = -0.4792785644531250;
			GeoPoint location = new GeoPoint(aLatitude, aLongitude);
			MapStopMarker sm = new MapStopMarker();
			sm.mStopId = "71245";
			sm.mName = "Ferndale Road";
			sm.mTowards = "tw: West Middlesex Hospital";
			sm.mLocation = location;
			lstops.add(sm);	
			
			double aLatitude1 = 51.43238;
			double aLongitude1 = -0.486702;
			GeoPoint location1 = new GeoPoint(aLatitude1, aLongitude1);
			MapStopMarker sm1 = new MapStopMarker();
			sm1.mStopId = "71245";
			sm1.mName = "Ferndale Road";
			sm1.mTowards = "tw: Staines";
			sm1.mLocation = location1;
			lstops.add(sm1);	

			return lstops;
		}

		/**
		 * Runs on the UI thread and replaces all markers with the task's list.
		 */
		protected void onPostExecute(ArrayList<MapStopMarker> stops) {
			updateUIWithStops(stops);
		}	
	}	
	
	/**
	 * Overlay that only watches touches: a finger lifted after moving refreshes the stops, and
	 * returning false lets the map still pan and zoom.
	 */
	public class MapOverlay extends Overlay
	{
		private boolean wasMove = false;
		private boolean upAfterMove = false;

		public MapOverlay(Context ctx) {
			super(ctx);
		}

		@Override
		protected void draw(Canvas c, MapView osmv, boolean shadow) {
		}

        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		    // DOWN resets, MOVE marks a drag, and an UP without a preceding MOVE (a tap) does
		    // nothing; getAction keeps the pointer index bits, so multi-touch pointer actions
		    // match none of these.
		    if (e.getAction() == MotionEvent.ACTION_DOWN) {
		    	wasMove = false;
		    	upAfterMove = false;
		    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
		    	wasMove = true;
		    	upAfterMove = false;
		    } else if (e.getAction() == MotionEvent.ACTION_UP && wasMove) {
		    	upAfterMove = true;
		    	Log.d(DTAG, "Refresh stops pins ...");
				// The refresh uses the box getScreenCoord stored during the scroll, not the
				// position at the moment of lifting.
				if (instance.mMapView.getZoomLevel() >= mZoomLevel)
					instance.refreshStopMarkers();
		    }

		    return false;
        }
	}	
}
