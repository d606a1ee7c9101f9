/*
 * Bubble for a tapped stop marker: onOpen records the stop attached to the marker, shows its
 * thumbnail and reveals the more-info button, and that button opens the stop details screen while
 * publishing the stop through ContentManager's static fields.
 */
package com.wellania.mybus;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.osmdroid.bonuspack.overlays.DefaultInfoWindow;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.views.MapView;

public class MapBubbleWindow extends DefaultInfoWindow {

	private MapStopMarker mSelectedStop;
	
	public MapBubbleWindow(MapView mapView) {
		super(R.layout.bonuspack_bubble, mapView);
		
		Button btn = (Button) mView.findViewById(R.id.bubble_moreinfo);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent res = new Intent();

				// Component that opens the stop details screen
				String mPackage = "com.wellania.mybus";
				String mClass = ".StopDetailsActivity";
				// Resolves to the class name "com.wellania.mybus.StopDetailsActivity".
				res.setComponent(new ComponentName(mPackage, mPackage + mClass));

				// startActivity only queues the launch, so the fields below are set before the
				// details screen is created; the handler needs onOpen to have set mSelectedStop.
				view.getContext().startActivity(res);

				ContentManager.currDetailStopId = mSelectedStop.mStopId;
				ContentManager.currDetailStopName = mSelectedStop.mName;
				ContentManager.currDetailStop = mSelectedStop;
			}
		});
	}
	
	@Override
	public void onOpen(ExtendedOverlayItem item){
		
		// Stored before super.onOpen; mThumbnail is null for stops built by getStopsInRegion,
		// leaving the image empty.
		mSelectedStop = (MapStopMarker)item.getRelatedObject();
		
		super.onOpen(item);

		ContentManager.logLocalytics("MapBubble");
		
		ImageView imageView = (ImageView)mView.findViewById(R.id.bubble_image);
		imageView.setImageBitmap(mSelectedStop.mThumbnail);
		mView.findViewById(R.id.bubble_moreinfo).setVisibility(View.VISIBLE);
	}
}
