package com.obmelor.jxsr;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * JxsrConnection 'holds onto' all the JXSR Parts needed to communicate with the JDS and build objects.
 * This includes a JxsrQuery to pull the data, and a JxsrStreamReader to parse and build the objects.
 * 
 * Since a single object gets passed back and forth, JxsrConnection's can also chain together to 
 * handle separate data types.
 * 
 */
public final class JxsrConnection 
{
	/**
	 * Base period between pulls, in milliseconds; configure() replaces it with the query interval
	 * times 1000.
	 */
	private static final long DEFAULT_WAIT = 45000;
	private static final long REQUEST_WAIT = 200;
	/**
	 * Jitter span; getRand() keeps the added offset strictly inside plus or minus RANDOM_RANGE /
	 * 2, so about 3 seconds either way.
	 */
	private static final long RANDOM_RANGE = 6000;
	
	private boolean downloading = true; // Is the query in downLoad mode?
	private long delay = DEFAULT_WAIT; // the optimal delay in milliseconds.
	
	private JxsrQuery query;
	private final JxsrStreamReader reader;
	
	private TimerTask task = null;
	
	private boolean isPrimary = true;
	private List<JxsrConnection> secondaryConnections = null; // a chained JxsrConnection
	
	/**
	 * One shared timer thread runs every connection's pulls, so a slow pull delays all the others.
	 */
	private static Timer jdsTimer = new Timer("JXSR Updates");
	private static Random rand = new Random();
	/**
	 * Used as a weak set of activated connections; a connection that is no longer referenced
	 * elsewhere drops out of cancelAll and activateAll.
	 */
	private static WeakHashMap<JxsrConnection,JxsrConnection> connectionSet = new WeakHashMap<JxsrConnection,JxsrConnection>();
	private static boolean activationAllowed = true;
	
	/**
	 * Cancels (stops) all Jxsr Connections
	 * 
	 * Warning: This should only be used ONCE during application shutdown (preferrably for global resource cleanup)
	 */
	public static void cancelAll()
	{
		// cancel all threads (JDS data tasks)
		for(JxsrConnection conn : connectionSet.keySet())
		{
			// Secondaries are skipped because they are driven and cancelled through their primary.
			if(conn.isPrimary)
				conn.cancel();
		}
		// The timer's thread ends too, so it no longer keeps the JVM alive.
		jdsTimer.cancel();
	}
	
	/**
	 * Activates all Jxsr Connections
	 * 
	 * Warning: This should only be used ONCE at application startup (preferrably for global resource startup)
	 */
	public static void activateAll()
	{
		// activate all threads (JDS data tasks)
		for(JxsrConnection conn : connectionSet.keySet())
		{
			if(conn.isPrimary)
				conn.activate();
		}
	}
	
	/**
	 * Enables or disables the activation of connections.
	 * All Queries and Sub Queries must be set-up before switching activation on.
	 */
	public static void setActivateAllowed(boolean state)
	{
		// While false, activate() still cancels any running task but schedules nothing.
		activationAllowed = state;
	}
	
	
	/**
	 * Package-private constructor; connections are created within this package only.
	 */
	JxsrConnection(final JxsrStreamReader streamReader) {
		this.reader = streamReader;
	}
	
	/**
	 * Configures this connection with its query.
	 *
	 */
	void configure(final JxsrQuery jxsrQuery) 
	{
		this.query = jxsrQuery;
		
		// set defaults based on JxsrDefinition result:
		this.setInterval(query.getInterval()*1000);
	}
	
	/**
	 * Connects a JxsrConnection to another JxsrConnection. This allows for chaining multiple clients to one connection. 
	 * 
	 * @param secondary - JxsrConnection to be added to secondary collection
	 */
	void addSecondary(final JxsrConnection secondary) {
		if(this.secondaryConnections == null) {
			this.secondaryConnections = new ArrayList<JxsrConnection>();
		}
		this.secondaryConnections.add(secondary);
		// Once marked secondary, this connection never schedules its own task and is pulled only
		// from its primary's pullData.
		secondary.isPrimary = false;
	}
	
	/**
	 * @return SecondaryConnections
	 */
	List<JxsrConnection> getSecondaryConnections()
	{
		return secondaryConnections;
	}
	
	/**
	 * Sets the update interval in milliseconds.
	 *
	 */
	void setInterval(long interval) 
	{
		this.delay = interval;	
	}
	
	/**
	 * Gets the internal stream reader used to build objects from strings.
	 * 
	 * While this is left open for extreme cases, it should NOT be used. 
	 * 
	 * These objects are maintained internally and the reader is configured based on the query. 
	 * 
	 * Re-Using these objects is highly discouraged.
	 */
	JxsrBroadcaster getBroadcaster() 
	{
		// The cast assumes every reader given to the constructor is also a JxsrBroadcaster.
		return (JxsrBroadcaster) this.reader;
	}
	
	/* returns a task to pull data from JDS perpetually. */
	private TimerTask getDataPullTask() 
	{			
		final NamedTimerTask newTask = new NamedTimerTask(){
			public void run(){
				pullData();
			}
		};
		newTask.setName(this.query.getName());
		return newTask;
	}
	
	/* 
	Here is the actual logic for downloading data from the JDS data stream and parsing it with the StreamReader provided.
	TODO: Create an Object for this...
	*/
	private void pullData()
	{
		// The first pass does a full download; later passes request updates. A secondary follows
		// the same rule, since its own downloading flag is read on each call.
		InputStream is = null;
		try
		{
			if(this.downloading)
			{
				is = this.query.requestDownload();
				reader.process(is);
				is.close();
				is = null;
				
				// The update request depends on the query id taken from this download, so it must
				// be set before downloading is cleared.
				this.query.setQueryId(reader.getQueryId());
	
				// we don't know what the update format is until we get the first download.
				if(this.secondaryConnections != null)
				{
					((JxsrBroadcaster)this.reader).fireEvent(JxsrBroadcaster.EventType.BEGIN_UPDATE);
					for(final JxsrConnection jxsrConnection : this.secondaryConnections)
					{
						jxsrConnection.pullData();
					}
					((JxsrBroadcaster)this.reader).fireEvent(JxsrBroadcaster.EventType.END_UPDATE);
				}						
				// Cleared only after the whole download and all secondaries succeed; an exception
				// leaves it true and the reset repeats the full download.
				this.downloading = false;
			}
			else
			{	
				// Only the primary brackets the update with BEGIN and END, so the secondaries'
				// updates fall inside the primary's bracket.
				if(this.isPrimary)
					((JxsrBroadcaster)this.reader).fireEvent(JxsrBroadcaster.EventType.BEGIN_UPDATE);
				
				is = this.query.requestUpdate();
				reader.process(is);
				is.close();
				is = null;
					
				if(this.secondaryConnections != null)
				for(final JxsrConnection jxsrConnection : this.secondaryConnections)
				{
					jxsrConnection.pullData();
				}
	
				if(this.isPrimary)
					((JxsrBroadcaster)this.reader).fireEvent(JxsrBroadcaster.EventType.END_UPDATE);
			}
		}
		catch(final JxsrException je)
		{
			System.err.println("(!) JXSR Error: " + je.getMessage());
		 	// JXSR errors retry after 30 s without logging the query; other failures log and retry
		 	// after 5 s.
		 	this.quietReset(30000);
		}
		catch(final IOException ioe)
		{
			System.err.println("\"" + this.getQuery().getName() +"\" " + "IO Error: " + ioe.getMessage());
		 	this.reset(5000);
		}
		catch(final Exception e)
		{
			System.err.println(this.query.getName() + " Data Error: (" + e.getClass().getName() +") " + e.getMessage());
			e.printStackTrace();
		 	this.reset(5000);
		}
		finally
		{
			// A stream still held here was not closed, as its pull failed: it is released now.
			if(is != null)
				try { is.close(); } catch(final IOException ioe) { }
		}
	}
	
	/**
	 * Starts the connection after a request delay of (REQUEST_WAIT).
	 */
	void activate()
	{
		activate((int) REQUEST_WAIT);
	}
	
	/**
	 * Starts the connection after a specified request delay (in milliseconds)
	 */
	void activate(final int initialDelay) 
	{	
		// Any earlier task is stopped first, so repeated activation never leaves two pull tasks
		// running.
		if(this.task != null)
			this.task.cancel();
		
		// Registered even while activation is off, so that activateAll starts it later.
		if(this.isPrimary)
			connectionSet.put(this, this);
		
		if(this.isPrimary && activationAllowed)
		{
			this.task = getDataPullTask();
			// The period, with jitter added, is fixed when scheduling; a later setInterval takes
			// effect only on the next activate.
			this.schedule(this.task,initialDelay,this.delay); // start immediately with a request delay.
		}
	}
	
	/**
	 * Restarts the connection with a request delay of zero milliseconds.
	 */
	void reset()
	{
		this.reset(0);
	}
	
	/**
	 * Restarts the connection after a specified request delay (in milliseconds).
	 * It clears data, first and reconnects.
	 */
	void reset(int initialDelay)
	{
		System.err.println("JXSR Connection was reset!");
		System.err.println(this.query.toString());
		
		// Cancel clears the reader and cascades to the secondaries, so the next pull starts again
		// with a full download.
		quietReset(initialDelay);
	}
	
	/**
	 * Restarts the connection after a specified request delay (in milliseconds).
	 * It clears data, first and reconnects.
	 */
	void quietReset(int initialDelay)
	{
		this.cancel(); // stop task and clear data
		this.activate(initialDelay);
	}
	
	/**
	 * Stops the connection and clears all the current data.
	 */
	void cancel() 
	{
		// stop current task
		if(this.task != null)
		{
			this.task.cancel();
			// Purge drops cancelled tasks from the timer queue so they are not kept until their
			// due time.
			jdsTimer.purge(); // remove canceled TimerTasks
			this.task = null;
		}
		// clear current data
		this.reader.reset();
		this.downloading = true;
		if(secondaryConnections != null)
		for(final JxsrConnection conn : secondaryConnections) {
			conn.cancel();
		}
	}
	
	JxsrQuery getQuery() 
	{
		return this.query;
	}
	
	@Override
	protected void finalize() 
	{
		if(this.task != null)
			this.task.cancel();
	}
	
	private long getRand()
	{
		// Long remainder keeps the sign, so the result lies between -2999 and 2999. Example: 7500
		// % 6000 / 2 = 750.
		return rand.nextLong() % RANDOM_RANGE / 2;
	}
	
	private void schedule(TimerTask timerTask, long waitTime, long delayTime)
	{
		try
		{
			// schedule task with up to +- 3 seconds of randomness in the delay time; where that
			// leaves no positive period, as it can for an interval under 3 seconds, none is added
			final long period = delayTime + getRand();
			jdsTimer.schedule(timerTask,waitTime,(period > 0) ? period : delayTime);
		}
		catch(IllegalStateException e)
		{
			// Thrown when the task was already scheduled or cancelled, or the timer was cancelled;
			// it is only logged and nothing gets scheduled.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sets the Column Mapping used by the internal JxsrStreamReader.
	 * 
	 * Use this to map non-standard columns to your data that are returned in order, but
	 * may not follow the same order as your data model. 
	 * 
	 * You may leave a column blank using NULL in the mapping.
	 */
	void setColumnMapping(int[] newMapping)
	{
		this.reader.setColumnMapping(newMapping);
	}
}
