/*
 * Shows live bus arrivals for the stop held in ContentManager.currDetailStopId, one list section
 * per stop record, with actions to refresh and to add the stop to favorites. onCreate registers
 * the activity as ContentManager.mStopDetailsActivity and starts a reload. updateStops rebuilds
 * the list from ContentManager.getFavsStopsBusesRecs() into a SeparatedListAdapter. refreshStops
 * hides the Refresh action and shows the progress spinner. updateStops shows Refresh again and
 * stops the spinner, so the two must alternate for the menu to stay in step. Back and Up both
 * return to the map, centred on the stop when one is known.
 */
package com.wellania.mybus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StopDetailsActivity extends SherlockActivity implements
        ActionBar.OnNavigationListener {

    private ListView mainListView;

    private static int THEME = R.style.Theme_Sherlock;

    private ArrayAdapter<String> listAdapter;

    /**
     * Starts false, so the first menu has no Refresh item until updateStops sets it and rebuilds
     * the menu.
     */
    private boolean addRefreshButton;
    private SeparatedListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MyBus", "FavoritesActivity onCreate ...");
        setTheme(THEME);
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.stopdetails_activity);
        mainListView = (ListView) findViewById(R.id.favorites_listview);

        ContentManager cm = ContentManager.getInstance();
        ContentManager.mStopDetailsActivity = this;
        cm.reloadStopDetailRecs(ContentManager.currDetailStopId);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addRefreshButton = false;

    }


    @Override
    protected void onStart() {
        super.onStart();
        // slot 3 is the stop details tip
        ContentManager.shownTips[3] = false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        boolean isLight = THEME == R.style.Theme_Sherlock_Light;
        if (addRefreshButton)
            menu
                    .add("Refresh")
                    .setIcon(
                            isLight ? R.drawable.ic_refresh_inverse
                                    : R.drawable.ic_refresh)
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_IF_ROOM
                                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Add appears only while the current stop is not yet a favorite, and the check repeats on
        // every menu rebuild.
        if (!ContentManager.dbHelper.isStopInFavorite(ContentManager.currDetailStopId)) {
            menu.add("Add")
                    .setIcon(R.drawable.ic_action_important)
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_IF_ROOM
                                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Items are matched by their title text because they are added without ids, so these
        // strings must match the ones in onCreateOptionsMenu.
        if (item.getTitle().equals("Refresh")) {
            refreshStops();
            result = true;
        } else {
            if (item.getTitle().equals("Add")) {
                ContentManager.logLocalytics("StopDetailsActivity_addToFavorites");
                Favorite fav = new Favorite();
                fav.sid = ContentManager.currDetailStopId;
                fav.sname = ContentManager.currDetailStopName;
                ContentManager.dbHelper.addFavorite(fav);
                Intent intent = new Intent(getApplicationContext(), FavoritesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
            // After Add, control still reaches this switch. An item added without an id is not the
            // home id, so it goes to the default branch.
            switch (item.getItemId()) {
                case android.R.id.home:
                    goBack();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }

        }
        return result;
    }


    private void goBack() {
        // Back to Map
        Intent intent;
        // The map activity class follows the same useGoogleMap setting used by the search screen.
        if (ContentManager.useGoogleMap)
            intent = new Intent(this, GMapActivity.class);
        else
            intent = new Intent(this, MapActivity.class);
        // CLEAR_TOP reuses an existing map instance in the task and drops the screens above it.
        // finish() also closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        // With no current stop, the map falls back to the user's location. Otherwise the stop's
        // microdegree coordinates are converted, for example 51507400 becomes 51.5074.
        if (ContentManager.currDetailStop != null) {
            b.putDouble("lat", ContentManager.currDetailStop.mLocation.getLatitudeE6() / 1E6);
            b.putDouble("lng", ContentManager.currDetailStop.mLocation.getLongitudeE6() / 1E6);
            b.putInt("state", MapActivity.ST_CUSTOM_LOCATION);
        } else {
            b.putInt("state", MapActivity.ST_USER_LOCATION);
        }
        b.putInt("from", ContentManager.FROM_STOP_DETAILS);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }


    /**
     * The lint annotation covers invalidateOptionsMenu, which needs API level 11.
     */
    @SuppressLint("NewApi")
    public void refreshStops() {
        setSupportProgressBarIndeterminateVisibility(true);
        // Hiding Refresh while a reload runs prevents a second request from the menu until
        // updateStops brings it back.
        addRefreshButton = false;
        invalidateOptionsMenu();

        ContentManager.getInstance().reloadStopDetailRecs(ContentManager.currDetailStopId);

    }


    @SuppressLint("NewApi")
    public void updateStops() {
        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
        }

        // A new section adapter is built on every update rather than changing the old one. IC_NONE
        // hides the header delete button.
        adapter = new SeparatedListAdapter(this);

        adapter.setIcn(SeparatedListAdapter.IC_NONE);
        List<BusStopDispRec> favStops = ContentManager.getFavsStopsBusesRecs();
        // Each stop record becomes one section titled by its name, so a stop with two buses adds
        // three rows: a header and two bus rows.
        for (BusStopDispRec bs : favStops) {
            Log.d("MyBus", "bs.sname:" + bs.sname + "bs.getBusRecsList().size(): " + bs.getBusRecsList().size());
            ArrayList<HashMap<String, String>> mylistData = new ArrayList<HashMap<String, String>>();
            String[] columnTags = new String[]{"col1", "col2", "col3"};
            int[] columnIds = new int[]{R.id.col_route, R.id.col_towards,
                    R.id.col_waittime};

            List<BusRec> busesRecs = bs.getBusRecsList();
            for (BusRec br : busesRecs) {
                HashMap<String, String> map = new HashMap<String, String>();

                // Fills col1, col2 and col3 with route, destination and estimated wait. These
                // match columnIds in order for the SimpleAdapter binding.
                for (int j = 0; j < 3; j++) {

                    switch (j) {
                        case 0: {
                            map.put(columnTags[j], br.routeId);
                            break;
                        }
                        case 1: {
                            map.put(columnTags[j], br.destination);
                            break;
                        }
                        case 2: {
                            map.put(columnTags[j], br.estimatedWait);
                            break;
                        }
                    }
                }
                mylistData.add(map);
            }
            SimpleAdapter arrayAdapter = new SimpleAdapter(this,
                    mylistData, R.layout.bus_record_row, columnTags,
                    columnIds);

            adapter.addSection(bs.sname, arrayAdapter);
        }

        mainListView.setAdapter(adapter);


        setSupportProgressBarIndeterminateVisibility(false);

        // Index 3 is the same tip slot that onStart resets.
        ContentManager.showTip(R.string.stop_details_tip, 3);
        // The data is in place, so the spinner stops and Refresh returns to the menu.
        addRefreshButton = true;
        invalidateOptionsMenu();

    }


    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Log.d("MyBus", "StopDetailsActivity onNavigationItemSelected " + itemPosition + " itemId " + itemId);
        return true;

    }


    @Override
    public void onBackPressed() {
        goBack();
    }

}
