package com.obmelor.jxsr;

/**
 * Callbacks run on the shared timer thread that performs the pull.
 */
public interface JxsrDataListener 
{	
	/**
	 * Fired when a download begins in the file.
	 * 
	 */
	public void beginDownload(final String queryId, final JxsrDataType[] columns);
	
	/**
	 * Fired when file completes its download.
	 * 
	 */
	public void endDownload();
	
	/**
	 * Fired when an update event begins in the file.
	 */
	public void beginUpdate();
	
	/**
	 * Fired when an update event ends in the file.
	 */
	public void endUpdate();
	

	/**
	 * Fired when an object in a data file should be removed from the database.
	 */
	public void objectDeleted(com.obmelor.jdsp.JEDI jedi, com.obmelor.jdsp.enumeration.OBJECT_CLASS objectClass);
		
	/**
	 * Fired when an object in a data file should be added to the database.
	 */
	public void objectCreated(com.obmelor.jdsp.JEDI jedi, com.obmelor.jdsp.enumeration.OBJECT_CLASS objectClass, JxsrObject object);
	
	/**
	 * Fired when an object in a data file should be updated.
	 */
	public void objectChanged(com.obmelor.jdsp.JEDI jedi, com.obmelor.jdsp.enumeration.OBJECT_CLASS objectClass, JxsrObject object);
	
	/**
	 * Receives the name of the query that expired.
	 */
	public void expired(String queryName);

}
