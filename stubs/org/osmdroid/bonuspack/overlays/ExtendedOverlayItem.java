/*
 * Stand-in for osmdroid's bonus pack, which no registry serves, on osmdroid 3.0.10.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * An overlay item that carries an object of the app's and whose bubble shows its title and
 * description.
 */
public class ExtendedOverlayItem extends OverlayItem {
	private Object mRelatedObject;

	public ExtendedOverlayItem(String title, String description, GeoPoint point, Context context) {
		super(title, description, point);
	}

	public void setRelatedObject(Object relatedObject) {
		mRelatedObject = relatedObject;
	}

	public Object getRelatedObject() {
		return mRelatedObject;
	}
}
