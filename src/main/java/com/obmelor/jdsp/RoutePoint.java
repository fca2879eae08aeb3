package com.obmelor.jdsp;

/**
 * What every route point has: its position, when it is left and what kind of point it is.
 */
public abstract class RoutePoint extends LatLon {
	private static final long serialVersionUID = 1L;

	private float leaveTime;
	/**
	 * A byte, so type numbers outside -128 to 127 do not fit.
	 */
	private byte routePointType;

	public void setValue(float lat, float lon) {
		setLat(lat);
		setLon(lon);
	}

	public void setLeaveTime(float leaveTime) {
		this.leaveTime = leaveTime;
	}

	public void setRoutePointType(byte routePointType) {
		this.routePointType = routePointType;
	}

	/**
	 * Subclasses append their own field, e.g. "lat=34.5 lon=69.5 leaveTime=12.0 type=2
	 * strength=75".
	 */
	@Override
	public String toString() {
		return super.toString() + " leaveTime=" + leaveTime + " type=" + routePointType;
	}
}
