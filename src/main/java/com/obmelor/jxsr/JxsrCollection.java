/*
 * Binds a set of objects to a server connection: the constructor opens a primary connection whose
 * kind depends on the global compression setting, and activate configures it from the builder's
 * query before starting it. Each secondary query gets its own connection, whose repository is an
 * alias that looks up objects in this collection and reports changes through its broadcaster, so
 * secondary rows fill columns on the same objects as the primary. Columns from every connection
 * are mapped into one shared column space, either by name through the builder's mapping or by
 * stacking secondary columns after the primary's. Listeners, verifiers and secondary collections
 * are all registered on the primary connection's broadcaster.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Collection of objects
 *
 */
public abstract class JxsrCollection<T> implements JxsrObjectRepository<T> {

	/**
	 * Created once in the constructor and shared with CollectionAlias, which fires object events
	 * through its broadcaster.
	 */
	protected JxsrConnection jxsrConnection;

	protected JxsrCollection() {
		super();

		// The connection is made before any builder is set, so createConnection must not depend on
		// the builder.
		this.jxsrConnection = this.createConnection();
	}

	public JxsrCollection(final JxsrObjectBuilder builder) {
		this();

		this.setBuilder(builder);
	}

    /**
     * Only BINARY and BINARY_GZIP compression yield a connection; for any other mode this returns
     * null.
     */
    private JxsrConnection createConnection() {
        switch (JxsrQuery.getCompression()) {
            case BINARY:
            case BINARY_GZIP:
                return JxsrPacket.createConnection(this);
            default:
                return null;
        }
    }

    /**
     * Called by configure once per secondary query index. Example: with a primary query named
     * "Orders" and index 1, the connection is configured with secondaryQueries[1] and named
     * "Orders [1]". The base name is read at call time, so it reflects the latest setName before
     * activation.
     */
    private JxsrConnection createSecondaryConnection(final int index) {
        switch (JxsrQuery.getCompression()) {
            case BINARY:
            case BINARY_GZIP:
                final JxsrQuery[] secondaryQueries = getBuilder(null).getSecondaryQueries();
                final String baseName = getBuilder(null).getQuery().getName();
                JxsrConnection secondary = JxsrPacket.createConnection(new CollectionAlias(this, index));
                secondary.configure(secondaryQueries[index]);
                secondary.getQuery().setName(baseName+" ["+index+"]");
                return secondary;
            default:
                return null;
        }
    }

	/**
	 * Called with null throughout this class to get the collection's default builder;
	 * SecondaryObjectBuilder passes an object's key to pick the builder for that object.
	 */
	@Override
	abstract public JxsrObjectBuilder getBuilder(JEDI jedi);

	abstract public void setBuilder(final JxsrObjectBuilder builder);
	
	public void setName(final String name) {
		getBuilder(null).getQuery().setName(name);
	}

	/**
	 * Connections are cancelled first, then listeners and secondary collections are cleared from
	 * the broadcaster.
	 */
	public void deconstruct() {
		this.deactivate();
		this.jxsrConnection.getBroadcaster().clearListeners();
        this.jxsrConnection.getBroadcaster().clearSecondaryCollections();
	}

	public void setObjectVerifier(final JxsrObjectVerifier objectVerifier) {
		this.jxsrConnection.getBroadcaster().setObjectVerifier(objectVerifier);
	}
	
	public void addListener(final JxsrDataListener listener) {
		this.jxsrConnection.getBroadcaster().addListener(listener);
	}

	public void removeListener(final JxsrDataListener listener) {
		this.jxsrConnection.getBroadcaster().removeListener(listener);
	}

	public void addListener(final JxsrSecondaryCollection listener) {
	    this.jxsrConnection.getBroadcaster().addSecondaryCollection(listener);
	}

	public void removeListener(final JxsrSecondaryCollection listener) {
        this.jxsrConnection.getBroadcaster().removeSecondaryCollection(listener);
	}

    public void requestDownload(final JxsrSecondaryCollection listener) {
        this.jxsrConnection.getBroadcaster().requestDownload(listener);
    }

    /**
     * configure runs on every activation, so the query, secondary connections and column mappings
     * come from the builder's current state before the primary connection starts.
     */
    public void activate() {
		this.configure();
		this.jxsrConnection.activate();
	}

	/**
	 * Secondaries are cancelled before the primary; the null check covers a connection that
	 * reports no secondaries.
	 */
	public void deactivate() {
		if (this.jxsrConnection.getSecondaryConnections() != null) {
		    for (JxsrConnection secondary : this.jxsrConnection.getSecondaryConnections()) {
		        secondary.cancel();
            }
        }
        this.jxsrConnection.cancel();
	}

	@Override
	public void expired(String reason) {
	}

    /* **********************************************************************
     * CollectionAlias for SECONDARY connections
     * ********************************************************************** */
    private class CollectionAlias implements JxsrObjectRepository<Object> {

	    JxsrCollection<?> primaryCollection;
	    JxsrObjectBuilder builder;

        /**
         * Gives a secondary connection a repository that shares the primary's objects but has its
         * own builder for the query at index.
         */
        public CollectionAlias(JxsrCollection<? extends Object> collection, final int index) {
            super();
            this.primaryCollection = collection;
            this.builder = new SecondaryObjectBuilder(index);
        }

        /******************************************************************
		 *  Repository Interface
		 ******************************************************************/
	    @Override
        public JxsrObject find(JEDI primaryKey, OBJECT_CLASS type) {
            // Lookups go to the primary collection, so secondary data lands on objects already
            // held there.
            return this.primaryCollection.find(primaryKey, type);
        }

        /******************************************************************
		 *  Repository Builder
		 ******************************************************************/
	
        @Override
        public JxsrObjectBuilder getBuilder(JEDI primaryKey) {
            return this.builder;
        }
    
        /******************************************************************
		 *  Iterable Interface
		 ******************************************************************/
        @Override
        public Iterator<Object> iterator() {
            // Unchecked cast; the alias iterates the primary's elements as plain Objects.
            return (Iterator<Object>) this.primaryCollection.iterator();
        }

        /******************************************************************
		 *  DataListener Interface
		 ******************************************************************/
	
        @Override
        public void beginDownload(String sessionId, JxsrDataType[] transform) {
        }

        /**
         * Download, update and expiry events from a secondary connection are dropped; only object
         * creations and changes reach the primary's listeners.
         */
        @Override
        public void endDownload() {
        }

        @Override
        public void beginUpdate() {
        }

        @Override
        public void endUpdate() {
        }

        @Override
        public void expired(String sessionId) {
        }

        /**
         * Reported to the primary's listeners as a change, since the secondary only adds columns
         * and createObject reuses any object the primary's find already returns.
         */
        @Override
        public void objectCreated(JEDI primaryKey, OBJECT_CLASS type, JxsrObject jxsrObject) {
            this.primaryCollection.jxsrConnection.getBroadcaster().fireObjectChangedEvent(primaryKey, type, jxsrObject);
        }

        @Override
        public void objectChanged(JEDI primaryKey, OBJECT_CLASS type, JxsrObject object) {
            this.primaryCollection.jxsrConnection.getBroadcaster().fireObjectChangedEvent(primaryKey, type, object);
        }

        /**
         * Deletions seen by a secondary connection are not forwarded to the primary's listeners.
         */
        @Override
        public void objectDeleted(JEDI primaryKey, OBJECT_CLASS type) {
        }
    }


    /**
     * Builder for one secondary connection; the unqualified getBuilder and find calls resolve to
     * the enclosing collection, so every call lands on the primary's builder and objects.
     */
    private class SecondaryObjectBuilder implements JxsrObjectBuilder {

	    /**
	     * Set by the constructor to the secondary query's index; -1 is only the field's initial
	     * value.
	     */
	    int connectionIndex = -1;

	    public SecondaryObjectBuilder(final int connectionIndex) {
	        super();
	        this.connectionIndex = connectionIndex;
        }

        /*********************************************
         * JxsrObjectBuilder Interface
         ********************************************/
        @Override
        public boolean isCompatible(OBJECT_CLASS objectClass) {
            return getBuilder(null).isCompatible(objectClass);
        }

        @Override
        public Class<?> getClassFromType(JxsrDataType type) {
            return getBuilder(null).getClassFromType(type);
        }

        @Override
        public JxsrObject createObject(JEDI primaryKey, OBJECT_CLASS type, JxsrDataType[] transforms) {

            // Reuse the primary's object for this key and type so its columns receive the
            // secondary's values; a new object is built only when the primary has none.
            JxsrObject result = find(primaryKey, type);

            if (result == null) {
                result = getBuilder(primaryKey).createObject(primaryKey, type, transforms);
            }

            return result;
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, boolean value) {
            // The builder is chosen by the object's own key, the same choice the primary makes for
            // that object.
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, value);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, byte value) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, value);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, short value) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, value);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, int value) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, value);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, float value) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, value);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, double value) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, value);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, String value) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, value);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, JEDI jedi) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, jedi);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, JxsrStructure jxsrStructure) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, jxsrStructure);
        }

        @Override
        public void setColumn(JxsrObject jxsrObject, int transformIndex, JxsrVector jxsrVector) {
            getBuilder(jxsrObject.getJedi()).setColumn(jxsrObject, transformIndex, jxsrVector);
        }

        @Override
        public JxsrQuery getQuery() {
            // Uses the same index that createSecondaryConnection used, so this is the query the
            // secondary connection was configured with.
            return getBuilder(null).getSecondaryQueries()[this.connectionIndex];
        }

        @Override
        public JxsrQuery[] getSecondaryQueries() {
            // Null here means a secondary connection has no nested secondaries of its own.
            return null;
        }

        @Override
        public String[] getColumnMapping() {
            // configure reads the column mapping from the collection's own builder, never from
            // this one.
            return null;
        }

        @Override
        public Class<?> getObjectClass(OBJECT_CLASS classKey) {
            return getBuilder(null).getObjectClass(classKey);
        }
    }

    private void configure() {
	    /* - configures the primary connection
         * - adds a secondary connection for each secondary query
         * - applies the column mapping to all connections
         * */
		this.jxsrConnection.configure(this.getBuilder(null).getQuery());

		// Each secondary connection is created and attached in query order, so a connection's
		// position matches its query index.
		final JxsrQuery[] secondaryQueries = this.getBuilder(null).getSecondaryQueries();
		if (secondaryQueries != null && secondaryQueries.length > 0) {
		    for (int index=0; index < secondaryQueries.length; index++) {
				this.jxsrConnection.addSecondary(createSecondaryConnection(index));
		    }
		}

		final String[] mapping = this.getBuilder(null).getColumnMapping();
		if (mapping != null && mapping.length > 0) {

			// With a mapping, each request name's position in the one shared name list is its
			// column, for the primary and every secondary alike.
			this.applyMapping(jxsrConnection, mapping);
			if (this.jxsrConnection.getSecondaryConnections() != null) {
                for (JxsrConnection secondary : this.jxsrConnection.getSecondaryConnections()) {
                    this.applyMapping(secondary, mapping);
                }
            }
		} else
		    if (this.jxsrConnection.getSecondaryConnections() != null) {
		        // Without a mapping the primary keeps its own request order and the secondaries'
		        // columns are stacked after it. Example: a primary with 3 requests and secondaries
		        // with 2 and 4 give the first secondary columns 3,4 and the second 5,6,7,8.
		        int offset = this.jxsrConnection.getQuery().getRequests().length;
                for (JxsrConnection secondary : this.jxsrConnection.getSecondaryConnections()) {
                    final String[] requests = secondary.getQuery().getRequests();
                    final int[] mapper = new int[requests.length];
                    for (int index=0; index<mapper.length; index++) {
                        mapper[index] = offset+index;
                    }
                    secondary.setColumnMapping(mapper);
                    offset += mapper.length;
                }
            }
	}

	/**
	 * Example: mapping {"a","b","c"} with requests {"c","a"} gives mapper {2,0}. indexOf takes the
	 * first match, so a name repeated in the mapping maps to its first position; a request missing
	 * from the mapping throws IllegalArgumentException before setColumnMapping is called.
	 */
	private void applyMapping(final JxsrConnection connection, final String[] mapping) {
		final List<String> mappingList = Arrays.asList(mapping);
        final String[] requests = connection.getQuery().getRequests();

        final int[] mapper = new int[requests.length];
        for (int index=0; index<mapper.length; index++) {

			final int newIndex = mappingList.indexOf(requests[index]);
			if (newIndex == -1) {
				throw new IllegalArgumentException(requests[index]+" has no mapping.");
			}
			mapper[index] = newIndex;
		}
        connection.setColumnMapping(mapper);
	}
}
