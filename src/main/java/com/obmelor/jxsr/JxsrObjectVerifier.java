package com.obmelor.jxsr;

/**
 * Verifies JXSR objects by checking outstanding references or other issues PRIOR to inserting them in the database.
 * 
 *
 */
public interface JxsrObjectVerifier 
{	
	/**
	 * True when the object may go into the database.
	 */
	public boolean verify(JxsrObject jo);
}
