/*
 * The broadcaster contract. Data listeners and secondary collections register here, and a
 * collection may ask for a replay of the current objects. Callers push update framing through
 * fireEvent and object changes through fireObjectChangedEvent, and getPendingCreate returns a
 * created object the verifier is still holding back.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

interface JxsrBroadcaster {

	public void setObjectVerifier(JxsrObjectVerifier objectVerifier);
	public JxsrObject getPendingCreate(JEDI jedi);
	public void addListener(JxsrDataListener listener);
	public void removeListener(JxsrDataListener listener);
	public void clearListeners();
	public void addSecondaryCollection(JxsrSecondaryCollection secondaryCollection);
	public void removeSecondaryCollection(JxsrSecondaryCollection secondaryCollection);
	public void clearSecondaryCollections();
	public void requestDownload(JxsrSecondaryCollection secondaryCollection);
	public enum EventType {
		BEGIN_UPDATE,
		END_UPDATE
	}
	public void fireEvent(EventType eventType);
	public void fireObjectChangedEvent(JEDI jedi, OBJECT_CLASS objClass, JxsrObject newObject);
}
