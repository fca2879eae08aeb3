/*
 * A Vector that decodes a count-prefixed run of cells, all of one JxsrDataType, from a JxsrCodec.
 * The constructor picks cellClass from the base type so callers can learn the element class.
 * decode reads a short count, sizes the vector to it, then fills each slot through decodeCell,
 * which switches on the same base type. The two switches must stay in step: determineCellClass
 * falls back to Object for an unknown type, while decodeCell throws.
 */
package com.obmelor.jxsr;

import java.io.IOException;
import java.util.Vector;

public final class JxsrVector extends Vector<Object>
	{
	private static final long serialVersionUID = 5131533712350713046L;
	
	private final JxsrDataType cellType;
	/**
	 * Object until determineCellClass runs in the constructor.
	 */
	private Class<?> cellClass = Object.class;
	
	JxsrVector(JxsrDataType cellDataType)
		{
		super();
		cellType = cellDataType;
		determineCellClass();
		}
	
	Class<?> getCellClass()
		{ return cellClass; }

	/**
	 * A count of 3 fills slots 0 to 2. setSize drops any extra old cells and pads with nulls that
	 * are then overwritten. The count is a signed short, and a negative value makes setSize throw
	 * ArrayIndexOutOfBoundsException.
	 */
	void decode(final JxsrCodec codec) throws IOException, Exception
		{
		// get size
		short length = codec.decodeShort();
		
		// grow to correct size
		setSize(length);
		for (int index = 0; index < length; index++)
			{ decodeCell(codec, index); }
		}
	
	/**
	 * Cells are joined with ", " inside braces; for example, three cells 1, 2 and 3 print as {1,
	 * 2, 3}.
	 */
	public synchronized String toString()
		{
		int length = size();
		String vString = "{";
		for (int index = 0; index < length; index++)
			{
			if (index != 0)
				{ vString += ", "; }
			vString += get(index).toString();
			}
		vString += "}";
		return vString;
		}
	
	private void determineCellClass()
		{
		switch (cellType.getBaseType())
			{
			case JxsrDataType.BOOLEAN_TYPE:
				cellClass = Boolean.class;
				break;
			
			// Char and uchar both decode one byte each.
			case JxsrDataType.CHAR_TYPE:
			case JxsrDataType.UCHAR_TYPE:
				cellClass = Byte.class;
				break;
			
			case JxsrDataType.SHORT_TYPE:
				cellClass = Short.class;
				break;
			
			// Ushort is unsigned and decodes to Integer.
			case JxsrDataType.USHORT_TYPE:
			case JxsrDataType.INT_TYPE:
			case JxsrDataType.UINT_TYPE:
				cellClass = Integer.class;
				break;
			
			case JxsrDataType.FLOAT_TYPE:
				cellClass = Float.class;
				break;
			
			case JxsrDataType.DOUBLE_TYPE:
				cellClass = Double.class;
				break;
			
			case JxsrDataType.STRING_TYPE:
				cellClass = String.class;
				break;
				
			// Enum cells are held as their Integer values.
			case JxsrDataType.ENUM_TYPE:
				cellClass = Integer.class;
				break;

			case JxsrDataType.STRUCT_TYPE:
				cellClass = JxsrStructure.class;
				break;
			
			default:
				cellClass = Object.class;
				break;
			}
		}
	
	/**
	 * Stores each decoded value at the given index. An enum value is read as a packed int with the
	 * bit width from cellType. A struct is decoded through JxsrPacket.decodeStructure. Any other
	 * base type throws IOException.
	 */
	private void decodeCell(
		final JxsrCodec codec,
		final int index) throws IOException, Exception
		{
		switch (cellType.getBaseType())
			{
			case JxsrDataType.BOOLEAN_TYPE:
				setElementAt(new Boolean(codec.decodeBoolean()), index);
				break;
			
			case JxsrDataType.CHAR_TYPE:
			case JxsrDataType.UCHAR_TYPE:
				setElementAt(new Byte(codec.decodeByte()), index);
				break;
			
			case JxsrDataType.SHORT_TYPE:
				setElementAt(new Short(codec.decodeShort()), index);
				break;
			
			// Ushort is unsigned, so it is widened to Integer to keep values above 32767.
			case JxsrDataType.USHORT_TYPE:
				setElementAt(new Integer(codec.decodeUShort()), index);
				break;
			
			case JxsrDataType.INT_TYPE:
			case JxsrDataType.UINT_TYPE:
				setElementAt(new Integer(codec.decodeInt()), index);
				break;
			
			case JxsrDataType.FLOAT_TYPE:
				setElementAt(new Float(codec.decodeFloat()), index);
				break;
			
			case JxsrDataType.DOUBLE_TYPE:
				setElementAt(new Double(codec.decodeDouble()), index);
				break;
			
			case JxsrDataType.STRING_TYPE:
				setElementAt(codec.decodeString(), index);
				break;
				
			case JxsrDataType.ENUM_TYPE:
				setElementAt(new Integer(codec.decodePackedInt(cellType.getBits())), index);
				break;
				
			case JxsrDataType.STRUCT_TYPE:
				JxsrStructure value = JxsrPacket.decodeStructure(codec, cellType);
				setElementAt(value, index);
				break;

			default:
				throw new IOException("(!) Invalid cell type " + cellType);
			}
		}
	}
