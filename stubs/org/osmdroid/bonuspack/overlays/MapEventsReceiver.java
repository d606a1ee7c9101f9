/*
 * Stand-in for osmdroid's bonus pack, which no registry serves, on osmdroid 3.0.10.
 */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.api.IGeoPoint;

/**
 * Receives taps on the map itself.
 */
public interface MapEventsReceiver {
	boolean singleTapUpHelper(IGeoPoint p);

	boolean longPressHelper(IGeoPoint p);
}
