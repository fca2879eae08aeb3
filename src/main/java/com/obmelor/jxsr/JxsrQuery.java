/*
 * Builds JXSR download and update requests and sends them over HTTP. The static configure or
 * configureForReplay sets the endpoint URL, workstation name and compression for every instance,
 * so one of them must run before any request. Each instance holds object classes, attribute
 * requests and conditions. requestDownload writes these as the request body and returns the
 * response stream. requestUpdate reads the update URL, which carries the id set through
 * setQueryId. requestDownload clears that id, so a new one must be set after each download before
 * an update.
 */
package com.obmelor.jxsr;

import com.obmelor.util.StatisticsInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class JxsrQuery
	{
	/**
	 * Used only as a label in log lines and duplicate warnings.
	 */
	private String name = "no name";
	private String queryId;
	/**
	 * Defaults to 15; this class only stores and returns it.
	 */
	private int interval = 15;
	/**
	 * Holds the body of the last download request, which toString returns; it reads "No Set" until
	 * the first download.
	 */
	private String dlRequest = "No Set";
	private String[] objClasses;
	private String[] objAttributeRequests;
	/**
	 * Each condition's toString is appended as its own "&" term of the download body.
	 */
	private Vector<JxsrCondition> objConditions = new Vector<JxsrCondition>();
	
	/**
	 * Static, so one setting is shared by every query.
	 */
	protected static Jxsr.Compression compression = Jxsr.Compression.BINARY;
	protected static String wsName;
	protected static URL baseURL;
	protected static URL jxsrURL;
	
	static void configure(URL url, String workstation,
		Jxsr.Compression newCompression)
		{
		try
			{
			baseURL = new URL(url.toString());
			jxsrURL = new URL(baseURL.toString() + "/" + "jxsr");
			}
		catch (MalformedURLException e)
			{
			e.printStackTrace();
			}
		wsName = workstation;
		compression = newCompression;
		}
	
	/**
	 * Same as configure, except that the endpoint path is the given replayJxsr name instead of
	 * "jxsr".
	 */
	protected static void configureForReplay(URL url, String replayJxsr,
		String workstation, Jxsr.Compression newCompression)
		{
		try
			{
			baseURL = new URL(url.toString());
			jxsrURL = new URL(baseURL.toString() + "/" + replayJxsr);
			}
		catch (MalformedURLException e)
			{
			e.printStackTrace();
			}
		wsName = workstation;
		compression = newCompression;
		}
	
	String getName()
		{
		return name;
		}
	void setName(String str)
		{
		name = str;
		}
	
	/**
	 * BINARY and BINARY_GZIP give the same prefix and any other mode gives none. The trailing "&"
	 * lets the prefix be placed directly before the next parameter.
	 */
	private String getCompressionParam()
		{
		switch (compression)
			{
			case BINARY:
				return "_packet=binary&";
			case BINARY_GZIP:
				return "_packet=binary&";
			default:
				return "";
			}
		}
	
	public String toString()
		{
		return dlRequest;
		}
	
	protected JxsrQuery()
		{
		
		}
	
	/**
	 * Class names are lowercased; requests are kept as their toString values.
	 */
	public JxsrQuery(Object[] objectClasses, Object[] request)
		{
		setObjectClasses(objectClasses);
		setAttributeRequests(request);
		}
	
	public JxsrQuery(Object objectClass, Object[] request)
		{
		setObjectClasses(new String[] { objectClass.toString().toLowerCase() });
		setAttributeRequests(request);
		}
	
	/**
	 * setName runs before setAttributeRequests so duplicate warnings carry the query name. Each
	 * condition is wrapped in a new JxsrCondition rather than shared with the composition.
	 */
	JxsrQuery(JxsrQueryComposition composition)
		{
		setName(composition.getName());
		setObjectClasses(composition.getObjectClasses());
		setAttributeRequests(composition.getDataFields());
		objConditions = new Vector<JxsrCondition>();
		
		Iterator<JxsrCondition> condIt = composition.getConditions().iterator();
		while (condIt.hasNext())
			{
			objConditions.add(new JxsrCondition(condIt.next()));
			}
		}
	
	/* Public methods */
	public void setInterval(int newInterval)
		{ interval = newInterval; }
	public int getInterval()
		{ return interval; }
	
	/**
	 * Build download request string.
	 * 
	 * @return InputStream used to read results of request
	 * @throws IOException
	 */
	InputStream requestDownload() throws IOException
		{
		// The previous id no longer matches the new download, so it is dropped until a new one is
		// set.
		queryId = null;
		
		URL url = new URL(getRootURLString());
		
		URLConnection urlConn = url.openConnection();
		urlConn.setRequestProperty(
			"User-Agent",
			System.getProperty("http.agent") == null ? "JTLS/generic" : System
				.getProperty("http.agent"));
		// Needed to write the request body; for HTTP this turns the request into a POST.
		urlConn.setDoOutput(true);
		
		PrintStream jxsrOut = new PrintStream(urlConn.getOutputStream());
		
		// With workstation ws1, classes unit and site, requests name and pos, and one condition,
		// the body becomes "_workstation=ws1&_types=unit,site&_query=name,pos&" followed by the
		// condition. Both arrays need at least one element, since index 0 is read directly.
		dlRequest = "";
		// set WS
		dlRequest += "_workstation=" + wsName;
		
		// set object class
		dlRequest += "&_types=";
		dlRequest += objClasses[0];
		
		for (int i = 1; i < objClasses.length; i++)
			dlRequest += "," + objClasses[i];
		
		// set requests
		dlRequest += "&_query=";
		dlRequest += objAttributeRequests[0];
		for (int i = 1; i < objAttributeRequests.length; i++)
			dlRequest += "," + objAttributeRequests[i];
		
		// set matches
		Iterator<JxsrCondition> conditionIt = objConditions.iterator();
		while (conditionIt.hasNext())
			dlRequest += "&" + conditionIt.next();
		
		// Logged before the compression prefix is added, so the printed request never shows
		// _packet.
		System.out.println(name + " JxsrQuery.requestDownload");
		System.out.println("   " + url + "?" + dlRequest);
		dlRequest = getCompressionParam() + dlRequest;
		
		jxsrOut.print(dlRequest);
		// Closing ends the request body; the response stream is opened only after this.
		jxsrOut.close();
		
		return new StatisticsInputStream(urlConn.getInputStream(), 10240, "JXSR");
		}
	
	/**
	 * Build the update request and send it. Return an InputStream that can be
	 * used to read server response.
	 * 
	 * @return InputStream to use to read server response
	 * @throws IOException
	 */
	InputStream requestUpdate() throws IOException
		{
		// No output is enabled, so the connection only reads the update URL.
		InputStream jxsrData = null;
		
		URL url = getUpdateURL();
		try
			{
			URLConnection urlConn = url.openConnection();
			urlConn.setRequestProperty(
				"User-Agent",
				System.getProperty("http.agent") == null ? "JTLS/generic"
					: System.getProperty("http.agent"));
			
			jxsrData = new StatisticsInputStream(urlConn.getInputStream(), "JXSR Update");
			}
		catch (Exception e)
			{
			System.err.println(url.toString());
			throw new IOException(e.getMessage());
			}
		return jxsrData;
		}
	
	/**
	 * Returns the exact, case-sensitive position among the attribute requests, or -1 if absent;
	 * this is the column order.
	 */
	public int getColumnIndex(String requestName)
		{
		return Arrays.asList(objAttributeRequests).indexOf(requestName);
		}
	
	public int getColumnCount()
		{
		return objAttributeRequests.length;
		}
	
	/**
	 * A duplicate is reported by a printed stack trace and ignored; nothing is thrown. Unlike the
	 * constructors, the name is stored as given, not lowercased. The array is rebuilt one element
	 * longer on each call.
	 */
	public void addObjectClass(String objectClass)
		{
		if (objClasses != null
			&& Arrays.asList(objClasses).contains(objectClass))
			{
			Exception e = new Exception(objectClass
				+ " is already in query " + name + "!");
			e.printStackTrace();
			return;
			}
		if (objClasses == null)
			{ objClasses = new String[0]; }
		Vector<String> tempList = new Vector<String>(Arrays.asList(objClasses));
		tempList.add(objectClass);
		objClasses = new String[tempList.size()];
		for (int i = 0; i < objClasses.length; i++)
			objClasses[i] = tempList.get(i);
		}
	
	/**
	 * Leaves no classes; addObjectClass treats null as empty, but a download needs at least one
	 * class first.
	 */
	public void clearObjectClasses()
		{
		objClasses = null;
		}
	
	void setQueryId(String str)
		{
		queryId = str;
		}
	
	String getQueryId()
		{
		return queryId;
		}
	
	public void addCondition(JxsrCondition condition)
		{
		objConditions.add(condition);
		}
	
	/**
	 * Each element is cast, so anything other than a JxsrCondition throws ClassCastException. A
	 * null array is ignored.
	 */
	public void addConditions(Object[] conditions)
		{
		if (conditions != null)
			{
			for (int i = 0; i < conditions.length; i++)
				objConditions.add((JxsrCondition) conditions[i]);
			}
		}
	
	/**
	 * Matches the parameter ignoring case and returns the first hit, or null.
	 */
	public JxsrCondition getCondition(String parameter)
		{
		JxsrCondition condition = null;
		Iterator<JxsrCondition> condIt = objConditions.iterator();
		while (condIt.hasNext())
			{
			JxsrCondition tempCond = condIt.next();
			if (parameter.equalsIgnoreCase(tempCond.getParameter()))
				{
				condition = tempCond;
				break;
				}
			}
		return condition;
		}
	
	public void clearConditions()
		{
		objConditions.clear();
		}
	
	static Jxsr.Compression getCompression()
		{
		return compression;
		}
	
	String getRootURLString()
		{
		return jxsrURL.toString();
		}
	
	/**
	 * With compression BINARY and id 42, this gives the endpoint followed by
	 * "?_packet=binary&_update=42".
	 */
	String getUpdateURLString()
		{
		return getRootURLString() + "?" + getCompressionParam()
			+ "_update=" + queryId;
		}
	
	URL getUpdateURL()
		{
		return makeURL(getUpdateURLString());
		}
	
	/**
	 * Returns null after printing the string when it is not a valid URL.
	 */
	protected URL makeURL(String urlStr)
		{
		URL url = null;
		try
			{
			url = new URL(urlStr);
			}
		catch (MalformedURLException e)
			{
			System.err.println("Bad URL " + urlStr);
			}
		return url;
		}
	
	static URL getBaseURL()
		{
		return baseURL;
		}
	
	String getRequest(int column)
		{
		return objAttributeRequests[column];
		}
	
	/**
	 * Returns the internal array itself, so changes by the caller change the query.
	 */
	String[] getRequests()
		{
		return objAttributeRequests;
		}
	
	private void setObjectClasses(Object[] ocNames)
		{
		objClasses = new String[ocNames.length];
		for (int i = 0; i < ocNames.length; i++)
			objClasses[i] = ocNames[i].toString().toLowerCase();
		}
	
	/**
	 * A duplicate name only prints a warning and is still stored, so the array can hold it twice;
	 * getColumnIndex then finds the first.
	 */
	private void setAttributeRequests(Object[] reqNames)
		{
		objAttributeRequests = new String[reqNames.length];
		HashSet<String> requests = new HashSet<String>();
		
		for (int i = 0; i < reqNames.length; i++)
			{
			String request = reqNames[i].toString();
			if (requests.contains(request))
				{
				Exception e = new Exception(request + " is already in query "
					+ name + "!");
				e.printStackTrace();
				}
			objAttributeRequests[i] = request;
			requests.add(request);
			}
		}
	}
