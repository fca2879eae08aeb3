package com.obmelor.jxsr;

public interface JxsrObjectBuilder {
	
	/**
	 * Says whether this builder can build objects of the given class.
	 */
	public boolean isCompatible(com.obmelor.jdsp.enumeration.OBJECT_CLASS objectClass);
	
	public Class<?> getClassFromType(JxsrDataType type);
	
	public Class<?> getObjectClass(com.obmelor.jdsp.enumeration.OBJECT_CLASS objectClass);
	
	/* Gets a new JxsrObject to fill with the data to insert/update in the database */
	public JxsrObject createObject(com.obmelor.jdsp.JEDI jedi,com.obmelor.jdsp.enumeration.OBJECT_CLASS objectClass,JxsrDataType[] columnDataTypes);
	
	/**
	 * The column is the position in the column data types passed to createObject.
	 */
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, boolean val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, byte val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, short val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, int val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, float val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, double val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, String val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, com.obmelor.jdsp.JEDI val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, JxsrStructure val);
	public void setColumn(JxsrObject jxsrDataBaseObject, int column, JxsrVector val);
	
	/* Gets the main query affiliated with this object exposor */
	public JxsrQuery getQuery();
	
	/* Gets all secondary (JXSR) query affiliated with this builder */
	public JxsrQuery[] getSecondaryQueries();
	
	/* gets a hint to how to map multiple queries into this row */
	public String[] getColumnMapping();
}
