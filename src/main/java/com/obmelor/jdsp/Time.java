package com.obmelor.jdsp;

/**
 * A time as a number and as the text the server writes for it.
 */
public class Time {

	private float time;
	private String textTime;

	public void setTime(float time) {
		this.time = time;
	}

	public void setTextTime(String textTime) {
		this.textTime = textTime;
	}

	/**
	 * Tables show times in exactly this form, e.g. "time=1.5 text=D+1 06:00".
	 */
	@Override
	public String toString() {
		return "time=" + time + " text=" + textTime;
	}
}
