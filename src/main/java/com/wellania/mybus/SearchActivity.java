/*
 * Lets the user search for a place by typing a query, sends it to the Google geocoding web service
 * and opens the map at the chosen result. Submitting the query in the action-bar search view calls
 * getGeocoding, which fills two lists in the same order: display strings here and location records
 * in ContentManager. A single match jumps straight to the map. Otherwise the strings are shown in
 * a list, and a tap looks up the record at the same position. The static instance is set in
 * onCreate and used by the listeners and callbacks as their context.
 */
package com.wellania.mybus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class SearchActivity extends SherlockActivity {

	private static final String TAG = "SearchActivity";

	/**
	 * Set in onCreate. The query listener calls getGeocoding through it, and the response handler
	 * uses it as the adapter context.
	 */
	public static SearchActivity instance;

	public static int THEME = R.style.Theme_Sherlock;

	/**
	 * Display strings kept in the same order as ContentManager's search results, so a list
	 * position is also the index of the matching record.
	 */
	private ArrayList<String> searchResultItems = new ArrayList<String>();

	private SearchView searchView;

	private ListView searchResultsListView;

	private TextView hintTextView;
	
	private ArrayAdapter<String> listAdapter;
	
	/**
	 * Read from the "from" intent extra. It only decides where goBack navigates.
	 */
	private int mFrom;

	/**
	 * Besides the search view, this also looks up the list and hint views and wires the item
	 * click, so those fields stay null until the menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isLight = THEME == R.style.Theme_Sherlock_Light;
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("Search for stops ...");
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing triggers nothing; a search only runs on submit.
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.d("MyBus", "SearchActivity onQueryTextSubmit: " + query);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the request so the results list is not covered.
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				instance.getGeocoding(query);
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);
		menu.add("Search")
				.setIcon(
						isLight ? R.drawable.ic_search_inverse
								: R.drawable.abs__ic_search)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Expanded, focused and with the keyboard toggled on, the field is ready for typing as
		// soon as the screen opens.
		searchView.setIconifiedByDefault(false);
		searchView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		
		searchResultsListView = (ListView)findViewById(R.id.searchresults_listview);
		hintTextView = (TextView) findViewById(R.id.hint_textview);
		
		// Setup click listener
		searchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This walks to the record at the tapped position, which matches because both
				// lists are filled in the same loop. finish() then removes the search screen from
				// the back stack.
				List<SearchResultRec> sResults = ContentManager.getSearchResults();
				int idx = 0;
				for (SearchResultRec sr : sResults) {
					if (idx == position) {
						goToMap(sr.getLocation());
						finish();
						break;
					}
					idx ++;
				}
				
			}
		});
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.search_activity);
	    TextView hintView = (TextView) findViewById(R.id.hint_textview);
	    hintView.setText(R.string.search_activity_intro);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    // A missing "from" key yields 0 from getInt.
	    mFrom = getIntent().getExtras().getInt("from");
	    Log.d(TAG, "mFrom: " + mFrom);
	    ContentManager.logLocalytics("Search_OnCreate");
	}

	
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		 // The action-bar Up arrow takes the same route as the back key.
		 case android.R.id.home:
			 goBack();
			 result = true;
			 break;
		 default:
			 result = super.onOptionsItemSelected(item);	 
	    }
		return result;
	 }

	
	/**
	 * For any mFrom value other than the favorites or map constants, nothing is started and the
	 * screen stays open.
	 */
	private void goBack() {
		ContentManager.logLocalytics("Search_goBack");
		if (mFrom == ContentManager.FROM_FAVORITES) {
			Intent intentHome = new Intent(SearchActivity.this, FavoritesActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
		} else if (mFrom == ContentManager.FROM_MAP) {
			// Back to Map View
			Intent intent;
			if (ContentManager.useGoogleMap)
				intent = new Intent(getApplicationContext(),
						GMapActivity.class);
			else
				intent = new Intent(getApplicationContext(), MapActivity.class);
			Bundle b = new Bundle();
			b.putInt("state", MapActivity.ST_USER_LOCATION);
			b.putInt("from", ContentManager.FROM_FAVORITES);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	

	/**
	 * The query is escaped and pinned to London, e.g. "Baker Street" becomes
	 * "Baker%20Street,London,UK".
	 */
	public void getGeocoding(String strSearch) {
		// The request is asynchronous, so the lists change only when onSuccess runs later.
		AsyncHttpClient client = new AsyncHttpClient();
		String strSearch4url = Uri.encode(strSearch);
		String strSearchParams =  strSearch4url + ",London,UK";
		Log.d("MyBus", "SearchActivity getGeocoding: " + strSearch + "strSearchParams: " + strSearchParams);
		String url = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address="
				+ strSearchParams;
		Log.d("MyBus", url);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jObject = new JSONObject(response);
					JSONArray jArray = jObject.getJSONArray("results");
					
					// Both lists are cleared before parsing so old results never mix with new
					// ones. A JSONException part-way leaves them partly filled.
					searchResultItems.clear();
					List<SearchResultRec> sResults = ContentManager.getSearchResults();
					sResults.clear();
					Log.d("MyBus", " ====================================== ");
					for (int i=0; i < jArray.length(); i++) {
					    JSONObject oneObject = jArray.getJSONObject(i);

					    String formattedAddress = oneObject.getString("formatted_address");
					    Log.d("MyBus", " formattedAddress: " + formattedAddress);
					    searchResultItems.add(formattedAddress);
					    JSONObject geometry = oneObject.getJSONObject("geometry");
					    JSONObject location = geometry.getJSONObject("location");
					    Log.d("MyBus", " location: " + location.toString());
					    double lng = location.getDouble("lng");
					    double lat = location.getDouble("lat");
					    Log.d("MyBus", "lng: " + lng + " lat: " + lat);
					    SearchResultRec sr = new SearchResultRec();
					    sr.setFullAddress(formattedAddress);
					    sr.setLocation(new GeoPoint(lat, lng));
					    sResults.add(sr);
					}
					Log.d("MyBus", " ====================================== ");
					ContentManager.setSearchResults(sResults);
					hintTextView.setVisibility(View.GONE);

					// Exactly one match opens the map directly. Zero or several matches fill the
					// list, and zero gives an empty list once the hint is hidden.
					if (jArray.length() != 1) {
						listAdapter = new ArrayAdapter<String>(instance, R.layout.search_record_row, searchResultItems);
						searchResultsListView.setAdapter(listAdapter);
					} else {
						goToMap(sResults.get(0).getLocation());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	private void goToMap(GeoPoint location) {
		ContentManager.logLocalytics("Search_goToMap");
		Intent intent;
		if (ContentManager.useGoogleMap)
			intent = new Intent(instance, GMapActivity.class);
		else
			intent = new Intent(instance, MapActivity.class);
		Bundle b = new Bundle();
		// GeoPoint keeps microdegrees, so 51.5074 is stored as 51507400 and divided back to
		// 51.5074 for the extras.
		b.putDouble("lat", location.getLatitudeE6() / 1E6);
		b.putDouble("lng", location.getLongitudeE6() / 1E6);
		b.putInt("state", MapActivity.ST_CUSTOM_LOCATION);
		b.putInt("from", ContentManager.FROM_SEARCH);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * The back key goes through goBack instead of simply closing the screen.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}
	
}
