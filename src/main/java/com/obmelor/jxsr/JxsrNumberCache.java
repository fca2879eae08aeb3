/*
 * Returns shared Integer objects for small values from two prebuilt tables, one for non-negative
 * and one for negative numbers, and allocates a new Integer otherwise.
 */
package com.obmelor.jxsr;

/**
 * Caches commonly used Integer objects.
 *
 */
class JxsrNumberCache {
	// make int optimizations...
	private static Integer[] intObjs;
	private static Integer[] intNegObjs;
	
	static {
		setSize(2048);
	}
	private JxsrNumberCache() {}
	
	public static void setSize(int size)
	{
		intObjs = new Integer[size];
		intNegObjs= new Integer[size];
		
		intObjs[0] = 0;
		intNegObjs[0] = 0;
		for(int i=1; i<intObjs.length ; i++)
		{
			intObjs[i] = i;
			intNegObjs[i] = -i;
		}
	}
	
	public static Integer getInteger(int value)
	{
		// At the default size 2048, values -2047 to 2047 come from the tables; 2048 and -2048
		// allocate.
		if(value >= 0 && value < intObjs.length)
			return intObjs[value];
		else if(value < 0 && value > -intObjs.length)
			return intNegObjs[-value];
		else
			return new Integer(value);
	}
}
