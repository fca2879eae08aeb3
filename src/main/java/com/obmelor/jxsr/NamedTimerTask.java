package com.obmelor.jxsr;

import java.util.TimerTask;

/**
 * A timer task that carries a name, such as the name of the query it pulls.
 */
abstract class NamedTimerTask extends TimerTask {

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null until setName has been called.
	 */
	@Override
	public String toString() {
		return name;
	}
}
