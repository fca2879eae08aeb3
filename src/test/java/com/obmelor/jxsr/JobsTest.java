/*
 * Runs each job of the library as a caller would, against a local data server whose data the tests
 * write line by line. A test writes objects, builds a query composition, activates a table or
 * collection, waits for a count of "endDownload" or "endUpdate" events, pulls updates, and then
 * checks rows, the order of listener events or the requests the server logged. Data lines name the
 * class, its number and the index, so "unit 1 3" is JEDI 1:3. Some tests decode hand-built packets
 * or request streams directly through the connection's JxsrPacket, bypassing activation.
 */
package com.obmelor.jxsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.event.TableModelEvent;

import org.junit.Test;

import stub.DataServer.BitWriter;

/**
 * One test for each job of the library, used as a caller uses it against the data server stand-in.
 */
public class JobsTest extends ServerFixture {

	@Test
	public void configurePointsBothQueryKindsAtLiveOrReplayPaths() throws Exception {
		// FIELDS declares the fields the data lines use; a single unit named A is enough to
		// exercise each request path.
		write(FIELDS, "unit 1 1 | name=A");
		final Events events = new Events();
		table(composition("unit", "name"), events).activate();
		events.await("endDownload", 1);
		new JxsrOrderFieldQuery("MOVE", "name", "JDS").retrieveContent();

		// From here both the table and the order field queries go to the replay path, and the
		// "AAR" order query goes to its own report path, as the request list shows.
		Jxsr.configureForReplay(url(), "replay7", "test", Jxsr.Compression.BINARY);
		final Events replayEvents = new Events();
		final JxsrTableModel replay = table(composition("unit", "name"), replayEvents);
		replay.activate();
		replayEvents.await("endDownload", 1);
		pull(replay);
		replayEvents.await("endUpdate", 1);
		new JxsrOrderFieldQuery("MOVE", "name", "JDS").retrieveContent();
		new JxsrOrderFieldQuery("MOVE", "name", "AAR").retrieveContent();

		// Live downloads post to /jxsr, replay downloads post to the replay path, and a replay
		// pull is a GET with binary packets.
		assertEquals(Arrays.asList(
				"POST /jxsr",
				"GET /jxsr?_interface=test&_order=MOVE&_fill=name",
				"POST /replay7",
				"GET /replay7?_packet=binary&_update=q2",
				"GET /replay7?_interface=test&_order=MOVE&_fill=name",
				"GET /aar/aaras_report/aarobjectlist?_interface=test&_order=MOVE&_fill=name"),
				server.getRequests());
	}

	@Test
	public void tableModelFollowsDownloadAndUpdates() throws Exception {
		// Unit 2 has no location, so its third cell is null.
		write(FIELDS, "unit 1 1 | name=A | strength=5 | location=1.5;2.5", "unit 1 2 | name=B | strength=7");
		final Events events = new Events();
		final JxsrTableModel table = table(composition("unit", "name", "strength", "location"), events);
		final List<Integer> tableEvents = Collections.synchronizedList(new ArrayList<Integer>());
		table.addTableModelListener(event -> tableEvents.add(event.getType()));
		table.activate();
		events.await("endDownload", 1);
		// Lets queued table model events reach the listener before the rows and event types are
		// checked.
		flushSwing();
		assertEquals(3, table.getColumnCount());
		assertEquals("strength", table.getColumnName(1));
		// Column classes follow the field types: name is text, strength an int, location a LatLon.
		assertEquals(Arrays.asList(String.class, Integer.class, LatLon.class),
				Arrays.asList(table.getColumnClass(0), table.getColumnClass(1), table.getColumnClass(2)));
		assertEquals("[A, 5, lat=1.5 lon=2.5]", row(table, 0));
		assertEquals("[B, 7, null]", row(table, 1));
		assertEquals(OBJECT_CLASS.unit, table.getObjectClass(1));

		// Unit 1's strength changes, unit 2 leaves and unit 3 arrives, so the row count stays 2
		// while row 1 becomes C.
		write(FIELDS, "unit 1 1 | name=A | strength=6 | location=1.5;2.5", "unit 1 3 | name=C");
		pull(table);
		events.await("endUpdate", 1);
		flushSwing();
		assertEquals(2, table.getRowCount());
		assertEquals("[A, 6, lat=1.5 lon=2.5]", row(table, 0));
		assertEquals("[C, null, null]", row(table, 1));
		assertEquals(Arrays.asList(TableModelEvent.UPDATE, TableModelEvent.INSERT, TableModelEvent.DELETE,
				TableModelEvent.UPDATE), tableEvents);

		// A create of an object the table holds takes over its row, which a later delete then drops.
		final BitWriter create = new BitWriter();
		// A packet written bit by bit for object 1:3 with the name "C2", as a create for an object
		// the table already holds.
		create.bits(0b10, 6);
		create.value("jedi", "1:3");
		create.bits(0b001, 3);
		create.value("string", "C2");
		create.bits(0, 8);
		((JxsrPacket) table.jxsrConnection.getBroadcaster()).process(new ByteArrayInputStream(create.toPacket()));
		assertEquals(2, table.getRowCount());
		assertEquals("[C2, null, null]", row(table, 1));

		// With deletes ignored, the pull that leaves only unit 1 keeps the row of 1:3;
		// clearOldDeletes then drops it, leaving one row.
		table.setIgnoreDelete(true);
		write(FIELDS, "unit 1 1 | name=A");
		pull(table);
		events.await("endUpdate", 2);
		assertEquals(2, table.getRowCount());
		table.clearOldDeletes();
		assertEquals(1, table.getRowCount());
	}

	@Test
	public void onlyObjectsMeetingEveryConditionArrive() throws Exception {
		// Units 3 to 8 each break exactly one condition, named in their name field: side 2, name
		// Z, strength 100, speed 50, crew 1, heading 91; unit 2 passes through the added side
		// value 3.
		final String line = "unit 1 %d | name=%s | side=%s | strength=%s | speed=%s | crew=%s | heading=%s";
		write("field name string", "field side int", "field strength int", "field speed float",
				"field crew int", "field heading int",
				String.format(line, 1, "A", 1, 200, 10, 2, 90),
				String.format(line, 2, "B", 3, 101, 49.5, 3, -5),
				String.format(line, 3, "side", 2, 200, 10, 2, 0),
				String.format(line, 4, "Z", 1, 200, 10, 2, 0),
				String.format(line, 5, "strength", 1, 100, 10, 2, 0),
				String.format(line, 6, "speed", 1, 200, 50, 2, 0),
				String.format(line, 7, "crew", 1, 200, 10, 1, 0),
				String.format(line, 8, "heading", 1, 200, 10, 2, 91));
		final JxsrQueryComposition composition = composition("unit", "name");
		composition.addEqualCondition("side", "1");
		// A second value on an equal condition widens it: side 1 or side 3 both pass.
		composition.addEqualValue("side", "3");
		composition.addNotEqualCondition("name", "Z");
		final JxsrCondition strength = JxsrCondition.makeGreaterThan("strength", 100);
		// With a second value 99, strength 100 still fails, and heading 91 fails though it is at
		// most 95, so for these comparisons the test expects every listed value to hold.
		strength.addValue(99);
		composition.addCondition(strength);
		composition.addCondition(JxsrCondition.makeLessThan("speed", 50));
		composition.addCondition(JxsrCondition.makeGreaterThanOrEqual("crew", 2));
		composition.addCondition(JxsrCondition.makeLessThanOrEqual("heading", new Object[] { 90, 95 }));
		final Events events = new Events();
		final JxsrTableModel table = table(composition, events);
		table.activate();
		events.await("endDownload", 1);
		assertEquals(2, table.getRowCount());
		assertEquals("[A][B]", row(table, 0) + row(table, 1));
	}

	/** A caller's own object, filled column by column. */
	public static class Unit extends AbstractJediJxsrObject {
		public String name;
		public int strength;

		/**
		 * Copies the class and index of the given JEDI into the inherited identity fields.
		 */
		Unit(JEDI jedi) {
			jediClass = jedi.getJediClass();
			jediIndex = jedi.getJediIndex();
		}
	}

	/** Names from a primary query and strengths from a secondary one. */
	static class UnitBuilder extends AbstractJxsrObjectBuilder {
		/**
		 * A null mapping gives columns in primary then secondary order, name then strength; a
		 * given mapping names the column at each position.
		 */
		private final String[] mapping;
		private final String[] columns;
		private final JxsrQuery query = new JxsrQuery("unit", new String[] { "name" });
		private final JxsrQuery[] secondaries = { new JxsrQuery("unit", new String[] { "strength" }) };

		/**
		 * With mapping {"strength", "name"} column 0 is strength, so setColumn must go by name,
		 * not by position.
		 */
		UnitBuilder(String[] mapping) {
			this.mapping = mapping;
			columns = mapping != null ? mapping : new String[] { "name", "strength" };
		}

		@Override
		public JxsrObject createObject(JEDI jedi, OBJECT_CLASS objectClass, JxsrDataType[] types) { return new Unit(jedi); }
		@Override
		public JxsrQuery getQuery() { return query; }
		@Override
		public JxsrQuery[] getSecondaryQueries() { return secondaries; }
		@Override
		public String[] getColumnMapping() { return mapping; }
		@Override
		public boolean isCompatible(OBJECT_CLASS objectClass) { return true; }
		@Override
		protected String getColumnName(int column) { return columns[column]; }

		/**
		 * Chooses the field by column name, so with either mapping the string reaches name and the
		 * int reaches strength.
		 */
		@Override
		public void setColumn(JxsrObject object, int column, String data) {
			if (getColumnName(column).equals("name")) {
				((Unit) object).name = data;
			}
		}

		@Override
		public void setColumn(JxsrObject object, int column, int data) {
			if (getColumnName(column).equals("strength")) {
				((Unit) object).strength = data;
			}
		}
	}

	/**
	 * Keeps its objects in a TreeMap by JEDI, so iteration runs by class then index and the test
	 * sees unit 1 before unit 2.
	 */
	static class Units extends JxsrCollection<Unit> {
		private JxsrObjectBuilder builder;
		final Map<JEDI, Unit> units = new TreeMap<JEDI, Unit>();

		/**
		 * The builder given here goes to the superclass; the local builder field is set only
		 * through setBuilder.
		 */
		Units(JxsrObjectBuilder builder) {
			super(builder);
		}

		@Override
		public JxsrObjectBuilder getBuilder(JEDI jedi) { return builder; }
		@Override
		public void setBuilder(JxsrObjectBuilder builder) { this.builder = builder; }
		@Override
		public JxsrObject find(JEDI jedi, OBJECT_CLASS objectClass) { return units.get(jedi); }
		@Override
		public Iterator<Unit> iterator() { return units.values().iterator(); }
		@Override
		public void beginDownload(String queryId, JxsrDataType[] columns) { }
		@Override
		public void endDownload() { }
		@Override
		public void beginUpdate() { }
		@Override
		public void endUpdate() { }
		@Override
		public void objectDeleted(JEDI jedi, OBJECT_CLASS objectClass) { units.remove(jedi); }
		@Override
		public void objectCreated(JEDI jedi, OBJECT_CLASS objectClass, JxsrObject object) { units.put(jedi, (Unit) object); }
		@Override
		public void objectChanged(JEDI jedi, OBJECT_CLASS objectClass, JxsrObject object) { }
	}

	@Test
	public void customCollectionGetsSecondaryColumnsAfterPrimaryOrByMapping() throws Exception {
		// Runs once without a mapping and once with the columns reversed; both runs must fill each
		// Unit the same way.
		for (String[] mapping : Arrays.asList(null, new String[] { "strength", "name" })) {
			write(FIELDS, "unit 1 1 | name=A | strength=5", "unit 1 2 | name=B | strength=200");
			final Units units = new Units(new UnitBuilder(mapping));
			collections.add(units);
			final Events events = new Events();
			units.addListener(events);
			units.activate();
			// Waits for the first endUpdate, by which the secondary query has filled the strengths
			// the assertion below expects.
			events.await("endUpdate", 1);
			final List<String> filled = new ArrayList<String>();
			for (Unit unit : units) {
				filled.add(unit.toUserString() + " " + unit.name + " " + unit.strength);
			}
			assertEquals(Arrays.asList("unit 1 A 5", "unit 2 B 200"), filled);

			// A change in a secondary column reaches the listeners and moves objects in and out of a view.
			final Strong strong = new Strong();
			// Added after the first fill, Strong hears a replay with unit 2 (strength 200 over
			// 100), then the update moves unit 1 in at 150 and unit 2 out at 7.
			units.addListener(strong);
			write(FIELDS, "unit 1 1 | name=A | strength=150", "unit 1 2 | name=B | strength=7");
			pull(units);
			events.await("endUpdate", 2);
			// Once as the secondary download fills the objects, once for this update.
			assertEquals(2, Collections.frequency(events.heard, "changed 1:1"));
			assertEquals(2, Collections.frequency(events.heard, "changed 1:2"));
			assertEquals(Arrays.asList("beginDownload", "created 2", "endDownload", "created 1", "deleted 2"), strong.heard);
		}
	}

	/** A view of the objects whose strength is over 100, in a table or in Units. */
	static class Strong implements JxsrSecondaryCollection {
		final Set<JEDI> members = Collections.synchronizedSet(new TreeSet<JEDI>());
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void beginDownload() { heard.add("beginDownload"); }
		@Override
		public void endDownload() { heard.add("endDownload"); }
		@Override
		public void beginUpdate() { }
		@Override
		public void endUpdate() { }
		@Override
		public void objectCreated(JxsrObject object) { members.add(object.getJedi()); heard.add("created " + object.getJedi().getJediIndex()); }
		@Override
		public void objectChanged(JxsrObject object) { heard.add("changed " + object.getJedi().getJediIndex()); }
		@Override
		public void objectDeleted(JxsrObject object) { members.remove(object.getJedi()); heard.add("deleted " + object.getJedi().getJediIndex()); }
		@Override
		public boolean isValid(JxsrObject object) {
			// Reads strength from a Unit field or from column 1 of a MetaJxsrObject, the strength
			// column in the tables these tests build with name then strength.
			final Object strength = object instanceof Unit ? ((Unit) object).strength : ((MetaJxsrObject) object).getColumnData(1);
			// A table row may hold null strength, so null counts as not strong; a Unit's int field
			// is never null.
			return strength != null && (Integer) strength > 100;
		}
		@Override
		public boolean contains(JEDI jedi) { return members.contains(jedi); }
	}

	@Test
	public void filteredViewFollowsObjectsInAndOut() throws Exception {
		write(FIELDS, "unit 1 1 | name=A | strength=200", "unit 1 2 | name=B | strength=50");
		final Events events = new Events();
		final JxsrTableModel table = table(composition("unit", "name", "strength"), events);
		final Strong late = new Strong();
		// This listener adds late while the download is starting, to check a listener added in the
		// middle of a download.
		table.addListener(new Events() {
			@Override
			public void beginDownload(String queryId, JxsrDataType[] columns) { table.addListener(late); }
		});
		table.activate();
		events.await("endDownload", 1);
		final Strong strong = new Strong();
		table.addListener(strong);
		// Added after the download, strong still gets a replay of it holding only unit 1, the one
		// over 100.
		assertEquals(Arrays.asList("beginDownload", "created 1", "endDownload"), strong.heard);

		// The first pull drops unit 1 to 50 and raises unit 2 to 200, so strong hears deleted 1
		// then created 2; the second pull takes unit 2 from 200 to 300, so it stays in and is only
		// changed.
		write(FIELDS, "unit 1 1 | name=A | strength=50", "unit 1 2 | name=B | strength=200");
		pull(table);
		events.await("endUpdate", 1);
		write(FIELDS, "unit 1 1 | name=A | strength=50", "unit 1 2 | name=B | strength=300");
		pull(table);
		events.await("endUpdate", 2);
		// Replays the current view to strong as a fresh download holding only unit 2.
		table.requestDownload(strong);
		assertEquals(Arrays.asList("beginDownload", "created 1", "endDownload", "deleted 1", "created 2",
				"changed 2", "beginDownload", "created 2", "endDownload"), strong.heard);
		// Added during the download, it hears that download, its replay, then each event once.
		assertEquals(Arrays.asList("beginDownload", "created 1", "endDownload", "beginDownload", "created 1",
				"endDownload", "deleted 1", "created 2", "changed 2"), late.heard);
	}

	@Test
	public void verifierHoldsBackCreatesAndTheirChangesUntilValid() throws Exception {
		write(FIELDS, "unit 1 1 | name=A | strength=5", "unit 1 2 | name=B | strength=5");
		final AtomicBoolean accept = new AtomicBoolean(false);
		final Events events = new Events();
		final JxsrTableModel table = table(composition("unit", "name", "strength"), events);
		// While accept is false every object is refused, so the download and first update create
		// nothing and listeners hear only begin and end events.
		table.setObjectVerifier(object -> accept.get());
		table.activate();
		events.await("endDownload", 1);
		write(FIELDS, "unit 1 1 | name=A | strength=6");
		pull(table);
		events.await("endUpdate", 1);
		assertEquals(0, table.getRowCount());
		assertEquals(Arrays.asList("beginDownload", "endDownload", "beginUpdate", "endUpdate"), events.heard);

		// Once accepted, the next pull creates unit 1 once with its latest strength 6; unit 2,
		// gone from the data by then, is never created.
		accept.set(true);
		pull(table);
		events.await("endUpdate", 2);
		assertEquals(1, table.getRowCount());
		assertEquals("[A, 6]", row(table, 0));
		assertEquals(1, Collections.frequency(events.heard, "created 1:1"));
		assertFalse(events.heard.toString(), events.heard.contains("created 1:2"));
	}

	@Test
	public void dataListenerHearsDownloadAndUpdateEvents() throws Exception {
		write(FIELDS, "unit 1 1 | name=A", "unit 1 2 | name=B");
		final Events events = new Events();
		final JxsrTableModel table = table(composition("unit", "name"), events);
		table.activate();
		events.await("endDownload", 1);
		write(FIELDS, "unit 1 1 | name=A2", "unit 1 3 | name=C");
		pull(table);
		events.await("endUpdate", 1);
		// Within the update, creates come first, then changes, then deletes.
		assertEquals(Arrays.asList("beginDownload", "created 1:1", "created 1:2", "endDownload",
				"beginUpdate", "created 1:3", "changed 1:1", "deleted 1:2", "endUpdate"), events.heard);
	}

	@Test
	public void everyColumnTypeDecodes() throws Exception {
		// Replaces the data with a prepared sample covering every field type; the composition adds
		// aircraft and ship so all three classes arrive.
		Files.copy(Paths.get("stubs", "sample.data"), data, StandardCopyOption.REPLACE_EXISTING);
		final JxsrQueryComposition composition = composition("unit", "name", "side", "status", "ready", "grade",
				"crew", "heading", "fuel", "strength", "kills", "speed", "range", "location", "arrival", "station",
				"airPoint", "groundPoint", "seaPoint", "sectors", "waypoints", "alerts", "superior");
		composition.addObjectClass("aircraft");
		composition.addObjectClass("ship");
		final Events events = new Events();
		final JxsrTableModel table = table(composition, events);
		table.activate();
		events.await("endDownload", 1);
		assertEquals(5, table.getRowCount());
		assertEquals("[1st Battalion, 1, 1021, true, null, null, null, null, 600, null, null, null, "
				+ "lat=34.5 lon=69.25, time=1.5 text=D+1 06:00, null, null, "
				+ "lat=34.5 lon=69.5 leaveTime=12.0 type=2 strength=75, null, null, null, null, null]", row(table, 0));
		assertEquals("[2nd Battalion, 1, 3, false, null, null, null, null, 450, null, null, null, null, null, null, "
				+ "null, null, null, null, null, null, JEDI(1:1)]", row(table, 1));
		assertEquals("[Eagle 1, 1, 700, null, 65, 2, -90, 60000, null, 3, 250.5, 1200.125, lat=34.75 lon=69.0, null, "
				+ "range=5.0 bearing=90.0 method=1, lat=34.0 lon=69.0 leaveTime=2.5 type=1 altitude=3000.0, null, null, "
				+ "{4, 5, 6}, {lat=34.0 lon=69.0, lat=34.5 lon=69.5}, {1021, 2}, JEDI(1:1)]", row(table, 3));
		// The declared class of column 11 matches the class of the value actually decoded on row
		// 3.
		assertEquals(table.getColumnClass(11), table.getValueAt(3, 11).getClass());
		assertEquals("[Frigate, 1, 2, null, null, null, null, null, null, null, 15.5, null, lat=25.0 lon=57.0, null, "
				+ "null, null, null, lat=25.0 lon=57.5 leaveTime=4.0 type=3 speed=12.0, null, null, null, null]", row(table, 4));
	}

	@Test
	public void serverErrorsThrowAndWarningsStillApply() throws Exception {
		write(FIELDS, "unit 1 1 | name=A");
		final Events events = new Events();
		final JxsrTableModel table = table(composition("unit", "name", "strength"), events);
		// Feeding the connection's packet decoder a request stream directly decodes it on this
		// thread, without activation.
		final JxsrPacket packet = (JxsrPacket) table.jxsrConnection.getBroadcaster();
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured because the warning for the missing field is printed on System.out.
		System.setOut(new PrintStream(printed, true));
		try {
			packet.process(table.getBuilder(null).getQuery().requestDownload());
		} finally {
			System.setOut(out);
		}
		// A field no object has only warns; the row still arrives with null in that column.
		assertTrue(printed.toString(), printed.toString().contains("(i) JXSR: no object sent has field strength"));
		assertEquals("[A, null]", row(table, 0));

		try {
			// An unknown field is a server error, which process throws as a JxsrException carrying
			// the error list.
			packet.process(new JxsrQuery("unit", new String[] { "nosuch" }).requestDownload());
			fail("no exception");
		} catch (JxsrException e) {
			assertEquals("JXSR Errors: unknown field: nosuch\n", e.getMessage());
		}

		// A pull whose packet fails still closes its response.
		final AtomicBoolean closed = new AtomicBoolean(false);
		// The query wraps its response stream to record close, so the test can see whether a pull
		// whose decoding fails still closes it.
		table.jxsrConnection.configure(new JxsrQuery("unit", new String[] { "nosuch" }) {
			@Override
			InputStream requestDownload() throws IOException {
				return new FilterInputStream(super.requestDownload()) {
					@Override
					public void close() throws IOException {
						closed.set(true);
						super.close();
					}
				};
			}
		});
		pull(table);
		// Polls up to 100 times, 20 ms apart, about two seconds, since the pull runs on another
		// thread.
		for (int wait = 0; wait < 100 && !closed.get(); wait++) {
			Thread.sleep(20);
		}
		assertTrue("the response of a failed pull is left open", closed.get());
	}

	@Test
	public void orderFieldOptionsSortedAsTextOrNumbersAndRestricted() throws Exception {
		write(FIELDS, "unit 1 1 | name=Bravo | side=1 | strength=30", "unit 1 2 | name=Alpha | side=2 | strength=4",
				"unit 1 3 | name=Charlie | side=2 | strength=100", "unit 1 4 | name=Alpha | side=1 | strength=4");
		// The fourth argument names the restriction field; options are distinct and sorted, so the
		// two Alphas give one option.
		final JxsrOrderFieldQuery names = new JxsrOrderFieldQuery("MOVE", "name", "JDS", "side");
		names.retrieveContent();
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), Arrays.asList(names.getArray()));
		// Restricting to side 2 leaves Alpha (unit 2) and Charlie.
		names.setRestrictFieldValue("2");
		names.retrieveContent();
		assertEquals(Arrays.asList("Alpha", "Charlie"), Arrays.asList(names.getArray()));

		final JxsrOrderFieldQuery strengths = new JxsrOrderFieldQuery("MOVE", "strength", "JDS");
		// Int mode sorts numerically, 4, 30, 100, rather than as text, and the two strengths of 4
		// give one option.
		strengths.setIntMode(true);
		strengths.retrieveContent();
		assertEquals(Arrays.asList(4, 30, 100), strengths.getValueList());

		final int requests = server.getRequests().size();
		// The static flag is reset in finally so it cannot leak into other tests; while set,
		// retrieveContent sends no request and the side 2 options remain.
		JxsrOrderFieldQuery.disable_queries = true;
		try {
			names.setRestrictFieldValue("1");
			names.retrieveContent();
		} finally {
			JxsrOrderFieldQuery.disable_queries = false;
		}
		assertEquals(requests, server.getRequests().size());
		assertEquals(Arrays.asList("Alpha", "Charlie"), Arrays.asList(names.getArray()));
	}
}
