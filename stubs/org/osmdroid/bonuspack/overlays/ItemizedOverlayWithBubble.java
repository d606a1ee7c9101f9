/*
 * Stand-in for osmdroid's bonus pack, which no registry serves, on osmdroid 3.0.10.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

/**
 * Draws its items' markers; a tap on one opens the info window at it.
 */
public class ItemizedOverlayWithBubble<Item extends ExtendedOverlayItem> extends ItemizedIconOverlay<Item> {

	public ItemizedOverlayWithBubble(Context context, List<Item> items, MapView mapView, final DefaultInfoWindow bubble) {
		super(context, items, new OnItemGestureListener<Item>() {
			public boolean onItemSingleTapUp(int index, Item item) {
				bubble.open(item);
				return true;
			}

			public boolean onItemLongPress(int index, Item item) {
				return false;
			}
		});
	}
}
