package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;

/**
 * An object whose data can be read by column index.
 *
 */
public interface JxsrReadableObject
	{
	public int getColumnCount();
	public Object getColumnData(int column);
	public JEDI getJedi();
	}
