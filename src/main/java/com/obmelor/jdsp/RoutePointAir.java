package com.obmelor.jdsp;

/**
 * A route point of an air object.
 */
public class RoutePointAir extends RoutePoint {
	private static final long serialVersionUID = 1L;

	private float altitude;

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	/**
	 * Ends the shared text with the altitude, e.g. "... type=1 altitude=3000.0".
	 */
	@Override
	public String toString() {
		return super.toString() + " altitude=" + altitude;
	}
}
