package com.wellania.mybus;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the arrival alert that FavoritesActivity sets; plays the sound named in the
 * "arrival_sound" extra.
 */
public class AlarmReceiverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sound = getIntent().getStringExtra("arrival_sound");
		FavoritesActivity.instance.playArriveIn(this, sound);
	}
}
