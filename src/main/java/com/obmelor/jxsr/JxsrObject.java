/*
 * Objects built from JXSR data report their JEDI and object class.
 */
package com.obmelor.jxsr;

public interface JxsrObject 
{	
	public com.obmelor.jdsp.JEDI getJedi();
	public com.obmelor.jdsp.enumeration.OBJECT_CLASS getObjectClass();
}
