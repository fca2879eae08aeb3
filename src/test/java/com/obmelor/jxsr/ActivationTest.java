package com.obmelor.jxsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * activateAll and cancelAll reach every connection of the process, so this job runs in a JVM of
 * its own (Surefire does not reuse forks).
 */
public class ActivationTest extends ServerFixture {

	@Test
	public void activateAllStartsWhatWasActivatedWhileNotAllowedAndCancelAllStops() throws Exception {
		write(FIELDS, "unit 1 1 | name=A");
		final Events events = new Events();
		final JxsrTableModel table = table(composition("unit", "name"), events);
		// While activation is not allowed, activate sends nothing. The finally turns it back on
		// even if the assertion fails.
		JxsrConnection.setActivateAllowed(false);
		try {
			table.activate();
			Thread.sleep(500);
			assertTrue(server.getRequests().isEmpty());
		} finally {
			JxsrConnection.setActivateAllowed(true);
		}
		// Starts the table whose activation was held back.
		JxsrConnection.activateAll();
		events.await("endDownload", 1);
		assertEquals("[A]", row(table, 0));

		// The jitter never makes the period of a one second interval zero or less.
		final JxsrQuery quick = new JxsrQuery("unit", new String[] { "name" });
		quick.setInterval(1);
		table.jxsrConnection.configure(quick);
		// Fifty activations sample the jitter often. A period of zero or less would make the Timer
		// throw.
		for (int activation = 0; activation < 50; activation++) {
			table.jxsrConnection.activate(60000);
		}
		table.jxsrConnection.cancel();

		JxsrConnection.activateAll();
		JxsrConnection.cancelAll();
		// Counted after cancelAll, so any later request comes from a connection still running.
		final int requests = server.getRequests().size();
		Thread.sleep(500);
		assertEquals(requests, server.getRequests().size());
		// No pull delivered an update at any point of this test.
		assertFalse(events.heard.contains("beginUpdate"));
	}
}
