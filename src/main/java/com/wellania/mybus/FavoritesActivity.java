/*
 * Shows the user's favorite stops, one section per stop with each bus's route, destination and
 * wait, and lets the user remove a stop or set an arrival alarm. onCreate counts launches, checks
 * connectivity and favorites, and then asks ContentManager to reload. refreshStops only starts
 * that reload and marks the screen as loading, while updateStops rebuilds the list from
 * ContentManager's favorite records and clears the loading state. Tapping a row whose wait is
 * given in minutes opens a wheel dialog. The dialog writes the chosen lead time into the static
 * notifyInMins and, on OK, schedules an alarm that opens AlarmReceiverActivity with a sound file
 * name.
 */
package com.wellania.mybus;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Favorites main class that show faves stops on the page. Stops can be removed/setnotification from here.
 */
@SuppressLint("NewApi")
public class FavoritesActivity extends BaseActivity implements ActionBar.OnNavigationListener {

	public static final String TAG = "FavoritesActivity";

	private ListView mainListView;
	private ArrayAdapter<String> listAdapter;
	/**
	 * Replaced on every updateStops; the row click listener reads row text through it, so it must
	 * match what the list view currently shows.
	 */
	private SeparatedListAdapter adapter;

	public static FavoritesActivity instance;
	/**
	 * Created on the first playArriveIn call and released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * The minutes chosen on the notification dialog's wheel.
	 */
	public static int notifyInMins = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("MyBus", "FavoritesActivity onCreate ...");
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.favorites_activity);

		mainListView = (ListView) findViewById(R.id.favorites_listview);

		// setup num launches count
		SharedPreferences pref = getApplicationContext().getSharedPreferences("MyBusPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// ContentManager receives the count before this launch, while the stored value is one
		// higher: on a first launch 0 is read, ContentManager gets 0, and 1 is saved.
		int numLaunches = pref.getInt("numLaunches", 0);
		ContentManager.numLaunches = numLaunches;
		numLaunches += 1;
		// Write as a preference
		editor.putInt("numLaunches", numLaunches);
		editor.commit();
		Log.d(TAG, "numLaunches: " + ContentManager.numLaunches);

		// Check if the system supports OpenGL ES 2.0.
		ContentManager.glES20support = checkGL20Support(this);

		// ContentManager is set up with this activity before getInstance, the online check and the
		// dbHelper reads below.
		ContentManager.setup(this);
		ContentManager.getInstance();

		// When offline, only the dialog is shown; its OK button finishes the activity, and no list
		// or click listener is set up.
		if (!ContentManager.isOnLine()) {
			Log.d(TAG, "App is not online ...");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					FavoritesActivity.this.finish();
				}
			});
			builder.setMessage("Unfortunately this app require internet connection. Please connect to the internet and try again.");
			// This replaces the message set on the line above, so the string resource is what the
			// dialog shows.
			builder.setMessage(getString(R.string.no_internet_connection));
			builder.setTitle(getString(R.string.not_connected));
			builder.setIcon(R.drawable.ic_action_warning);
			AlertDialog dialog = builder.create();
			dialog.show();

		} else {
			if(ContentManager.dbHelper.getAllFavorites().size() == 0) {
				Log.d(TAG, "Favorites db does not exist. Redirect to MapActivity");
				// finish() does not end this method, so refreshStops and the click listener below
				// still run.
				goToMap();
				finish();
			} else {
				ContentManager.logLocalytics("Favorites_display");
			}

			refreshStops();

			mainListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Parse the wait time in minutes out of the row's text
					String[] parts = adapter.getItem(position).toString().split(",");

					// The row text must split into exactly three comma pieces, and the second must
					// be "key=value" whose value has two space-separated words containing "min".
					// For example, " col3=5 min" yields "5 min", then "5", then inMin 5. A value
					// like "Due" does nothing. A non-numeric first word throws
					// NumberFormatException, which this listener does not catch.
					if(parts != null && parts.length == 3) {
						String part2 = parts[1];
						String mins[] = part2.split("=");
						if(mins != null && mins.length == 2) {
							if(mins[1].toLowerCase().contains("min")) {
								String[] mparts = mins[1].split(" ");
								if(mparts != null && mparts.length == 2) {
									String strMin = mparts[0].trim();
									int inMin = Integer.parseInt(strMin);

									// The parsed wait becomes the largest value the wheel offers.
									showNotificationDialog(inMin);
								}
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears tip flag 0, the same index updateStops passes to showTip, so the favorites tip
		// can show again.
		ContentManager.shownTips[0] = false;
		ContentManager.logLocalytics("Favorites");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The light theme gets the inverse icons.
		boolean isLight = THEME == R.style.Theme_Sherlock_Light;
		super.onCreateOptionsMenu(menu);
		menu.add(getString(R.string.search)).setIcon(isLight ? R.drawable.ic_search_inverse : R.drawable.ic_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(getString(R.string.map)).setIcon(isLight ? R.drawable.ic_map_inverse : R.drawable.ic_map).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh is matched by its literal title, while the other items are matched by string
		// resources.
		if (item.getTitle().equals("Refresh")) {
			refreshStops();
		} else if (item.getTitle().equals(getString(R.string.search))) {
			Intent intent = new Intent(this, SearchActivity.class);
			Bundle b = new Bundle();
			b.putInt("from", ContentManager.FROM_FAVORITES);
			intent.putExtras(b);
			// If SearchActivity is already in the task, the activities above it are cleared
			// instead of a second copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (item.getTitle().equals(getString(R.string.map))) {
			goToMap();
		}
		return true;
	}

	@SuppressLint("NewApi")
	public void refreshStops() {
		setSupportProgressBarIndeterminateVisibility(true);
		// addRefreshButton stays false while loading and is set back to true in updateStops;
		// invalidateOptionsMenu rebuilds the menu so the flag takes effect.
		addRefreshButton = false;
		invalidateOptionsMenu();
		ContentManager.getInstance().reloadFavoritesBusesRecs();
	}
	@SuppressLint("NewApi")
	public void updateStops() {
		if(listAdapter != null) {
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
		}

		// A new sectioned adapter is built on each call, with the delete icon on its section
		// headers.
		adapter = new SeparatedListAdapter(this);

		adapter.setIcn(SeparatedListAdapter.IC_DELETE);

		List<BusStopDispRec> favStops = ContentManager.getFavsStopsBusesRecs();
		for (BusStopDispRec bs : favStops) {
			Log.d("MyBus", "bs.sname:" + bs.sname + "bs.getBusRecsList().size(): " + bs.getBusRecsList().size());
			ArrayList<HashMap<String, String>> mylistData = new ArrayList<HashMap<String, String>>();
			// Tags and view ids pair up by position: col1 goes to the route view, col2 to the
			// towards view and col3 to the wait-time view.
			String[] columnTags = new String[] { "col1", "col2", "col3" };
			int[] columnIds = new int[] { R.id.col_route, R.id.col_towards, R.id.col_waittime };
			List<BusRec> busesRecs = bs.getBusRecsList();
			for (BusRec br : busesRecs) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int j = 0; j < columnIds.length; j++) { /* columnIds.length == columnTags.length */
					switch (j) {
					case 0:
						map.put(columnTags[j], br.routeId);
						break;

					case 1:
						map.put(columnTags[j], br.destination);
						break;

					case 2:
						map.put(columnTags[j], br.estimatedWait);
						break;

					default:
						break;
					}
				}
				mylistData.add(map);
			}
			SimpleAdapter arrayAdapter = new SimpleAdapter(FavoritesActivity.this, mylistData, R.layout.bus_record_row, columnTags, columnIds);
			// Each stop becomes one section, titled with its name, holding one row per bus.
			adapter.addSection(bs.sname, arrayAdapter);
		} // end for

		mainListView.setAdapter(adapter);

		// Undoes the loading state set in refreshStops.
		setSupportProgressBarIndeterminateVisibility(false);
		addRefreshButton = true;
		ContentManager.showTip(R.string.favorites_tip, 0);
		invalidateOptionsMenu();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Log.d("MyBus", "FavoritesActivity onNavigationItemSelected " + itemPosition + " itemId " + itemId);
		// Going to the map also finishes this screen, while search leaves it on the back stack.
		if (itemPosition == MENU_MAP) {
			goToMap();
			finish();
		} else if (itemPosition == MENU_SEARCH) {
			Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
			startActivity(intent);
		}
		return true;
	}

	private void goToMap() {
		Intent intent;
		if(ContentManager.useGoogleMap) {
			intent = new Intent(getApplicationContext(), GMapActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), MapActivity.class);
		}
		Bundle b =new Bundle();
		// The map always opens on the user's location; only "from" changes.
		b.putInt("state", MapActivity.ST_USER_LOCATION);
		// "from" tells the map whether any favorites are left
		if(ContentManager.dbHelper.getAllFavorites().size() == 0) {
			b.putInt("from", ContentManager.FROM_FIRST_IN);
		} else {
			b.putInt("from", ContentManager.FROM_FAVORITES);
		}
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * maxValue is the bus's wait in minutes; the wheel lets the user pick 1 to maxValue minutes of
	 * warning before arrival.
	 */
	public void showNotificationDialog(final int maxValue) {
		ContentManager.logLocalytics("Favorites_showNotificationDialog");

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.notification_dialog_title)
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	Calendar cal = Calendar.getInstance();

	        	// The alarm fires the chosen lead time before the bus. With a 10-minute wait and a
	        	// choice of 3, the alarm is set 7 minutes from now and carries "3.mp3".
	        	int minsToNotify = maxValue - notifyInMins;
				cal.add(Calendar.MINUTE, minsToNotify);

				Intent intent = new Intent(FavoritesActivity.this, AlarmReceiverActivity.class);
				intent.putExtra("arrival_sound", notifyInMins + ".mp3");

				Log.d(TAG, "Notify before arrival in: " + notifyInMins + "mins");

				// The request code is fixed and FLAG_UPDATE_CURRENT is set, so a newer alarm from
				// this dialog reuses the same PendingIntent with new extras, and AlarmManager
				// replaces the earlier alarm set with it.
				PendingIntent pendingIntent = PendingIntent.getActivity(FavoritesActivity.this, 12345, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

	        }
	    })
	    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });

		FrameLayout frameView = new FrameLayout(this);
		builder.setView(frameView);

		final AlertDialog alertDialog = builder.create();

		LayoutInflater inflater = alertDialog.getLayoutInflater();

		// The dialog layout is inflated into the FrameLayout that was already handed to the
		// builder as the dialog's view.
		inflater.inflate(R.layout.notification_dialog, frameView);

		alertDialog.show();

		// The wheel is looked up only after show(), once the dialog's content is in place.
		final WheelView mins = (WheelView) alertDialog.findViewById(R.id.mins);
		NumericWheelAdapter minAdapter1 = new NumericWheelAdapter(this, 1, maxValue, "%d min");
		mins.setViewAdapter(minAdapter1);
		// Starts near the middle of the range: with maxValue 10, item 5 is selected, which
		// displays 6 min.
		mins.setCurrentItem((maxValue+1)/2);
		// Set here because the listener fires only on change; pressing OK without touching the
		// wheel uses this default.
		notifyInMins = mins.getCurrentItem() + 1;

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				Log.d(TAG, "OnWheelChangedListener: " + mins.getCurrentItem());
				// notifyInMins follows the wheel. Item i shows i+1 minutes, so item 4 stores 5.
				notifyInMins = mins.getCurrentItem() + 1;
			}
		};
		mins.addChangingListener(wheelListener);
	}

	public void removeFromFavorites(View view) {
		Log.d(TAG, "sect selfDestruct pressed ..." + view.toString() + " "+ view.getTag());

		// The tag holds the stop name, which serves as both the dialog message and the key for
		// deleting.
		final String stopName = (String) view.getTag();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	Log.d(TAG, "Remove from favorites and refresh");
	        	ContentManager.logLocalytics("Favorites_removeFromFavorites");
	        	ContentManager.dbHelper.deleteFavoriteByName(stopName);

	        	// The count is read again after the delete, so removing the last favorite sends
	        	// the user to the map instead of refreshing an empty list.
	        	if (ContentManager.dbHelper.getFavoritesCount() > 0) {
	        		refreshStops();
				} else {
					// there is no more favorites -> switch to map
					goToMap();
				}
	        }
	    });

	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {

	        }
	    });

	    builder.setMessage(stopName);
	    builder.setTitle(getString(R.string.remove_from_favourites));
	    builder.setIcon(R.drawable.ic_action_warning);
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	/**
	 * Plays the given sound asset.
	 */
	public void playArriveIn(Context context, String sound) {
		ContentManager.logLocalytics("Favorites_playArriveIn");
		// Created lazily and kept between calls.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		try {
			// A player that is still playing is stopped and replaced by a fresh one. Any other
			// player is reset and reused.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = new MediaPlayer();
			}
			// Resetting returns the player to the idle state, where setDataSource is allowed.
			mMediaPlayer.reset();

			// openFd throws an IOException if the asset cannot be opened. That failure, like any
			// other here, is only logged by the catch below, and no sound plays.
			AssetFileDescriptor descriptor = context.getAssets().openFd(sound);
			try {
				mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			} finally {
				// The descriptor is closed once setDataSource returns or throws, before prepare.
				descriptor.close();
			}
			// Prepares synchronously, so start can follow right away.
			mMediaPlayer.prepare();
			mMediaPlayer.setVolume(1f, 1f);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "Cannot play " + sound, e);
		}
	}

	private boolean checkGL20Support(Context context) {
	    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
	    // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
	    // 2.0.
	    return configurationInfo.reqGlEsVersion >= 0x20000;
	}

	@Override
	public void onPause() {
		// Analytics are paused before the superclass pause, and resumed after the superclass
		// resume.
		ContentManager.pauseLocalytics();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ContentManager.resumeLocalytics();
	}

	@Override
	protected void onDestroy() {
		// Releases the player so its native resources do not outlive the activity.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
}
