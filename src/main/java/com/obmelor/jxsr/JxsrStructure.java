package com.obmelor.jxsr;

import java.io.IOException;

/**
 * Used as an interface for downloaded JXSR structures.
 *
 */
public interface JxsrStructure
	{
	/**
	 * Reads the fields from the codec in wire order.
	 */
	void decode(JxsrCodec decoder) throws IOException, Exception;
	}
