package com.obmelor.jxsr;

import java.net.URL;

/**
 *  Static configuration class
 *
 */
public class Jxsr {

	/**
	 * Compression enum
	 *
	 */
	public enum Compression {
		BINARY,
		BINARY_GZIP
	}
	
	/**
	 * Configure URL and Workstation ID
	 * 
	 * @param url
	 * @param workstation
	 * @param compression
	 */
	public static void configure(URL url, String workstation, Compression compression) {
		// Both query types must be configured together, and only JxsrQuery receives the
		// compression setting.
		JxsrQuery.configure(url, workstation, compression);
		JxsrOrderFieldQuery.configure(url, workstation);
	}
	
	/**
	 * Configure URL, replay source, and Workstation ID for replay
	 * 
	 * @param url
	 * @param replayJxsr
	 * @param workstation
	 * @param compression
	 */
	public static void configureForReplay(URL url, String replayJxsr, String workstation, Compression compression) {
		// Replay configuration also covers both query types, passing the replay source to each.
		JxsrQuery.configureForReplay(url, replayJxsr, workstation, compression);
		JxsrOrderFieldQuery.configureForReplay(url, replayJxsr, workstation);
	}
}
