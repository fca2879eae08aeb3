package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;

/**
 * Receives create, change and delete callbacks for objects, bracketed by begin/end calls, for a
 * download or an update.
 */
public interface JxsrSecondaryCollection
	{
	/***********************************************************************
	 * The beginDownload and endDownload methods are called around any
	 * request to get an entire snapshot of the information. It can be used
	 * for initialization, and to aggregate event information into a
	 * single update.
	 */
	void beginDownload();
	
	/***********************************************************************
	 * The beginDownload and endDownload methods are called around any
	 * request to get an entire snapshot of the information. It can be used
	 * for initialization, and to aggregate event information into a
	 * single update.
	 */
	void endDownload();
	
	/***********************************************************************
	 * The beginUpdate and endUpdate methods are called around any delta request
	 * to update the information. It can be used for cleanup/finalization and to
	 * aggregate event information into a single update.
	 */
	void beginUpdate();
	
	/***********************************************************************
	 * The beginUpdate and endUpdate methods are called around any delta request
	 * to update the information. It can be used for cleanup/finalization and to
	 * aggregate event information into a single update.
	 */
	void endUpdate();
	
	/***********************************************************************
	 * Called after an object has been created.
	 * @param object The newly created object
	 */
	void objectCreated(JxsrObject object);
	
	/***********************************************************************
	 * Called when an object has been changed.
	 * @param object The changed object
	 */
	void objectChanged(JxsrObject object);
	
	/***********************************************************************
	 * Called when an object has been deleted.
	 * @param object The object to be deleted
	 */
	void objectDeleted(JxsrObject object);
	
	/***********************************************************************
	 * Determines whether the object should be included in the collection or not
	 * @param object
	 * @return True if the client is interested in this object, false otherwise
	 */
	boolean isValid(JxsrObject object);
	
	/***********************************************************************
	 * Return true if the object is in the collection already, false otherwise
	 * @return
	 */
	boolean contains(final JEDI jedi);
	}
