package com.obmelor.jxsr;

/**
 * Supplies the column layout that JxsrTableModel shows.
 */
public interface JxsrTableObjectBuilder extends DynamicJxsrObjectBuilder
	{
	/**
	 * Communicate the column class for data in the specified column
	 * @param column
	 * @return
	 */
	public Class<?> getColumnClass(int column);
	public int getColumnCount();
	
	/**
	 * Communicate the column name for data in the specified column.
	 * @param column
	 * @return
	 */
	public String getColumnName(int column);
	
	public void setColumnNames(String[] names);
	public String[] getColumnNames();
	}
