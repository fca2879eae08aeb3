package com.obmelor.jxsr;

import java.util.Iterator;

public interface JxsrObjectRepository<T> extends JxsrDataListener, Iterable<T> 
{	
	JxsrObject find(com.obmelor.jdsp.JEDI jedi,com.obmelor.jdsp.enumeration.OBJECT_CLASS objClass);
	
	/**
	 * Chooses the builder for the object with this JEDI.
	 */
	JxsrObjectBuilder getBuilder(com.obmelor.jdsp.JEDI jedi);

	/**
	 * Provides access to the top-level contents of this repository.
	 * 
	 * Ideally this structure is a flat map containing a list of objects without hierarchy. This consumer will NOT handle any recursion.
	 */
	@Override
	Iterator<T> iterator();
}
