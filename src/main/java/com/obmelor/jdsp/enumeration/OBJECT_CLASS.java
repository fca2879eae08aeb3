package com.obmelor.jdsp.enumeration;

/**
 * Object classes, named as the server names their types and numbered by their position.
 */
public enum OBJECT_CLASS {
	/**
	 * A class's number is its position, so inserting or reordering constants renumbers the rest.
	 */
	invalid,
	unit,
	aircraft,
	ship;

	/**
	 * The class with this number, or invalid for a number no class has.
	 */
	public static OBJECT_CLASS getEnumeration(int value) {
		final OBJECT_CLASS[] classes = values();
		// E.g. 2 gives aircraft; 0, 4 and -1 give invalid.
		if (value > 0 && value < classes.length) {
			return classes[value];
		}
		return invalid;
	}
}
