/*
 * Decodes binary JXSR packets read through a JxsrCodec and turns them into create, change and
 * delete events for an object repository, which is registered as a listener. After the length, six
 * flags say which sections follow; a type block replaces the query id and column types, and later
 * packets without one reuse them. The create, update and remove sections are each a run of object
 * identifiers ended by a zero class byte, and creates and updates also carry a column-presence
 * bitset and the values of the present columns. When the error flag is set, the errors are read
 * and thrown as JxsrException before any other section is decoded; warnings are read after the
 * removes and printed.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;

class JxsrPacket extends BasicJxsrBroadcaster implements JxsrStreamReader {
	/**
	 * columns and dataTypes persist between packets, so column data in a packet without a type
	 * block is decoded with the last types received.
	 */
	private int columns = 0;
	/**
	 * When set, it maps each wire column index to the column index handed to the builder; null
	 * means they are the same.
	 */
	private int[] columnMapping = null;

	private String queryId = null;
	private JxsrDataType dataTypes[] = null;
	/**
	 * Reused for every object's column-presence bits.
	 */
	private final BitSet columnBits = new BitSet();
	private final JxsrCodec codec = new JxsrCodec();

	/**
	 * Listening on the repository makes every event fired while decoding reach it.
	 */
	public JxsrPacket(JxsrObjectRepository<?> objectRepository) {
		repository = objectRepository;
		addListener(objectRepository);
	}

	/**
	 * After reset, columns is zero, so the column loop reads no values until a type block arrives.
	 */
	@Override
	public void reset() {
		columns = 0;
		dataTypes = null;
	}

	public synchronized static JxsrConnection createConnection(JxsrObjectRepository<?> objectRepository) {
		return new JxsrConnection(new JxsrPacket(objectRepository));
	}

	/**
	 * A length of zero marks a compressed packet, which is logged and returned from without
	 * reading the body.
	 */
	public void decodePacket(InputStream encodedStream) throws IOException, JxsrException, Exception {
		codec.decodeBegin(encodedStream);
		final int packetLength = codec.decodeInt();

		if (packetLength == 0) {
			System.out.println("This is a BZIP2 compressed packet... oops, that should never happen.");
			return;
		} else {
			decodeBody();
		}
	}

	private void decodeBody() throws IOException, Exception, JxsrException {

		// The six flags are read in this fixed order.
		final boolean hasTypes = codec.decodeBoolean();
		final boolean createsExist = codec.decodeBoolean();
		final boolean updatesExist = codec.decodeBoolean();
		final boolean removesExist = codec.decodeBoolean();
		final boolean errorsExist = codec.decodeBoolean();
		final boolean warningsExist = codec.decodeBoolean();

		if (errorsExist) {
			final String errorString = getErrorsAsString();
			throw new JxsrException("JXSR Errors: " + errorString);
		}

		if (hasTypes) {
			decodeTypes();

			// Start of a new response: discard all pending creates.
			pendingCreates.clear();
			// Opens a download with the new query id and types.
			fireBeginDownloadEvent(queryId, dataTypes);
		}
		// Runs on every packet, after any type block has cleared pending creates and before this
		// packet's creates are decoded.
		flushCreates();

		if (createsExist)
			decodeCreates();

		if (updatesExist)
			decodeUpdates();

		if (removesExist)
			decodeRemoves();

		// Ends the download whenever the inherited downloading flag is still set after all
		// sections.
		if (downloading)
			fireEndDownloadEvent();

		if (warningsExist) {
			String warningString = getErrorsAsString();
			System.out.println("(i) JXSR: " + warningString);
		}
	}

	/**
	 * The column count comes from a single byte, and each type is looked up by its name string.
	 */
	private void decodeTypes() throws IOException, Exception {
		queryId = codec.decodeString();
		columns = codec.decodeByte();
		dataTypes = new JxsrDataType[columns];
		for (int i = 0; i < columns; i++) {
			String typeString = codec.decodeString();
			dataTypes[i] = JxsrDataType.aquire(typeString);
		}
	}

	private void decodeCreates() throws IOException, Exception {
		JEDI jedi = decodeJedi();
		while (jedi != null) {
			OBJECT_CLASS objectClass = OBJECT_CLASS.getEnumeration(jedi.getJediClass());
			// An unknown object class aborts the packet with an IOException.
			if (objectClass == OBJECT_CLASS.invalid) {
				throw new IOException("Invalid Object Class. Jedi=" + jedi);
			}
			JxsrObjectBuilder builder = repository.getBuilder(jedi);
			Class<?> instanceClass = builder.getObjectClass(objectClass);
			JxsrObject jObj = null;
			// If the identifier object is already of the builder's instance class, it serves as
			// the object itself; otherwise the builder creates one.
			if (instanceClass.isAssignableFrom(jedi.getClass())) {
				jObj = (JxsrObject) jedi;
			} else {
				jObj = builder.createObject(jedi, objectClass, dataTypes);
			}
			// Column data is decoded before the created event fires, so listeners see filled
			// objects.
			decodeColumnData(jObj, builder);
			
			fireObjectCreatedEvent(jedi, objectClass, jObj);
			jedi = decodeJedi();
		}
	}



	private void decodeUpdates() throws IOException, Exception {
		JEDI lastJedi = null;
		JEDI jedi = decodeJedi();
		while (jedi != null) {
			JxsrObjectBuilder builder = repository.getBuilder(jedi);
			OBJECT_CLASS objectClass = OBJECT_CLASS.getEnumeration(jedi.getJediClass());
			// The lookup tries the repository first, then creates still pending.
			JxsrObject jObj = repository.find(jedi, objectClass);
			if (jObj == null) {
				jObj = getPendingCreate(jedi);
			}
			if (jObj == null) {
				// The column data is still decoded for an object that cannot be found, so the
				// stream stays aligned with the next identifier; no change event fires for it.
				jObj = builder.createObject(jedi, objectClass, dataTypes);
				decodeColumnData(jObj, builder);
				
				System.err.println("(!) Bad object update OBJECT_CLASS=" + objectClass + " JEDI=" + jedi + " last JEDI=" + lastJedi);
			} else {
				decodeColumnData(jObj, builder);
				fireObjectChangedEvent(jedi, objectClass, jObj);
			}
			lastJedi = jedi;
			jedi = decodeJedi();
		}
	}

	/**
	 * Removes carry identifiers only, without column data.
	 */
	private void decodeRemoves() throws IOException, Exception {
		JEDI jedi = decodeJedi();
		while (jedi != null) {
			OBJECT_CLASS objectClass = OBJECT_CLASS.getEnumeration(jedi.getJediClass());
			fireObjectDeletedEvent(jedi, objectClass);
			jedi = decodeJedi();
		}
	}

	/**
	 * Reads a count byte and then that many strings, each followed by a newline: a count of 2 with
	 * "a" and "b" gives "a\nb\n". The same format serves both errors and warnings.
	 */
	private String getErrorsAsString() throws IOException, Exception {
		String errors = "";
		for (int count = codec.decodeByte(); count > 0; count--) {
			String errorMessage = codec.decodeString();
			errors += errorMessage + "\n";
		}
		return errors;
	}

	/**
	 * Compared with == in decodeStructure, so a struct column matches only if its type is the same
	 * instance that getStructType returns for that name.
	 */
	private static JxsrDataType locationStructType = JxsrDataType.getStructType("LOCATION");
	private static JxsrDataType timeStructType = JxsrDataType.getStructType("TIME");
	private static JxsrDataType formationStationStructType = JxsrDataType
			.getStructType("FORMATION_STATION");
	private static JxsrDataType routePointAirStructType = JxsrDataType.getStructType("ROUTE_POINT_AIR");
	private static JxsrDataType routePointGroundStructType = JxsrDataType
			.getStructType("ROUTE_POINT_GROUND");
	private static JxsrDataType routePointSeaStructType = JxsrDataType.getStructType("ROUTE_POINT_SEA");

	public static JxsrStructure decodeStructure(JxsrCodec codec, JxsrDataType dataType)
			throws IOException, Exception {
		JxsrStructure value = null;
		// A null or unrecognised type throws IOException before decode is reached.
		if (dataType == locationStructType)
			value = new LatLon();
		else if (dataType == timeStructType)
			value = new Time();
		else if (dataType == formationStationStructType)
			value = new FormationStation();
		else if (dataType == routePointAirStructType)
			value = new RoutePointAir();
		else if (dataType == routePointGroundStructType)
			value = new RoutePointGround();
		else if (dataType == routePointSeaStructType)
			value = new RoutePointSea();
		else if (dataType != null)
			throw new IOException("(!) Unknown JxsrStructure " + dataType);
		else
			throw new IOException("(!) NULL JxsrStructure");
		value.decode(codec);
		return value;
	}

	/**
	 * Only columns whose bit is set are read and set; the others are left as they are on the
	 * object. Types are indexed by wire column, and the builder gets the mapped column.
	 */
	private void decodeColumnData(JxsrObject jObject, JxsrObjectBuilder builder) throws IOException, Exception {
		try {
			codec.decodeBitSet(columnBits, columns);
			
			for (int column = 0; column < columns; column++) {
				if (columnBits.get(column)) {
					int mappedColumn = column;
					if (columnMapping != null) {
						mappedColumn = columnMapping[column];
					}
					final JxsrDataType dataType = dataTypes[column];
					switch (dataType.getBaseType()) {
					case JxsrDataType.BOOLEAN_TYPE:
						builder.setColumn(jObject, mappedColumn, codec.decodeBoolean());
						break;
						
					case JxsrDataType.CHAR_TYPE:
					case JxsrDataType.UCHAR_TYPE:
						builder.setColumn(jObject, mappedColumn, Bits.getChar(codec.decodeByte()));
						break;
						
					case JxsrDataType.SHORT_TYPE:
						builder.setColumn(jObject, mappedColumn, codec.decodeShort());
						break;
						
					case JxsrDataType.USHORT_TYPE:
						builder.setColumn(jObject, mappedColumn, codec.decodeUShort());
						break;
						
					case JxsrDataType.INT_TYPE:
					case JxsrDataType.UINT_TYPE:
						builder.setColumn(jObject, mappedColumn, codec.decodeInt());
						break;
						
					case JxsrDataType.FLOAT_TYPE:
						builder.setColumn(jObject, mappedColumn, codec.decodeFloat());
						break;
						
					case JxsrDataType.DOUBLE_TYPE:
						builder.setColumn(jObject, mappedColumn, codec.decodeDouble());
						break;
						
					case JxsrDataType.STRING_TYPE:
						builder.setColumn(jObject, mappedColumn, codec.decodeString());
						break;
						
					case JxsrDataType.ENUM_TYPE:
						// Enum values are packed into the number of bits the type declares.
						builder.setColumn(jObject, mappedColumn, codec.decodePackedInt(dataType.getBits()));
						break;
						
					case JxsrDataType.STRUCT_TYPE: {
						JxsrStructure value = decodeStructure(codec, dataType);
						builder.setColumn(jObject, mappedColumn, value);
						break;
					}

					case JxsrDataType.VECTOR_TYPE: {
						// Vector elements take their type from the first subtype.
						JxsrVector vectorValue = new JxsrVector(dataType.getSubTypes()[0]);
						vectorValue.decode(codec);
						builder.setColumn(jObject, mappedColumn, vectorValue);
						break;
					}
						
					case JxsrDataType.JEDI_TYPE:
						// A column of JEDI type uses the identifier format, so a zero class byte
						// there sets null.
						builder.setColumn(jObject, mappedColumn, decodeJedi());
						break;
						
					default:
						throw new IOException("(!) Unknown JxsrDataType " + dataType);
					}
				}
			}
		} catch (IOException ioe) {
			// The rethrown message adds the object's JEDI to locate the failure.
			throw new IOException(ioe.getMessage() + " JEDI=" + jObject.getJedi());
		}
	}

	public int getFragment() { return 100; }

	@Override
	public String getQueryId()		{		return queryId;		}

	@Override
	public void process(InputStream jxsrResponse) throws IOException, JxsrException, Exception {
		decodePacket(jxsrResponse);
	}

	/**
	 * A zero class byte ends a section and returns null; otherwise an int index follows, so class
	 * 3 with index 42 yields JEDI.getJedi(3, 42).
	 */
	public JEDI decodeJedi() throws IOException, Exception {
		byte objectClass = codec.decodeByte();
		if (objectClass == 0)
			return null;
		int index = codec.decodeInt();
		return JEDI.getJedi(objectClass, index);
	}

	@Override
	public void setColumnMapping(int[] mapping)
	{
		this.columnMapping= mapping;
	}
}
