/*
 * Decodes a latitude, then a longitude, each as a float from the codec, into the inherited LatLon
 * fields.
 */
package com.obmelor.jxsr;

import java.io.IOException;

/**
 * Not thread-safe.
 *
 */
final class LatLon extends com.obmelor.jdsp.LatLon implements JxsrStructure
	{
	private static final long serialVersionUID = -8668961351440565378L;
	
	@Override
	public void decode(JxsrCodec decoder) throws IOException, Exception
		{
		setLat(decoder.decodeFloat());
		setLon(decoder.decodeFloat());
		}
	}
