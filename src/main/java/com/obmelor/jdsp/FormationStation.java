package com.obmelor.jdsp;

import java.io.Serializable;

/**
 * A station in a formation: range and bearing from the guide, and how the station is kept.
 */
public class FormationStation implements Serializable {
	/**
	 * Fixed so serialized stations stay readable across compatible changes of this class.
	 */
	private static final long serialVersionUID = 1L;

	private float range;
	private float bearing;
	private int stationMethodType;

	public void setRange(float range) {
		this.range = range;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public void setStationMethodType(int stationMethodType) {
		this.stationMethodType = stationMethodType;
	}

	/**
	 * Tests compare this exact text, e.g. "range=5.0 bearing=90.0 method=1".
	 */
	@Override
	public String toString() {
		return "range=" + range + " bearing=" + bearing + " method=" + stationMethodType;
	}
}
