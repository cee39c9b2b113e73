/*
 * Holds an id, name, status and date for one entry; toString gives the name alone, so views that
 * render it through toString show just the name.
 */
package com.eltara.autre;

public class SpinnerContainer {
	public int id = 0;
	public String name = "";
	public String status = "";
	public String date = "";

	public SpinnerContainer(int _id, String _name, String _status, String _date) {
		id = _id;
		name = _name;
		status = _status;
		date = _date;
	}

	@Override
	public String toString() {
		return name;
	}

}
