package com.wellania.mybus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its users do, on the stand-in server, and prints what the screen shows. Stops
 * given as -Dsaved=id:name,id:name are saved first; with none, a first run goes on to the map.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		for (String stop : System.getProperty("saved", "").split(",")) {
			if (stop.contains(":"))
				save(stop.split(":")[0], stop.split(":")[1]);
		}
		Activity favorites = launch();
		StringBuilder screen = new StringBuilder("== " + favorites.getClass().getSimpleName() + " ==\n");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Intent next = shadowOf(favorites).getNextStartedActivity();
		if (dialog != null) {
			screen.append("dialog: ").append(shadowOf(dialog).getTitle()).append(": ").append(shadowOf(dialog).getMessage());
		} else if (next != null) {
			screen.append("went on to ").append(next.getComponent().getShortClassName()).append(' ').append(next.getExtras());
		} else {
			SeparatedListAdapter list = loaded((ListView) favorites.findViewById(R.id.favorites_listview), null);
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItem(i);
				if (item instanceof HashMap) {
					HashMap<?, ?> row = (HashMap<?, ?>) item;
					screen.append(String.format("  %-5s %-24s %s%n", row.get("col1"), row.get("col2"), row.get("col3")));
				} else {
					screen.append(item).append('\n');
				}
			}
		}
		System.out.println(screen);
	}
}
