package com.wellania.mybus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.ListView;


import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Starts the stand-in server and the app the way its users do, and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/** Saves a stop as the stop details screen's Add does. */
	static void save(String sid, String sname) {
		Favorite fav = new Favorite();
		fav.sid = sid;
		fav.sname = sname;
		new DbHelper(RuntimeEnvironment.getApplication()).addFavorite(fav);
	}

	/**
	 * Waits until the list shows the answer for every section since the last reload, and returns
	 * its adapter. An answer with no arrivals adds no rows, so the answers are counted in the log:
	 * each one runs updateStops, which logs every section once.
	 */
	static SeparatedListAdapter loaded(ListView list, SeparatedListAdapter before) throws InterruptedException {
		waitFor(() -> {
			int sections = ContentManager.getFavsStopsBusesRecs().size(), logged = 0;
			for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MyBus"))
				logged = log.msg.equals("reloadFavoritesBusesRecs") ? 0 : logged + (log.msg.startsWith("bs.sname:") ? 1 : 0);
			return list.getAdapter() != before && logged >= sections * sections;
		});
		return (SeparatedListAdapter) list.getAdapter();
	}

	/** Starts the manifest's launcher activity. */
	static Activity launch() throws Exception {
		return start(launcherIntent());
	}

	static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.wellania.mybus");
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that the given one asked for last. */
	static <T extends Activity> T startNext(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for thirty seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** The action bar's item with this title, or null. */
	static android.view.MenuItem menuItem(Activity activity, String title) {
		idle();
		ActionMenuView menuView = find(activity.getWindow().getDecorView(), ActionMenuView.class);
		for (int i = 0; i < menuView.getMenu().size(); i++) {
			if (title.equals(menuView.getMenu().getItem(i).getTitle().toString()))
				return menuView.getMenu().getItem(i);
		}
		return null;
	}

	static void select(Activity activity, String title) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, title));
		idle();
	}

	static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
