/*
 * Holds a position as float latitude and longitude, set one at a time, and prints both as "lat=…
 * lon=…" text.
 */
package com.obmelor.jdsp;

import java.io.Serializable;

/**
 * A position by latitude and longitude.
 */
public class LatLon implements Serializable {
	private static final long serialVersionUID = 1L;

	private float lat;
	private float lon;

	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	@Override
	public String toString() {
		return "lat=" + lat + " lon=" + lon;
	}
}
