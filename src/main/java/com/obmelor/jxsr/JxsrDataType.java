package com.obmelor.jxsr;

import java.util.HashMap;

/**
 * JxsrDataType keeps track of the type of data returned by the JDS stream.
 * 
 * This is a single JxsrDataType, not a map or definition of an object's data types.
 * 
 * This object can be a collection of collections, among many other wild possibilites...
 * 
 *  TODO: Consider making the Object a collection representing all the sub data, so they can be accessed more easily
 */
public final class JxsrDataType 
{
	public static final int INVALID_TYPE = 0;
	public static final int BOOLEAN_TYPE = 1;
	public static final int CHAR_TYPE = 2;
	public static final int UCHAR_TYPE = 3;
	public static final int SHORT_TYPE = 4;
	public static final int USHORT_TYPE = 5;
	public static final int INT_TYPE = 6;
	public static final int UINT_TYPE = 7;
	public static final int FLOAT_TYPE = 8;
	public static final int DOUBLE_TYPE = 9;
	public static final int STRING_TYPE = 10;
	public static final int ENUM_TYPE = 11;
	public static final int STRUCT_TYPE = 12;
	public static final int VECTOR_TYPE = 13;
	public static final int JEDI_TYPE = 14;
	
	/**
	 * Simple types are singletons, so equals() can compare by identity. The third argument is the
	 * bit width, and toString shows it as in "int:32".
	 */
	private static final JxsrDataType booleanType = new JxsrDataType(BOOLEAN_TYPE,"boolean",1);
	private static final JxsrDataType charType = new JxsrDataType(CHAR_TYPE,"char",8);
	private static final JxsrDataType ucharType = new JxsrDataType(UCHAR_TYPE,"uchar",8);
	private static final JxsrDataType shortType = new JxsrDataType(SHORT_TYPE,"short",16);
	private static final JxsrDataType ushortType = new JxsrDataType(USHORT_TYPE,"ushort",16);
	private static final JxsrDataType intType = new JxsrDataType(INT_TYPE,"int",32);
	private static final JxsrDataType uintType = new JxsrDataType(UINT_TYPE,"uint",32);
	private static final JxsrDataType floatType = new JxsrDataType(FLOAT_TYPE,"float",32);
	private static final JxsrDataType doubleType = new JxsrDataType(DOUBLE_TYPE,"double",64);
	/**
	 * String and jedi have no fixed width, so their bits stay 0.
	 */
	private static final JxsrDataType stringType = new JxsrDataType(STRING_TYPE,"string");
	private static final JxsrDataType jediType = new JxsrDataType(JEDI_TYPE,"jedi");
	
	/**
	 * Cached named types live for the life of the process and nothing ever removes them.
	 */
	private static HashMap<String,JxsrDataType> enumTypeHash = new HashMap<String,JxsrDataType>(50);
	private static HashMap<String,JxsrDataType> structTypeHash = new HashMap<String,JxsrDataType>();
	private static HashMap<String,JxsrDataType> vectorTypeHash = new HashMap<String,JxsrDataType>();

	
	/**
	 * The core/base type. Examples are ints, strings and subtypes.
	 */
	private int baseType = INVALID_TYPE;

	/**
	 * This contains the 'specific type' or label that defines this data further. 
	 * 
	 * Example for an enum is "side"
	 */
	private String specificType = "";
	
	private final int bits;
	
	private JxsrDataType[] subTypes;

	/**
	 * Returns null for a type text it does not recognise. The empty string maps to jedi.
	 */
	public static JxsrDataType aquire(String type)
	{
		if(type.equals("boolean"))
			return booleanType;
		if(type.equals("char"))
			return charType;
		if(type.equals("uchar"))
			return ucharType;
		if(type.equals("short"))
			return shortType;
		if(type.equals("ushort"))
			return ushortType;
		if(type.equals("int"))
			return intType;
		if(type.equals("uint"))
			return uintType;
		if(type.equals("float"))
			return floatType;
		if(type.equals("double"))
			return doubleType;
		if(type.equals("string"))
			return stringType;
		if(type.equals("jedi"))
			return jediType;
		if(type.equals(""))
			return jediType;
		if(type.startsWith("enum"))
			return aquireEnumType(type.substring(4));
		if(type.startsWith("struct"))
			return aquireStructType(type.substring(6));
		if(type.startsWith("vectorOf"))
			return aquireVectorType(type.substring(8));
		
		return null;
	}
	
	public static JxsrDataType aquireEnumType(final String enumString)
	{
		final int colonPos = enumString.indexOf(':');
		// For an enum already cached under this name, the bit count in the text is ignored.
		final String enumName = enumString.substring(0, colonPos);
		
		JxsrDataType cachedType = enumTypeHash.get(enumName);
		if(cachedType == null)
		{
			final String bits = enumString.substring(colonPos+1, enumString.length());
			int enumBits = Integer.parseInt(bits);
			cachedType = new JxsrDataType(JxsrDataType.ENUM_TYPE,enumName,enumBits);
			enumTypeHash.put(enumName, cachedType);
		}
		return cachedType;
	}
	
	public static JxsrDataType aquireStructType(final String structString)
	{
		final int pipePos = structString.indexOf('|');
		final String structName = structString.substring(0, pipePos);
		JxsrDataType cachedType = structTypeHash.get(structName);
		if(cachedType == null)
		{			
			cachedType = new JxsrDataType(JxsrDataType.STRUCT_TYPE,structName);
			structTypeHash.put(structName,cachedType);
		}
		// Subtypes are filled only once, so a struct first created by getStructType gets its
		// fields from the first full definition, and later definitions are ignored.
		if(cachedType.getSubTypes() == null)
		{
			String[] typeStrings = structString.substring(pipePos+1, structString.length()).split(";");
			cachedType.subTypes = new JxsrDataType[typeStrings.length];
			for(int i=0;i<typeStrings.length;i++)
			{
				// An unknown field type leaves a null entry, which toString prints as "null".
				cachedType.subTypes[i] = JxsrDataType.aquire(typeStrings[i]);
			}
		}
		return cachedType;
	}
	
	public static JxsrDataType aquireVectorType(final String cellString)
	{
		// Keyed by the whole cell text; for "vectorOfint" this is "int", with one subtype.
		JxsrDataType cachedType = vectorTypeHash.get(cellString);
		if(cachedType == null)
		{
			cachedType = new JxsrDataType(JxsrDataType.VECTOR_TYPE,cellString);
			vectorTypeHash.put(cellString,cachedType);
		}
		if(cachedType.getSubTypes() == null)
		{
			cachedType.subTypes = new JxsrDataType[1];
			cachedType.subTypes[0] = JxsrDataType.aquire(cellString);
		}
		return cachedType;
	}
	
	public static JxsrDataType getEnumType(final String specific)
	{
		JxsrDataType cachedType = enumTypeHash.get(specific);
		if(cachedType == null)
		{
			// Created without a bit count, so bits is 0; a later aquireEnumType for the same name
			// returns this entry and ignores its bits.
			cachedType = new JxsrDataType(JxsrDataType.ENUM_TYPE,specific);
			enumTypeHash.put(specific, cachedType);
		}
		return cachedType;
	}
	
	public static JxsrDataType getStructType(final String specific)
	{
		JxsrDataType cachedType = structTypeHash.get(specific);
		if(cachedType == null)
		{
			cachedType = new JxsrDataType(JxsrDataType.STRUCT_TYPE,specific);
			structTypeHash.put(specific,cachedType);
		}
		return cachedType;
	}
	
	/**
	 * Gets a Jxsr Data Type that does NOT have a specific type label.
	 */
	public static JxsrDataType getSimpleType(final String baseTypeName) throws Exception
	{
		if(baseTypeName.equals("int"))
			return intType;
		else if(baseTypeName.equals("char"))
			return charType;
		else if(baseTypeName.equals("short"))
			return shortType;
		else if(baseTypeName.equals("uchar"))
			return ucharType;
		else if(baseTypeName.equals("ushort"))
			return ushortType;
		else if(baseTypeName.equals("uint"))
			return uintType;
		else if(baseTypeName.equals("float"))
			return floatType;
		else if(baseTypeName.equals("double"))
			return doubleType;
		else if(baseTypeName.equals("string"))
			return stringType;
		else if(baseTypeName.equals("jedi"))
			return jediType;
		else if(baseTypeName.equals("boolean"))
			return booleanType;
		else
			throw new Exception("Bad Jxsr Type: " + baseTypeName);	
	}
	
	/**
	 * Gets a Jxsr Data Type that has a specific type label.
	 * 
	 * Note: Once initially created, specific types do NOT change and are held in memory forever.
	 * 
	 * Use Caution when using this method or type objects created this way.
	 */
	public static JxsrDataType getComplexType(final String base,final String specific) throws Exception
	{
		if(base.equalsIgnoreCase("enum"))
			return getEnumType(specific);
		else if(base.equalsIgnoreCase("struct"))
			return getStructType(specific);
		else
			return getSimpleType(base);
	}
	
	/**
	 * a constant that represents the base type of this Jxsr Data Type. This base type will be int, enum, etc.
	 */
	public int getBaseType() {
		return baseType;
	}
	
	/**
	 * a constant that represents the specific type of this Jxsr Data Type. This is optional, and will be the name of the enum, or struct.
	 */
	String getSpecificType() { 
		return specificType; 
	}
	
	public int getBits() {
		return this.bits;
	}
	
	JxsrDataType[] getSubTypes()
	{
		return this.subTypes;
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so collections still compare with
	 * Object.equals.
	 */
	public boolean equals(JxsrDataType other)
	{
		return this == other;
	}
	
	/**
	 * Private constructor for an invalid type.
	 *
	 */
	private JxsrDataType() {
		this.baseType = INVALID_TYPE;
		this.bits = 0;
	}
	
	private JxsrDataType(int base, final String name) {
		this.baseType = base;
		// The label is interned, so equal labels share one String instance.
		this.specificType = name.intern();
		this.bits = 0;
	}
	
	private JxsrDataType(int base, final String name,int bits)
	{
		this.baseType = base;
		this.specificType = name.intern();
		this.bits = bits;
	}
	
	@Override
	public String toString()
	{
		String rString = this.specificType;
		// A type with a bit width prints as name:bits and its subtypes are not shown.
		if(this.bits > 0)
			rString += ":" + this.bits;
		else if(this.subTypes != null)
		{
			rString += "{ ";
		
			for(int i=0;i<this.subTypes.length;i++)
			{
				rString += this.subTypes[i] + " ";
			}
			
			rString += "}";
		}
		return rString;
	}
		
}
