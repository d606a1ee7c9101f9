/*
 * Mutable record for one stop: ids, name, direction text, osmdroid and Google coordinates, and a
 * thumbnail.
 */
package com.wellania.mybus;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import org.osmdroid.util.GeoPoint;

public class MapStopMarker {

	public String mGoogleId;
	
	public String mStopId;	
	public String mName;	
	public String mTowards;
	public GeoPoint mLocation;

	public LatLng mLocationG;

	public Bitmap mThumbnail;
}
