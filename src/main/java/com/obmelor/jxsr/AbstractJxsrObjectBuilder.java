/*
 * A default base for object builders. Subclasses must supply object creation, the query, the
 * compatibility test and column names. The other builder methods return neutral defaults:
 * Object.class, no column mapping, no secondary queries and the builder's own class. Each
 * setColumn overload a subclass does not override prints a stack trace naming the value type,
 * column number and column name, then returns without storing anything, so decoding carries on.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

public abstract class AbstractJxsrObjectBuilder implements JxsrObjectBuilder {
	
	protected AbstractJxsrObjectBuilder() {}
	
	@Override
	public abstract JxsrObject createObject(JEDI jedi, OBJECT_CLASS objectClass, JxsrDataType[] types);
	@Override
	public Class<?> getClassFromType(JxsrDataType type) { return Object.class; }
	/**
	 * A null result means no column mapping is supplied.
	 */
	@Override
	public String[] getColumnMapping() { return null; }
	/**
	 * Returns the builder's own class whatever oClass is passed.
	 */
	@Override
	public Class<?> getObjectClass(OBJECT_CLASS oClass) { return this.getClass(); }
	@Override
	public abstract JxsrQuery getQuery();
	@Override
	public JxsrQuery[] getSecondaryQueries() { return null; }
	@Override
	public abstract boolean isCompatible(OBJECT_CLASS oClass);
	/**
	 * Used here only to name the column in the error text, for any column number that reaches
	 * setColumn.
	 */
	protected abstract String getColumnName(int column);

	/**
	 * For example, type "int" and column 3 give "Must override setColumn(JxsrObject, int, int) for
	 * int column decoding. Column=3 Name=" followed by getColumnName(3).
	 */
	private String composeExceptionMessage(String type, int column) {
		return String.format("Must override setColumn(JxsrObject, int, %s) for %s column decoding. Column=%d Name=%s", 
				type, type, column, getColumnName(column));
	}

	@Override
	public void setColumn(JxsrObject jxsrObject, int column, boolean data) {
		// The exception is built and printed but never thrown, so the caller sees a normal return
		// and the column stays unset.
		new RuntimeException(new JxsrException(composeExceptionMessage("boolean", column))).printStackTrace();
	}
	
	@Override
	public void setColumn(JxsrObject jxsrObject, int column, byte data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("byte", column))).printStackTrace();
	}

	@Override
	public void setColumn(JxsrObject jxsrObject, int column, short data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("short", column))).printStackTrace();
	}

	@Override
	public void setColumn(JxsrObject jxsrObject, int column, int data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("int", column))).printStackTrace();
	}
	
	@Override
	public void setColumn(JxsrObject jxsrObject, int column, float data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("float", column))).printStackTrace();
	}

	@Override
	public void setColumn(JxsrObject jxsrObject, int column, double data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("double", column))).printStackTrace();
	}
	
	@Override
	public void setColumn(JxsrObject jxsrObject, int column, String data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("String", column))).printStackTrace();
	}
	
	@Override
	public void setColumn(JxsrObject jxsrObject, int column, JEDI data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("JEDI", column))).printStackTrace();
	}
	
	@Override
	public void setColumn(JxsrObject jxsrObject, int column, JxsrStructure data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("JxsrStructure", column))).printStackTrace();
	}

	@Override
	public void setColumn(JxsrObject jxsrObject, int column, JxsrVector data) {
		new RuntimeException(new JxsrException(composeExceptionMessage("JxsrVector", column))).printStackTrace();
	}
}
