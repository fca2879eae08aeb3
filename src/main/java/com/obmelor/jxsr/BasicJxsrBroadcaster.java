/*
 * Fans data events out to two audiences. Data listeners receive every event. Secondary collections
 * receive only objects their isValid accepts, and they track membership with contains. A download
 * is framed by fireBeginDownloadEvent and fireEndDownloadEvent; while it runs, collections asking
 * for their own replay are queued and are replayed from the repository when it ends. New objects
 * the optional verifier rejects are parked in pendingCreates, kept out of change and delete
 * events, and released by flushCreates once they pass; a listener that throws has its trace
 * printed and the rest still run.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class BasicJxsrBroadcaster implements JxsrBroadcaster {

	/**
	 * True between the begin and the end of a download; requestDownload reads it to choose between
	 * queueing and an immediate replay.
	 */
	protected boolean downloading = false;
	/**
	 * Starts null, while fireBeginDownloadEvent, sendDownload and fireObjectDeletedEvent
	 * dereference it without a check, so it must be assigned before any of them runs.
	 */
	protected JxsrObjectRepository<?> repository = null;
	protected List<JxsrDataListener> dataListeners = new ArrayList<JxsrDataListener>();
	/**
	 * Every access to this list is synchronized on the list itself.
	 */
	protected List<JxsrSecondaryCollection> discrimListeners = new ArrayList<JxsrSecondaryCollection>();
	/**
	 * Filled by requestDownload and drained by fireEndDownloadEvent, both while holding this
	 * object's monitor.
	 */
	protected List<JxsrSecondaryCollection> waitingForDownload = new LinkedList<JxsrSecondaryCollection>();
	/**
	 * Keyed by each object's own JEDI; holds created objects the verifier has not yet accepted.
	 */
	protected HashMap<JEDI,JxsrObject> pendingCreates = new HashMap<JEDI,JxsrObject>();
	protected JxsrObjectVerifier objectVerifier = null;

	public BasicJxsrBroadcaster() {}

	@Override
	public void setObjectVerifier(JxsrObjectVerifier objectVerifier) {
		this.objectVerifier = objectVerifier;		
	}
	
	@Override
	public JxsrObject getPendingCreate(JEDI jedi) {
		return pendingCreates.get(jedi);
	}
	
	protected void fireExpiredEvent(String reason) {
		final Iterator<JxsrDataListener> listenerIt = dataListeners.iterator();
		while (listenerIt.hasNext()) {
			listenerIt.next().expired(reason);
		}
	}
	
	private void presentExceptionMessage(Exception e) {
		System.err.println("Exception is application code. Prevented from propogating up the stack. This requires developer attention");
		e.printStackTrace();
	}
	
	protected void fireBeginDownloadEvent(String id, JxsrDataType[] jxsrDataTypes) {
		downloading = true;
		// A dynamic builder is reconfigured with this download's column types before any listener
		// hears of the download.
		JxsrObjectBuilder builder = repository.getBuilder(null);
		if (builder instanceof DynamicJxsrObjectBuilder) {
			((DynamicJxsrObjectBuilder) builder).configure(jxsrDataTypes);
		}
		final Iterator<JxsrDataListener> listenerIt = dataListeners.iterator();
		while (listenerIt.hasNext()) {
			try {
				listenerIt.next().beginDownload(id, jxsrDataTypes);
			} catch (Exception e) {
				presentExceptionMessage(e);
			}
		}
		// Collections get the download frame without the id or the types.
		synchronized (discrimListeners) {
		final Iterator<JxsrSecondaryCollection> listenerIt2 = discrimListeners.iterator();
			while (listenerIt2.hasNext()) {
				try {
					listenerIt2.next().beginDownload();
					
				} catch (Exception e) {
					presentExceptionMessage(e);
				}
			}
		}
	}
	
	protected void fireEndDownloadEvent() {
		downloading = false;
		final Iterator<JxsrDataListener> listenerIt = dataListeners.iterator();
		while (listenerIt.hasNext()) {
			try {
				listenerIt.next().endDownload();
			} catch (Exception e) {
				presentExceptionMessage(e);				
			}
		}
		synchronized (discrimListeners) {
		final Iterator<JxsrSecondaryCollection> listenerIt2 = discrimListeners.iterator();
			while (listenerIt2.hasNext()) {
				try {
					listenerIt2.next().endDownload();
					
				} catch (Exception e) {
					presentExceptionMessage(e);
				}
			}
		}
		// Each waiting collection is removed before its replay so it is sent only once, then
		// registered, unless addSecondaryCollection already did, so later events reach it once. The
		// list is walked under the lock requestDownload fills it under.
		synchronized (this) {
			final Iterator<JxsrSecondaryCollection> listenerIt3 = waitingForDownload.iterator();
			while (listenerIt3.hasNext()) {
				JxsrSecondaryCollection secColl = listenerIt3.next();
				listenerIt3.remove();
				sendDownload(secColl);
				synchronized (discrimListeners) {
					if (!discrimListeners.contains(secColl)) {
						discrimListeners.add(secColl);
					}
				}
			}
		}
	}
	
	protected void fireBeginUpdateEvent() {
		// An update ends any download state, so requestDownload replays at once again.
		downloading = false;
		final Iterator<JxsrDataListener> listenerIt = dataListeners.iterator();
		while (listenerIt.hasNext()) {
			try {
				listenerIt.next().beginUpdate();
			} catch (Exception e) {
				presentExceptionMessage(e);
			}
		}
		synchronized (discrimListeners) {
			final Iterator<JxsrSecondaryCollection> listenerIt2 = discrimListeners.iterator();
			while (listenerIt2.hasNext()) {
				try {
					listenerIt2.next().beginUpdate();						
				} catch (Exception e) {
					presentExceptionMessage(e);
				}
			}
		}
	}
	
	protected void fireEndUpdateEvent() {
		downloading = false;
		final Iterator<JxsrDataListener> listenerIt = dataListeners.iterator();
		while (listenerIt.hasNext()) {
			try {
				listenerIt.next().endUpdate();
			} catch (Exception e) {
				presentExceptionMessage(e);
			}
		}
		synchronized (discrimListeners) {
			final Iterator<JxsrSecondaryCollection> listenerIt2 = discrimListeners.iterator();
			while (listenerIt2.hasNext()) {
				try {
					listenerIt2.next().endUpdate();						
				} catch (Exception e) {
					presentExceptionMessage(e);
				}
			}
		}
	}
	
	protected void fireObjectCreatedEvent(JEDI jedi, OBJECT_CLASS objectClass, JxsrObject dataObject) {
		// A rejected object is parked under its own JEDI and no listener hears of it; flushCreates
		// retries it later.
		if (!verifyCreatedObject(dataObject)) {
			pendingCreates.put(dataObject.getJedi(), dataObject);
			return;
		}
		final Iterator<JxsrDataListener> listenerIt2 = dataListeners.iterator();
		while (listenerIt2.hasNext()) {
			try {
				listenerIt2.next().objectCreated(jedi, objectClass, dataObject);
			} catch (Exception e) {
				presentExceptionMessage(e);
			}
		}
		// A collection hears of the object only if its isValid accepts it.
		synchronized (discrimListeners) {
			final Iterator<JxsrSecondaryCollection> listenerIt1 = discrimListeners.iterator();
			while (listenerIt1.hasNext()) {
				final JxsrSecondaryCollection secondary = listenerIt1.next();
				try {
					if (secondary.isValid(dataObject)) {
						secondary.objectCreated(dataObject);
					}
				} catch (Exception e) {
					presentExceptionMessage(e);
				}
			}
		}
	}

	/**
	 * Retries each parked object; one that now verifies is announced through
	 * fireObjectCreatedEvent and its key is collected. Keys are removed after the loop rather than
	 * inside it, because removing from the map while iterating its values would throw
	 * ConcurrentModificationException.
	 */
	protected void flushCreates() {
		if (pendingCreates.size() > 0) {
			List<JEDI> removeList = new ArrayList<JEDI>();
			for (JxsrObject jxsrObject : pendingCreates.values()) {
				if (verifyCreatedObject(jxsrObject)) {
					fireObjectCreatedEvent(jxsrObject.getJedi(), 
							OBJECT_CLASS.getEnumeration(jxsrObject.getJedi().getJediClass()), jxsrObject);
					removeList.add(jxsrObject.getJedi());
				}
			}
			for (JEDI jedi : removeList) {
				pendingCreates.remove(jedi);
			}
		}
	}

	/**
	 * With no verifier, every object passes; a verifier that throws counts as a rejection after
	 * its trace is printed.
	 */
	private boolean verifyCreatedObject(JxsrObject jxsrObject) {
		if (objectVerifier == null) {
			return true;
		} else {
			try {
				return objectVerifier.verify(jxsrObject);
			} catch (Exception e) {
				presentExceptionMessage(e);
			}
		}
		return false;
	}
	
	@Override
	public void fireObjectChangedEvent(JEDI jedi, OBJECT_CLASS objectClass, JxsrObject dataObject) {
		// Changes to an object still held back are dropped, since no listener has seen it created.
		if (pendingCreates.containsKey(jedi)) {
			return;
		}
		final Iterator<JxsrDataListener> listenerIt2 = dataListeners.iterator();
		while (listenerIt2.hasNext()) {
			try {
				listenerIt2.next().objectChanged(jedi, objectClass, dataObject);
			} catch (Exception e) {
				presentExceptionMessage(e);
			}
		}
		synchronized (discrimListeners) {
			final Iterator<JxsrSecondaryCollection> listenerIt1 = discrimListeners.iterator();
			while (listenerIt1.hasNext()) {
				final JxsrSecondaryCollection secondary = listenerIt1.next();
				try {
					// Membership before and after decides the event: an object the collection held
					// that now fails isValid becomes a delete, one it lacked that now passes
					// becomes a create, and one absent that still fails is ignored.
					boolean wasVisible = secondary.contains(jedi);
					if (secondary.isValid(dataObject)) {
						if (wasVisible) {
							secondary.objectChanged(dataObject);
						} else {
							secondary.objectCreated(dataObject);
						}
					} else if (wasVisible) {
						secondary.objectDeleted(dataObject);
					}
				} catch (Exception e) {
					presentExceptionMessage(e);
				}
			}
		}
	}

	protected void fireObjectDeletedEvent(JEDI jedi, OBJECT_CLASS objectClass) {
		// An object still held back was never announced, so it is dropped without a delete event.
		if (pendingCreates.remove(jedi) != null) {
			return;
		}
		synchronized (discrimListeners) {
			final Iterator<JxsrSecondaryCollection> listenerIt1 = discrimListeners.iterator();
			while (listenerIt1.hasNext()) {
				JxsrSecondaryCollection secondary = listenerIt1.next();
				try {
					if (secondary.contains(jedi)) {
						// The object is looked up so the collection gets the full object; if the
						// repository no longer has it, this collection gets no delete.
						JxsrObject jxsrObject = repository.find(jedi, objectClass);
						if (jxsrObject != null) {
							secondary.objectDeleted(jxsrObject);
						}
					}
				} catch (Exception e) {
					presentExceptionMessage(e);
				}
			}
		}
		// Secondary collections are notified before the data listeners
		final Iterator<JxsrDataListener> listenerIt = dataListeners.iterator();
		while (listenerIt.hasNext()) {
			try {
				listenerIt.next().objectDeleted(jedi, objectClass);
			} catch (Exception e) {
				presentExceptionMessage(e);
			}
		}
	}

	@Override
	public void addListener(JxsrDataListener listener) {
		// Duplicates are ignored, so each listener receives each event once.
		if (!dataListeners.contains(listener)) {
			dataListeners.add(listener);
		}		
	}

	@Override
	public void removeListener(JxsrDataListener listener) {
		dataListeners.remove(listener);		
	}

	@Override
	public void clearListeners() {
		dataListeners.clear();		
	}

	@Override
	public void addSecondaryCollection(JxsrSecondaryCollection secondaryCollection) {
		synchronized (discrimListeners) {
			if (!discrimListeners.contains(secondaryCollection)) {
				discrimListeners.add(secondaryCollection);
			}
		}
		// A new collection is filled from the repository at once, or after the current download
		// ends.
		requestDownload(secondaryCollection);
	}



	@Override
	public synchronized void requestDownload(
			JxsrSecondaryCollection secondaryCollection) {
		
		// During a download the repository is still filling, so the replay is deferred to
		// fireEndDownloadEvent, and a collection queued twice is replayed once.
		if (downloading) {
			if (!waitingForDownload.contains(secondaryCollection)) {
				waitingForDownload.add(secondaryCollection);
			}
		} else {
			sendDownload(secondaryCollection);
		}
	}

	@Override
	public void removeSecondaryCollection(JxsrSecondaryCollection secondaryCollection) {
		synchronized (discrimListeners) {
			discrimListeners.remove(secondaryCollection);
		}		
	}

	@Override
	public void clearSecondaryCollections() {
		synchronized (discrimListeners) {
			discrimListeners.clear();
		}		
	}
	
	/**
	 * Gives one collection a private download: beginDownload, a create for each repository object
	 * it accepts, then endDownload. Each step catches its own exceptions, so one failure does not
	 * skip the rest.
	 */
	private synchronized void sendDownload(JxsrSecondaryCollection secondaryCollection) {
		
		try {
			secondaryCollection.beginDownload();
		} catch (Exception e) {
			presentExceptionMessage(e);
		}
		final Iterator<?> objIt = repository.iterator();
		while (objIt.hasNext()) {
			JxsrObject jxsrObject = (JxsrObject)objIt.next();
			try {
				if (secondaryCollection.isValid(jxsrObject)) {
					secondaryCollection.objectCreated(jxsrObject);
				}
			} catch (Exception e) {
				presentExceptionMessage(e);
			}
		}
		try {
			secondaryCollection.endDownload();
		} catch (Exception e) {
			presentExceptionMessage(e);
		}
	}

	@Override
	public void fireEvent(EventType eventType) {

		// Only BEGIN_UPDATE and END_UPDATE are handled; END_UPDATE falls through to default, which
		// does nothing more.
		switch (eventType) {
			case BEGIN_UPDATE:
				fireBeginUpdateEvent();
				break;
			case END_UPDATE:
				fireEndUpdateEvent();
			default:
				break;
		}
	}
}
