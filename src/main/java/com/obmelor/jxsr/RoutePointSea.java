/*
 * Decodes a sea route point from a JxsrCodec as two floats for setValue, then speed and leave
 * time, and finally an int narrowed to a byte route-point type, all read in stream order.
 */
package com.obmelor.jxsr;

import java.io.IOException;

/**
 * Данная структура предназначена для представления надводной точки маршрута (пути).
 */
final class RoutePointSea extends com.obmelor.jdsp.RoutePointSea implements JxsrStructure {
  private static final long serialVersionUID=8641295677983230276L;

  @Override
  public void decode(JxsrCodec codec) throws IOException, Exception {
    setValue(codec.decodeFloat(),codec.decodeFloat());
    setSpeed(codec.decodeFloat());
    setLeaveTime(codec.decodeFloat());

    setRoutePointType((byte)codec.decodeInt());
  }

}
