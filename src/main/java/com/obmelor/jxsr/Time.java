package com.obmelor.jxsr;

import java.io.IOException;

/**
 * Данная структура предназначена для представления времени в различных форматах.
 */
final class Time extends com.obmelor.jdsp.Time implements JxsrStructure {

  @Override
  public void decode(JxsrCodec codec) throws IOException, Exception {
    setTime(codec.decodeFloat());

    setTextTime(codec.decodeString());
  }

}
