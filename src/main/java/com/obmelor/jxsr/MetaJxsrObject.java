/*
 * Holds one server row as a fixed-size array of column values tied to a JEDI, which supplies the
 * hash code and, through its class code, the object class. Builders size the array once at
 * construction and then fill it cell by cell through setColumn.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

/**
 * Объект данных сервера, содержащий табличные данные.
 */
public final class MetaJxsrObject implements JxsrObject, JxsrReadableObject {
  private JEDI jedi=null;
  private Object[] objectData=null;

  MetaJxsrObject() {
  }

  MetaJxsrObject(JEDI jedi,int columns) {
    this.jedi=jedi;

    objectData=new Object[columns];
  }

  @Override
  public int getColumnCount() {
    return objectData.length;
  }

  @Override
  public Object getColumnData(int column) {
    try {
      // An index outside 0..columnCount-1 is swallowed and yields null, which looks the same as an
      // unset cell.
      return objectData[column];
    }
    catch (Exception e) {
    }

    return null;
  }

  @Override
  public int hashCode() {
    return jedi.hashCode();
  }

  @Override
  public OBJECT_CLASS getObjectClass() {
    return OBJECT_CLASS.getEnumeration(jedi.getJediClass());
  }

  @Override
  public JEDI getJedi() {
    return jedi;
  }

  public void setColumn(int column,Object data) {
    try {
      objectData[column]=data;
    }
    catch (Exception e) {
      e.printStackTrace();
    }    
  }

  @Override
  public String toString() {
    StringBuilder sb=new StringBuilder();

    sb.append("[");
    // Three cells holding "a", null and 5 print as [col0=a,col1=null,col2=5]; the first cell is
    // written separately so that no leading comma appears.
    if (objectData.length>0) {
      sb.append(String.format("col%s=%s",0,objectData[0]));
    }

    for (int i=1;i<objectData.length;i++) {
      sb.append(String.format(",col%s=%s",i,objectData[i]));
    }

    sb.append("]");

    return sb.toString();
  }

}
