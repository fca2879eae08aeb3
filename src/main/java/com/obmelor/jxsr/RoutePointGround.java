/*
 * Decodes a ground route point from a JxsrCodec: two floats for setValue, then leave time and
 * leave strength, then an int narrowed to a byte type.
 */
package com.obmelor.jxsr;

import java.io.IOException;

/**
 * Данная структура предназначена для представления наземной точки маршрута (пути).
 */
final class RoutePointGround extends com.obmelor.jdsp.RoutePointGround implements JxsrStructure {
  private static final long serialVersionUID=-5561495475490403400L;

  @Override
  public void decode(JxsrCodec codec) throws IOException, Exception {
    setValue(codec.decodeFloat(),codec.decodeFloat());
    setLeaveTime(codec.decodeFloat());
    // Strength is multiplied by 100 and truncated, so 0.755 becomes 75, while 1.5 gives 150, which
    // narrows to -106.
    setLeaveStrength((byte)(codec.decodeFloat()*100));

    setRoutePointType((byte)codec.decodeInt());
  }

}
