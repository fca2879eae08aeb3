package com.obmelor.jxsr;

import java.io.IOException;
import java.util.Vector;

public final class JxsrVector extends Vector<Object>
	{
	private static final long serialVersionUID = 5131533712350713046L;
	
	private final JxsrDataType cellType;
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
	 * The length is a signed short, so at most 32767 cells; a negative length makes setSize throw.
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
			case 1:
				cellClass = Boolean.class;
				break;
			
			// Base types 2 and 3 both decode one byte each.
			case 2:
			case 3:
				cellClass = Byte.class;
				break;
			
			case 4:
				cellClass = Short.class;
				break;
			
			// Type 5 is unsigned and decodes to Integer.
			case 5:
			case 6:
			case 7:
				cellClass = Integer.class;
				break;
			
			case 8:
				cellClass = Float.class;
				break;
			
			case 9:
				cellClass = Double.class;
				break;
			
			case 10:
				cellClass = String.class;
				break;
				
			case 11:
				cellClass = Integer.class;
				break;

			case 12:
				cellClass = JxsrStructure.class;
				break;
			
			default:
				cellClass = Object.class;
				break;
			}
		}
	
	private void decodeCell(
		final JxsrCodec codec,
		final int index) throws IOException, Exception
		{
		switch (cellType.getBaseType())
			{
			case 1:
				setElementAt(new Boolean(codec.decodeBoolean()), index);
				break;
			
			case 2:
			case 3:
				setElementAt(new Byte(codec.decodeByte()), index);
				break;
			
			case 4:
				setElementAt(new Short(codec.decodeShort()), index);
				break;
			
			// Type 5 is unsigned, so it is widened to Integer to keep values above 32767.
			case 5:
				setElementAt(new Integer(codec.decodeUShort()), index);
				break;
			
			case 6:
			case 7:
				setElementAt(new Integer(codec.decodeInt()), index);
				break;
			
			case 8:
				setElementAt(new Float(codec.decodeFloat()), index);
				break;
			
			case 9:
				setElementAt(new Double(codec.decodeDouble()), index);
				break;
			
			case 10:
				setElementAt(codec.decodeString(), index);
				break;
				
			case 11:
				setElementAt(new Integer(codec.decodePackedInt(cellType.getBits())), index);
				break;
				
			case 12:
				JxsrStructure value = JxsrPacket.decodeStructure(codec, cellType);
				setElementAt(value, index);
				break;

			// Unknown types fail at decode, though determineCellClass maps them to Object.
			default:
				throw new IOException("(!) Invalid cell type " + cellType);
			}
		}
	}
