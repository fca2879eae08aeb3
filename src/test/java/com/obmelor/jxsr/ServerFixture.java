package com.obmelor.jxsr;

import static org.junit.Assert.fail;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stub.DataServer;

/**
 * Starts the data server stand-in on a free port over a data file the test writes, and points the
 * library at it as a caller would.
 */
public abstract class ServerFixture {

	static final String FIELDS = "field name string\nfield side int\nfield strength int\nfield location structLOCATION|float;float\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	DataServer server;
	Path data;
	/** Deconstructed after each test. */
	final List<JxsrCollection<?>> collections = new ArrayList<JxsrCollection<?>>();

	@Before
	public void startServer() throws Exception {
		// Each test gets its own data file, so objects written by one test never reach another.
		data = folder.newFile("objects.data").toPath();
		// Port 0 lets the system pick a free port; url() reads back the one actually bound.
		server = new DataServer(data, 0);
		Jxsr.configure(url(), "test", Jxsr.Compression.BINARY);
	}

	@After
	public void stopServer() {
		// Collections are deconstructed before the server stops.
		for (JxsrCollection<?> collection : collections) {
			collection.deconstruct();
		}
		server.stop();
	}

	URL url() throws Exception {
		return new URL("http://localhost:" + server.getPort());
	}

	void write(String... lines) throws Exception {
		Files.write(data, Arrays.asList(lines));
	}

	static JxsrQueryComposition composition(String type, String... fields) {
		final JxsrQueryComposition composition = new JxsrQueryComposition();
		composition.addObjectClass(type);
		composition.addDataFields(fields);
		return composition;
	}

	/**
	 * A table over the composition, with a listener that records its events.
	 */
	JxsrTableModel table(JxsrQueryComposition composition, Events events) {
		final JxsrTableModel table = new JxsrTableModel(new MetaTableObjectBuilder(composition));
		table.addListener(events);
		collections.add(table);
		return table;
	}

	/**
	 * Pulls at once: an update, or the download after activation or a reset.
	 */
	static void pull(JxsrCollection<?> collection) {
		collection.jxsrConnection.activate(0);
	}

	static void flushSwing() throws Exception {
		// An empty task that is waited on: every event queued on the Swing thread before it has
		// run by the time this returns.
		SwingUtilities.invokeAndWait(() -> { });
	}

	static String row(JxsrTableModel table, int row) {
		final List<Object> values = new ArrayList<Object>();
		for (int column = 0; column < table.getColumnCount(); column++) {
			values.add(table.getValueAt(row, column));
		}
		return values.toString();
	}

	/**
	 * A data listener that records what it hears, as "created 1:2" and the like.
	 */
	static class Events implements JxsrDataListener {
		/**
		 * Listeners may be called from other threads. Collections.frequency iterates, so await
		 * holds the list's lock while counting.
		 */
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Waits until the event has been heard count times in all.
		 */
		void await(String event, int count) throws InterruptedException {
			// 500 tries 20 ms apart give about ten seconds before the test fails.
			for (int wait = 0; wait < 500; wait++) {
				synchronized (heard) {
					if (Collections.frequency(heard, event) >= count) {
						return;
					}
				}
				Thread.sleep(20);
			}
			fail("not heard " + count + " times: " + event + " in " + heard);
		}

		@Override
		public void beginDownload(String queryId, JxsrDataType[] columns) { heard.add("beginDownload"); }
		@Override
		public void endDownload() { heard.add("endDownload"); }
		@Override
		public void beginUpdate() { heard.add("beginUpdate"); }
		@Override
		public void endUpdate() { heard.add("endUpdate"); }
		@Override
		public void objectDeleted(JEDI jedi, OBJECT_CLASS objectClass) { heard.add("deleted " + jedi.getJediClass() + ":" + jedi.getJediIndex()); }
		@Override
		public void objectCreated(JEDI jedi, OBJECT_CLASS objectClass, JxsrObject object) { heard.add("created " + jedi.getJediClass() + ":" + jedi.getJediIndex()); }
		@Override
		public void objectChanged(JEDI jedi, OBJECT_CLASS objectClass, JxsrObject object) { heard.add("changed " + jedi.getJediClass() + ":" + jedi.getJediIndex()); }
		@Override
		public void expired(String queryName) { }
	}
}
