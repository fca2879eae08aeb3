/*
 * Runs one SAX handler, fixed at construction, over XML input streams; each parse call builds a
 * fresh parser from the default factory, so every parse event goes to that handler and any state
 * it gathers carries across calls.
 */
package com.obmelor.util.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML documents with the handler it was made with.
 */
public class SaxHelper {

	private final DefaultHandler handler;

	public SaxHelper(DefaultHandler handler) {
		this.handler = handler;
	}

	public void parse(InputStream is) throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
	}
}
