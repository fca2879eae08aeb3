/*
 * Builds an HTTP GET query URL from statically configured server settings plus this instance's
 * order, fill field and optional restriction, then fetches it and parses the XML reply with SAX,
 * taking the text of each "o" element as one option. The static configure methods must run before
 * any instance is built, because the constructors call buildQuery, which reads the static URLs and
 * workstation name. Every setter rebuilds the query URL, so retrieveContent uses the current field
 * values. Parsed values go into a list and a self-keyed map; in string mode they are also copied
 * into a sorted array, and in int mode getValueList returns them as sorted Integers.
 */
package com.obmelor.jxsr;

import com.obmelor.util.StatisticsInputStream;
import com.obmelor.util.xml.SaxHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class JxsrOrderFieldQuery {
	/**
	 * When true, retrieveContent returns at once and the options from any earlier retrieval stay
	 * as they were.
	 */
	public static boolean disable_queries = false;

	/**
	 * Chooses whether each option's text is parsed with Integer.parseInt or kept as a String, so
	 * it must be set before retrieveContent; in int mode a non-numeric option makes the parse
	 * stop, and the exception is printed.
	 */
	private boolean intMode = false;
	
    /**
	 * @param intMode The intMode to set.
	 */
	public void setIntMode(boolean intMode) {
		this.intMode = intMode;
	}

	/**
	 * optionsList keeps values in document order, while optionsHash maps each value to itself, so
	 * a duplicate appears twice in the list but only once in the map.
	 */
	ArrayList<Object> optionsList = new ArrayList<Object>();
    HashMap<Object,Object> optionsHash = new HashMap<Object,Object>();
    /**
     * Filled only in string mode, after a retrieval; otherwise it stays an empty array.
     */
    String [] optionsArray = new String[0];

    SAXParser parser;
    private SaxHelper saxHelper = null;
    /**
     * Static, so every instance shares these settings and each configure call overwrites them for
     * all instances.
     */
    private static String wsName;
    private static String hostName;
    private static String portNumber;
    private static String urlPath;
	private static URL baseURL;
	private static URL aarDataURL;

    private String orderShortName;
    private String fillFieldName;
    private String fillDataSource;
    private String restrictFieldName;
    private String restrictFieldValue;

    Document doc;
    private String queryUrlString;
    private URL queryUrl;
    
    /**
     * Appends "/jxsr" to the base path; a URL with no explicit port gives -1 here, which the URL
     * constructor then treats as the protocol's default port.
     */
    static void configure(URL baseURL, String workstation) {
        configure(baseURL.getProtocol(), baseURL.getHost(), String.valueOf(baseURL.getPort()), baseURL.getPath() + "/jxsr", workstation);
    }

    /**
     * The first call sets baseURL to the replay path and the second sets aarDataURL to the fixed
     * object-list path; both write the same shared host, port and workstation fields.
     */
    static void configureForReplay(URL baseURL, String replayJxsr, String workstation) {
        configure(baseURL.getProtocol(), baseURL.getHost(), String.valueOf(baseURL.getPort()), baseURL.getPath() + "/" + replayJxsr, workstation);
        configure(baseURL.getProtocol(), baseURL.getHost(), String.valueOf(baseURL.getPort()), baseURL.getPath() + "/aar/aaras_report/aarobjectlist", workstation, "AAR");
    }
    
    /**
     * whichUrl "AAR" routes the result to aarDataURL and anything else, including null, to
     * baseURL; a relative path gets a leading slash, so "app/jxsr" becomes "/app/jxsr", and if the
     * URL is malformed the previous URL is kept.
     */
    private static void configure(String protocol, String hostname, String portnumber, String relPath, String ws, String whichUrl) {
        hostName = hostname;
        portNumber = portnumber;
        wsName = ws;
        urlPath = relPath;
		try {
			URL url = new URL(protocol, hostName, Integer.parseInt(portNumber), (urlPath.startsWith("/") ? urlPath : ("/" + urlPath)));
			if ("AAR".equals(whichUrl)) {
				aarDataURL = url;
			} else {
				baseURL = url;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }
    
    private static void configure(String protocol, String hostname, String portnumber, String relPath, String ws) {
    	configure(protocol, hostname, portnumber, relPath, ws, null);
    }
    
    private JxsrOrderFieldQuery() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            parser = factory.newSAXParser();
        } catch (Exception e) { e.printStackTrace(); }
        // The helper drives the inner handler, whose callbacks fill this instance's option
        // collections.
        saxHelper = new SaxHelper(new FieldQueryContentHandler());
    }

    public JxsrOrderFieldQuery(String order, String fill_field, String fill_datasource) {
    	this();
        orderShortName = order;
        fillFieldName = fill_field;
        fillDataSource = fill_datasource;
        buildQuery();
    }
    
    /**
     * The restriction only enters the URL once restrictFieldValue is non-empty, so right after
     * this constructor the query matches the three-argument form.
     */
    public JxsrOrderFieldQuery(String order, String fill_field, String fill_datasource, String restrict_field) {
    	this(order, fill_field, fill_datasource);
    	restrictFieldName = restrict_field;
    	buildQuery();
    }
    
    /**
     * Synchronized so two retrievals on the same instance never share handler state; exceptions
     * are printed, and whatever was collected before the failure remains.
     */
    private synchronized void parse(InputStream is) {
        try {
        	saxHelper.parse(is);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void buildQuery(URL url) {
        String query = url.toString();
        query = query + "?";

        query = query + "_interface=" + wsName;
        query = query + "&_order=" + orderShortName;
        query = query + "&_fill=" + fillFieldName;
        if (restrictFieldName != null && restrictFieldValue != null && restrictFieldValue.length()>0)
        	query += "&"+restrictFieldName+"="+restrictFieldValue;

        // If the built string is not a valid URL, queryUrl and queryUrlString keep their previous
        // values.
        try {
			queryUrl = new URL(query);
			queryUrlString = queryUrl.toString();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
    }

    private void buildQuery() {
        // A fill data source of "AAR" selects the separately configured data URL; every other
        // value, including null, selects baseURL.
        if ("AAR".equals(fillDataSource))
        	buildQuery(aarDataURL);
        else 
        	buildQuery(baseURL);
    }
    
    public void retrieveContent() {
    	if (disable_queries) return;
        try {
        	
        	System.out.println("JxsrFieldQuery: " + queryUrlString);
			HttpURLConnection con = ( HttpURLConnection ) queryUrl.openConnection();
	        con.setRequestProperty( "User-Agent", System.getProperty( "http.agent" ) == null ? "JTLS/generic" : System.getProperty( "http.agent" ) );
	        con.setRequestMethod( "GET" );
	        con.setDoInput( true );
	        con.connect();
	        // The handler's startDocument clears earlier options, so each successful retrieval
	        // replaces rather than appends to them.
	        parse(new StatisticsInputStream(con.getInputStream(), "Order Field Query"));
	        con.disconnect();            

	        // In int mode the array stays empty, because clear() reset it and it is only refilled
	        // here.
	        if (!intMode) {
	        	optionsArray = optionsList.toArray(new String[0]);
	        	Arrays.sort(optionsArray);
	        }
        } catch (IOException e) { e.printStackTrace(); }
    }
     
    /**
     * Casts each option to Integer, so it gives a result only after a retrieval in int mode;
     * String options would throw ClassCastException.
     */
    public List<Integer> getValueList() {
    	List<Integer> list = new ArrayList<Integer>();
    	
    	for (Object value: optionsList)
    		list.add((Integer)value);
    		
    	Collections.sort(list);
    	return list;
    }
    
    // Collects the text of every <o> element of the response as one option.
    class FieldQueryContentHandler extends DefaultHandler {
        public void startDocument() { clear(); }
		public void endDocument() {}
    	
    	boolean readingObject;
        StringBuilder strBuilder = new StringBuilder();
    	
    	public void startElement( String uri, String localName,
    			String qName, Attributes atts ) throws SAXException {
    		// The tag match ignores case, so "O" is treated like "o".
    		if(qName.equalsIgnoreCase("o")) {
    			readingObject = true;
    			// The buffer is reset per element, because characters() may deliver one element's
    			// text in several chunks.
    			strBuilder.setLength(0);
    		} 
    	}

    	public void endElement( String uri, String local, String qName ) {
    		if (qName.equalsIgnoreCase("o")) {
    			if (intMode)
    				add(Integer.parseInt(strBuilder.toString()));
    			else
    				add(strBuilder.toString());
    			readingObject = false;
    		}
    	}

		/**
		 * Text outside an "o" element is ignored because of the readingObject check.
		 */
		public void characters(char[] chars, int start, int length) {
			if (readingObject) 
				strBuilder.append(chars, start, length);
		}

        /**
         * SAX problems are only printed to standard error, not thrown.
         */
        public void error( SAXParseException ex )        { System.err.println( "[Error]"     + ex.toString()); }
        public void warning( SAXParseException ex )      { System.err.println( "[Warning]"   + ex.toString()); }
        public void fatalError( SAXParseException ex )   { System.err.println( "[Fatal Error]" + ex.toString()); }        
    }

    private static String[] zeroLengthStringArray = new String[0];
    
    protected void clear() {
    	optionsList.clear();
    	optionsHash.clear();
    	// Reset to a shared empty array rather than null, so getArray never returns null.
    	optionsArray = zeroLengthStringArray;
    }
    
	protected void add(Integer value) {
        optionsList.add(value);
        optionsHash.put(value, value);
	}
	
    protected void add(String value) {
        optionsList.add(value);
        optionsHash.put(value, value);
    }
    
    protected void add(char[] chars, int start, int length) {
    	add(String.copyValueOf(chars, start, length));
    }
    
    /**
     * Returns the live list itself, so the next retrieval changes what callers hold.
     */
    public ArrayList<?> getArrayList() {
    	return optionsList;
    }
    
    public String[] getArray() {
    	return optionsArray;
    }

	/**
	 * @return Returns the orderShortName.
	 */
	public String getOrderShortName() {
		return orderShortName;
	}
	/**
	 * @param orderShortName The orderShortName to set.
	 */
	public void setOrderShortName(String orderShortName) {
		this.orderShortName = orderShortName;
        buildQuery();		
	}
	/**
	 * @return Returns the fillFieldName.
	 */
	public String getFillFieldName() {
		return fillFieldName;
	}
	/**
	 * @return Returns the fillDataSource.
	 */
	public String getFillDataSource() {
		return fillDataSource;
	}
	/**
	 * @param fillFieldName The fillFieldName to set.
	 */
	public void setFillFieldName(String fillFieldName) {
		this.fillFieldName = fillFieldName;
        buildQuery();
	}
	/**
	 * @return Returns the restrictFieldName.
	 */
	public String getRestrictFieldName() {
		return restrictFieldName;
	}


	/**
	 * @param restrictFieldName The restrictFieldName to set.
	 */
	public void setRestrictFieldName(String restrictFieldName) {
		this.restrictFieldName = restrictFieldName;
        buildQuery();
	}


	/**
	 * @return Returns the restrictFieldValue.
	 */
	public String getRestrictFieldValue() {
		return restrictFieldValue;
	}


	/**
	 * @param restrictFieldValue The restrictFieldValue to set.
	 */
	public void setRestrictFieldValue(String restrictFieldValue) {
		this.restrictFieldValue = restrictFieldValue;
        buildQuery();
	}
	
    
}
