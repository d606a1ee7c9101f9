package com.wellania.mybus;

/**
 * One saved stop: its stop id and name. DbHelper reads and writes it through the accessors, the
 * activities through the package-private fields.
 */
public class Favorite {
	String sid = "";
	String sname = "";

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
}
