/*
 * Adds table metadata to the row builder. Column names come from the composition's data fields
 * unless they were already set, and configure turns the column data types into per-column Java
 * classes. The column count comes from the names array, not from the classes array.
 */
package com.obmelor.jxsr;

public class MetaTableObjectBuilder extends MetaJxsrObjectBuilder implements JxsrTableObjectBuilder {
  // No initializer: the super constructor's setComposition has set the names by the time it would run.
  private String[] columnNames;
  private Class<?>[] columnClasses=null;

  public MetaTableObjectBuilder(JxsrQueryComposition composition) {
    super(composition);
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    if (columnClasses!=null) {
      // Until configure or setColumnClasses runs, every column reports Object.class.
      return columnClasses[columnIndex];
    }
    else {
      return Object.class;
    }
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return columnNames[columnIndex];
  }

  @Override
  public void setColumnNames(String[] columnNames) {
    this.columnNames=columnNames;
  }

  @Override
  public String[] getColumnNames() {
    return columnNames;
  }

  @Override
  public void configure(JxsrDataType[] dataTypes) {
    setColumnClasses(dataTypes);
  }

  public void setColumnClasses(JxsrDataType[] dataTypes) {
    columnClasses=new Class[dataTypes.length];

    for (int i=0;i<dataTypes.length;i++) {
      // An INT column type and a null type give Integer.class and String.class.
      columnClasses[i]=getClassFromType(dataTypes[i]);
    }
  }

  @Override
  public boolean setComposition(JxsrQueryComposition composition) {
    try {
      super.setComposition(composition);

      // Names are filled only once, so a later composition keeps the names that already exist.
      if (columnNames==null) {
        Object dataFields[]=composition.getDataFields();

        columnNames=new String[dataFields.length];

        for (int i=0;i<dataFields.length;i++) {
          columnNames[i]=dataFields[i].toString();
        }
      }

      return true;
    }
    catch (Exception e) {
      // Any failure, such as a null composition, is printed and returns false, even though the
      // parent has already stored the composition.
      e.printStackTrace();
      return false;
    }
  }
}
