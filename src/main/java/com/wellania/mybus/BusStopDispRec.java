package com.wellania.mybus;

import java.util.ArrayList;
import java.util.List;

/**
 * One stop's section of a list: the stop name as its header and the arrivals as its rows.
 */
public class BusStopDispRec {
	String sname = "";
	private List<BusRec> busRecsList = new ArrayList<BusRec>();

	public void setSname(String sname) {
		this.sname = sname;
	}
	public List<BusRec> getBusRecsList() {
		return busRecsList;
	}
	public void setBusRecsList(List<BusRec> busRecsList) {
		this.busRecsList = busRecsList;
	}
}
