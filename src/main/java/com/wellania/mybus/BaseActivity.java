/*
 * Base action-bar activity that applies the shared THEME before creation, enables an indeterminate
 * progress spinner left hidden, and can add a Refresh action whose icon follows the theme; menu
 * and navigation selections are all consumed by returning true.
 */
package com.wellania.mybus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class BaseActivity extends SherlockActivity implements ActionBar.OnNavigationListener {
	/**
	 * Static, so one setting applies to every activity built on this class whenever its options
	 * menu is created.
	 */
	protected static boolean addRefreshButton = false;

	private String[] mMenuItems;

	public static final int MENU_FAVORITES = 0;
	public static final int MENU_MAP = 1;
	public static final int MENU_SEARCH = 2;
	public static final int MENU_ABOUT = 3;

	public static int THEME = R.style.Theme_Sherlock;

	public static Intent FavoritesIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to come before super.onCreate to take effect, so a later change to THEME
		// only reaches activities created afterwards.
		setTheme(THEME);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminateVisibility(false);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The light theme gets the inverse refresh icon and any other theme the regular one; with
		// addRefreshButton false neither branch adds an item.
		if (THEME == R.style.Theme_Sherlock_Light) {
			if (addRefreshButton)
				menu.add("Refresh").setIcon(R.drawable.ic_refresh_inverse)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} else {
			if (addRefreshButton)
				menu.add("Refresh").setIcon(R.drawable.ic_refresh)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Log.d("MyBus", "Selected: " + mMenuItems[itemPosition]);
		return true;
	}
}
