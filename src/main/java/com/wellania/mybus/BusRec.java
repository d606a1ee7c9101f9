/*
 * Mutable holder for one predicted arrival at a stop, keeping each value as the string or boolean
 * read from the JSON feed; the getters and setters only read and write the fields.
 */
package com.wellania.mybus;

public class BusRec {
	/**
	 * Package-private so ContentManager.getStopRecords can assign directly; until set, strings are
	 * empty, the arrival is not cancelled and counts as real-time.
	 */
	String routeId = "";
	String destination = "";
	String estimatedWait = "";
	boolean isCancelled = false;
	boolean isRealTime = true;
	String routeName = "";
	String scheduledTime = "";
	
	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getEstimatedWait() {
		return estimatedWait;
	}
	public void setEstimatedWait(String estimatedWait) {
		this.estimatedWait = estimatedWait;
	}
	public boolean isCancelled() {
		return isCancelled;
	}
	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}
	public boolean isRealTime() {
		return isRealTime;
	}
	public void setRealTime(boolean isRealTime) {
		this.isRealTime = isRealTime;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getScheduledTime() {
		return scheduledTime;
	}
	public void setScheduledTime(String scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	
}
