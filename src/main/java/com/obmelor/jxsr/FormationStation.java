/*
 * A formation station that fills itself from a codec by reading range and bearing as floats, then
 * the station method type as an int, in that order.
 */
package com.obmelor.jxsr;

import java.io.IOException;

final class FormationStation extends com.obmelor.jdsp.FormationStation
		implements JxsrStructure {
	private static final long serialVersionUID = 3358966686538202955L;
	
	@Override
	public void decode(JxsrCodec codec) throws IOException, Exception {
		setRange(codec.decodeFloat());
		setBearing(codec.decodeFloat());
		setStationMethodType(codec.decodeInt());
	}

	public String getName() {
		return "FORMATION_STATION";
	}
}
