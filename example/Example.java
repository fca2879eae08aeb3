/*
 * The library's example: asks a data server for the units and aircraft of side 1, prints them once
 * the first download has reached the table, then prints the options of one order field.
 *
 *   java -cp target/classes example/Example.java http://localhost:<port>
 */
import com.obmelor.jxsr.Jxsr;
import com.obmelor.jxsr.JxsrOrderFieldQuery;
import com.obmelor.jxsr.JxsrQueryComposition;
import com.obmelor.jxsr.JxsrTableModel;
import com.obmelor.jxsr.MetaTableObjectBuilder;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Example {

	public static void main(String[] args) throws Exception {
		Jxsr.configure(new URL(args[0]), "example", Jxsr.Compression.BINARY);

		final JxsrQueryComposition composition = new JxsrQueryComposition();
		composition.setName("Side 1");
		composition.addObjectClass("unit");
		composition.addObjectClass("aircraft");
		composition.addDataFields(new String[] { "name", "status", "strength", "location", "superior" });
		composition.addEqualCondition("side", "1");

		// The table takes its query from the composition through a MetaTableObjectBuilder and
		// decodes each column by field type.
		final JxsrTableModel table = new JxsrTableModel(new MetaTableObjectBuilder(composition));
		final CountDownLatch downloaded = new CountDownLatch(1);
		// The listener is added before activate, so the first table event counts the latch down
		// and cannot be missed; any later event only lowers a zero count.
		table.addTableModelListener(event -> downloaded.countDown());
		table.activate();
		// Waits at most 30 seconds for that first event; on timeout the program exits with status
		// 1 instead of printing an empty table.
		if (!downloaded.await(30, TimeUnit.SECONDS)) {
			System.err.println("No download reached the table.");
			System.exit(1);
		}

		// One builder serves the header and every row; setLength(0) clears it before each row.
		final StringBuilder line = new StringBuilder();
		for (int column = 0; column < table.getColumnCount(); column++) {
			line.append(column == 0 ? "" : " | ").append(table.getColumnName(column));
		}
		System.out.println(line);
		for (int row = 0; row < table.getRowCount(); row++) {
			line.setLength(0);
			// Each row starts with its object class, then ": " before the first value and " | "
			// between the others, e.g. "unit: v0 | v1".
			line.append(table.getObjectClass(row));
			for (int column = 0; column < table.getColumnCount(); column++) {
				line.append(column == 0 ? ": " : " | ").append(table.getValueAt(row, column));
			}
			System.out.println(line);
		}

		// retrieveContent runs the request for the options of field name in order MOVE before
		// getArray reads them.
		final JxsrOrderFieldQuery options = new JxsrOrderFieldQuery("MOVE", "name", "JDS");
		options.retrieveContent();
		System.out.println("Options of name: " + String.join(", ", options.getArray()));
		System.exit(0);
	}
}
