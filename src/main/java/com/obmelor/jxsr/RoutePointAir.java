/*
 * Decodes an air route point from a JxsrCodec as four floats (two for setValue, then altitude and
 * leave time), followed by an int narrowed to a byte route-point type. The values are read in
 * stream order.
 */
package com.obmelor.jxsr;

import java.io.IOException;

/**
 * Данная структура предназначена для представления точки маршрута (пути)
 * воздушного объекта.
 */
final class RoutePointAir extends com.obmelor.jdsp.RoutePointAir implements JxsrStructure {
  private static final long serialVersionUID=7366302508561171851L;

  @Override
  public void decode(JxsrCodec codec) throws IOException, Exception {
    setValue(codec.decodeFloat(),codec.decodeFloat());
    setAltitude(codec.decodeFloat());
    setLeaveTime(codec.decodeFloat());

    setRoutePointType((byte)codec.decodeInt());
  }

}
