/*
 * Adds a sea speed to a route point; toString appends " speed=" after the inherited route point
 * text.
 */
package com.obmelor.jdsp;

/**
 * A route point at sea.
 */
public class RoutePointSea extends RoutePoint {
	private static final long serialVersionUID = 1L;

	private float speed;

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	public String toString() {
		return super.toString() + " speed=" + speed;
	}
}
