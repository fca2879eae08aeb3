package com.obmelor.jdsp;

/**
 * A route point on the ground; the strength to leave with is a percentage.
 */
public class RoutePointGround extends RoutePoint {
	private static final long serialVersionUID = 1L;

	/**
	 * A byte holds 0 to 100 directly; a value above 127 would wrap negative.
	 */
	private byte leaveStrength;

	public void setLeaveStrength(byte leaveStrength) {
		this.leaveStrength = leaveStrength;
	}

	@Override
	public String toString() {
		return super.toString() + " strength=" + leaveStrength;
	}
}
