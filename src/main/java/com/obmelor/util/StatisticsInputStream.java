package com.obmelor.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered stream that counts the bytes read through it and reports the count, under its label,
 * when it is closed.
 */
public class StatisticsInputStream extends BufferedInputStream {

	private final String label;
	private long count = 0;

	public StatisticsInputStream(InputStream in, int bufferSize, String label) {
		super(in, bufferSize);
		this.label = label;
	}

	public StatisticsInputStream(InputStream in, String label) {
		super(in);
		this.label = label;
	}

	@Override
	public synchronized int read() throws IOException {
		final int value = super.read();
		if (value != -1) {
			count++;
		}
		return value;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		final int read = super.read(b, off, len);
		if (read > 0) {
			count += read;
		}
		return read;
	}

	@Override
	public void close() throws IOException {
		super.close();
		System.out.println(label + ": " + count + " bytes read");
	}
}
