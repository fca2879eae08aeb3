package com.obmelor.jxsr;

import java.io.IOException;
import java.io.InputStream;

interface JxsrStreamReader
	{
	/**
	 * Reset this reader to receive a new stream.
	 */
	public void reset();
	
	/**
	 * Read a new input stream and process it.
	 * @param rawInput The results of an HTTP JXSR request
	 * @throws IOException
	 */
	public void process(InputStream rawInput) throws IOException, Exception;
	
	public void setColumnMapping(int mapping[]);
	public String getQueryId();
	}
