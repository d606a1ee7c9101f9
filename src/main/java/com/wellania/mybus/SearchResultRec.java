/*
 * Holds one geocoding match, its formatted address and location, filled by the search screen's
 * response handler.
 */
package com.wellania.mybus;

import org.osmdroid.util.GeoPoint;

public class SearchResultRec {
	private String fullAddress;
	private GeoPoint location;
	
	public String getFullAddress() {
		return fullAddress;
	}
	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}
	public GeoPoint getLocation() {
		return location;
	}
	public void setLocation(GeoPoint location) {
		this.location = location;
	}
}
