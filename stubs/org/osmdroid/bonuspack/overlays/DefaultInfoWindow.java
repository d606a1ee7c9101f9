/*
 * Stand-in for osmdroid's bonus pack, which no registry serves, on osmdroid 3.0.10.
 */
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.osmdroid.views.MapView;

/**
 * A bubble made from the given layout, shown on the map view above an item's point, with the
 * item's title in bubble_title and its description in bubble_description.
 */
public class DefaultInfoWindow {
	protected View mView;
	protected MapView mMapView;

	public DefaultInfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
	}

	public void open(ExtendedOverlayItem item) {
		close();
		onOpen(item);
		mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, 0));
	}

	public void close() {
		if (mView.getParent() != null)
			mMapView.removeView(mView);
	}

	public void onOpen(ExtendedOverlayItem item) {
		setText("bubble_title", item.getTitle());
		setText("bubble_description", item.getSnippet());
	}

	private void setText(String idName, String text) {
		int id = mView.getResources().getIdentifier(idName, "id", mView.getContext().getPackageName());
		((TextView) mView.findViewById(id)).setText(text);
	}
}
