package com.obmelor.jdsp;

import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

/**
 * Identity of a server object: its class number and its index within that class. Equality, hash
 * and order go by class, then index, so a subclass instance equals the plain JEDI it stands for.
 */
public class JEDI implements Comparable<JEDI> {

	protected int jediClass;
	protected int jediIndex;

	protected JEDI() {}

	protected JEDI(int jediClass, int jediIndex) {
		this.jediClass = jediClass;
		this.jediIndex = jediIndex;
	}

	/**
	 * A new instance on each call, so compare results with equals, not ==.
	 */
	public static JEDI getJedi(int jediClass, int jediIndex) {
		return new JEDI(jediClass, jediIndex);
	}

	public int getJediClass() {
		return jediClass;
	}

	public int getJediIndex() {
		return jediIndex;
	}

	/**
	 * Class decides first, so (1:9) sorts before (2:1).
	 */
	@Override
	public int compareTo(JEDI other) {
		if (jediClass != other.jediClass) {
			return Integer.compare(jediClass, other.jediClass);
		}
		return Integer.compare(jediIndex, other.jediIndex);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof JEDI && compareTo((JEDI) other) == 0;
	}

	/**
	 * Uses only the two compared fields, so it agrees with equals. Different pairs can share a
	 * hash: (0:31) and (1:0) both give 31.
	 */
	@Override
	public int hashCode() {
		return jediClass * 31 + jediIndex;
	}

	/**
	 * The object class by name and the index, e.g. "aircraft 7".
	 */
	public String toUserString() {
		return OBJECT_CLASS.getEnumeration(jediClass) + " " + jediIndex;
	}

	@Override
	public String toString() {
		return "JEDI(" + jediClass + ":" + jediIndex + ")";
	}
}
