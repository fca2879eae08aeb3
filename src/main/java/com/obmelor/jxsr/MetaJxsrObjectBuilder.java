/*
 * Turns decoded server values into MetaJxsrObject rows. createObject sizes a row by the number of
 * column types, and each typed setColumn overload boxes its value and stores it in the given cell.
 * getClassFromType reports the Java class that a column of each server type will hold, and
 * getQuery wraps the current composition in a new query. Every object class is accepted, and no
 * secondary queries or column mapping are supplied.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

import java.util.Vector;

/**
 * Объект, транслирующий данные с сервера в объекты JxsrObject. В дополнение к 
 * функциональности интерфейса DynamicJxsrObjectBuilder реализует логику переноса 
 * данных с сервера с учетом их типов данных в пары (колонка,значение).
 */
class MetaJxsrObjectBuilder implements DynamicJxsrObjectBuilder {
  /**
   * Replaced on each setComposition call and read by getComposition and getQuery.
   */
  protected JxsrQueryComposition composition=null;
  
  MetaJxsrObjectBuilder(JxsrQueryComposition composition) {
    setComposition(composition);
  }

  @Override
  public boolean isCompatible(OBJECT_CLASS objectClass) {
    return true;
  }

  @Override
  public Class<?> getClassFromType(JxsrDataType dataType) {
    // Columns without a type are treated as text.
    if (dataType==null) {
      return String.class;
    }

    // The byte, short and int setColumn overloads all store Integer, so every integral and enum
    // base type maps to Integer here.
    switch (dataType.getBaseType()) {
      case JxsrDataType.BOOLEAN_TYPE:
        return Boolean.class;

      case JxsrDataType.CHAR_TYPE:
      case JxsrDataType.UCHAR_TYPE:
      case JxsrDataType.SHORT_TYPE:
      case JxsrDataType.USHORT_TYPE:
      case JxsrDataType.INT_TYPE:
      case JxsrDataType.UINT_TYPE:
      case JxsrDataType.ENUM_TYPE:
        return Integer.class;

      case JxsrDataType.FLOAT_TYPE:
        return Float.class;

      case JxsrDataType.DOUBLE_TYPE:
        return Double.class;

      case JxsrDataType.STRING_TYPE:
        return String.class;

      // STRUCT_TYPE covers all structures; only the exact LOCATION and TIME instances fetched
      // once below map to their own classes.
      case JxsrDataType.STRUCT_TYPE:
        if (dataType==locationStructType) {
          return LatLon.class;
        }
        else if (dataType==timeStructType) {
          return Time.class;
        }
        else {
          return String.class;
        }

      case JxsrDataType.VECTOR_TYPE:
        return Vector.class;

      case JxsrDataType.JEDI_TYPE:
        return JEDI.class;

      default:
        // An unknown base type prints the stack trace of a fresh exception, which shows only the
        // caller's location, and falls back to String instead of failing.
        new Exception().printStackTrace();
        return String.class;
    }
  }

  @Override
  public JxsrObject createObject(JEDI jedi,OBJECT_CLASS jdspClass,JxsrDataType dataTypes[]) {
    // The JEDI's class and the column types are ignored, and only the count of types matters: four
    // types give a four-cell row with every cell null.
    return new MetaJxsrObject(jedi,dataTypes.length);
  }

  /**
   * Does nothing here; MetaTableObjectBuilder overrides it to record column classes.
   */
  @Override
  public void configure(JxsrDataType[] dataTypes) {
  }

  @Override
  public boolean setComposition(JxsrQueryComposition composition) {
    // Always reports success, because the composition is not checked and a null is stored as
    // given.
    this.composition=composition;

    return true;
  }

  @Override
  public JxsrQueryComposition getComposition() {
    return composition;
  }

  /**
   * Static initialisation runs before any instance exists, so both fields are set by the time
   * getClassFromType reads them, even though they are declared after it.
   */
  private static JxsrDataType locationStructType=JxsrDataType.getStructType("LOCATION");
  private static JxsrDataType timeStructType=JxsrDataType.getStructType("TIME");

  @Override
  public void setColumn(JxsrObject object,int column,boolean data) {
    // Every overload casts this way, so an object not made by createObject throws
    // ClassCastException.
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    metaObject.setColumn(column,data);
  }

  @Override
  public void setColumn(JxsrObject object,int column,byte data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    // The byte and short values are widened to int and stored as Integer from JxsrNumberCache,
    // which matches the Integer class reported for integral types.
    metaObject.setColumn(column,JxsrNumberCache.getInteger(data));
  }

  @Override
  public void setColumn(JxsrObject object,int column,short data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    metaObject.setColumn(column,JxsrNumberCache.getInteger(data));
  }

  @Override
  public void setColumn(JxsrObject object,int column,int data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    metaObject.setColumn(column,JxsrNumberCache.getInteger(data));
  }

  @Override
  public void setColumn(JxsrObject object,int column,float data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    // The float and double values are autoboxed to Float and Double.
    metaObject.setColumn(column,data);
  }

  @Override
  public void setColumn(JxsrObject object,int column,double data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    metaObject.setColumn(column,data);
  }

  @Override
  public void setColumn(JxsrObject object,int column,String data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    metaObject.setColumn(column,data);
  }

  @Override
  public void setColumn(JxsrObject object,int column,JEDI data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    metaObject.setColumn(column,data);
  }

  @Override
  public void setColumn(JxsrObject object,int column,JxsrStructure data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    // Structures and vectors are stored as received, without conversion.
    metaObject.setColumn(column,data);
  }

  @Override
  public void setColumn(JxsrObject object,int column,JxsrVector data) {
    MetaJxsrObject metaObject=(MetaJxsrObject)object;

    metaObject.setColumn(column,data);
  }

  @Override
  public JxsrQuery[] getSecondaryQueries() {
    return null;
  }

  @Override
  public String[] getColumnMapping() {
    return null;
  }

  @Override
  public Class<?> getObjectClass(OBJECT_CLASS jdspClass) {
    return MetaJxsrObject.class;
  }

  @Override
  public JxsrQuery getQuery() {
    // A new JxsrQuery is built on each call from whichever composition is current.
    return new JxsrQuery(composition);
  }

}
