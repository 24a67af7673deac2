/*
 * Checks the aggregated and detailed billing statements by subclassing each one anonymously with
 * fixed date formats, an output file in a temporary folder and a query over fixed rows. The query
 * helper records the time period it is asked for in the shared asked array. Each test can then
 * check how its input date text was parsed before it reads back the file that create or createHtml
 * wrote.
 */
package com.milador.infra.billing;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.milador.util.db.DbIterator;

public class ServiceStatementTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * From and to of the last findByTimePeriod call, in that order; JUnit 4 makes a new test
	 * instance per test method, so the values never carry over between tests.
	 */
	Timestamp[] asked = new Timestamp[2];

	/** The query of a caller's statement: a ServiceStatementQuery over fixed rows. */
	ServiceStatementQuery query(final List rows) {
		return new ServiceStatementQuery() {
			public DbIterator findByTimePeriod(Timestamp fromDate, Timestamp toDate) {
				asked[0] = fromDate;
				asked[1] = toDate;
				// The iterator is taken when the query runs, so each call walks the rows from the
				// first one; close has nothing to release.
				final Iterator it = rows.iterator();
				return new DbIterator() {
					public boolean hasNext() { return it.hasNext(); }
					public Object next() { return it.next(); }
					public void close() { }
				};
			}
		};
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** An aggregated statement as text and as HTML. */
	@Test
	public void aggregated() throws IOException {
		// Email has counts 3 and 1, Fax 0 and 2. The expected text gives row totals 4 and 2 and a
		// grand total of 6, and each percentage is the first count over the row total: 3 of 4 is
		// 75.0 %, 0 of 2 is 0.0 %.
		final ServiceStatementQuery q = query(Arrays.asList(new AggregatedServiceStatementRecord("Email", 3, 1),
			new AggregatedServiceStatementRecord("Fax", 0, 2)));
		final File out = new File(dir.getRoot(), "agg.txt");
		AggregatedServiceStatement s = new AggregatedServiceStatement() {
			public String getInputDateTimeFormat() { return "yyyy-MM-dd HH:mm"; }
			public String getOutputDateTimeFormat() { return "yyyy-MM-dd"; }
			public File getOutputFile() { return out; }
			public DbIterator executeQuery(Timestamp from, Timestamp to) throws Exception { return q.findByTimePeriod(from, to); }
			public String getStatusString(boolean ok) { return ok ? "OK" : "FAILED"; }
		};
		// create returns the path of the file it wrote. The from text has no time although the
		// input format asks for one; the test expects it accepted, with the to time parsed to
		// 12:30.
		String text = read(s.create("2024-01-02", "2024-02-01 12:30"));
		assertEquals(Timestamp.valueOf("2024-02-01 12:30:00"), asked[1]);
		// The output format drops the 12:30 of the to date.
		assertTrue(text, text.startsWith("Aggregated Service Statement\nMilador Core Services\nFrom      2024-01-02\nTo        2024-02-01\n"));
		assertTrue(text.indexOf("\nEmail               75.0 %      3           1           4           \n"
			+ "Fax                 0.0 %       0           2           2           \n" + String.format("%49sTotal: 6\n", "")) > 0);

		// The asserted path puts the HTML beside agg.txt as agg.html.
		String html = s.createHtml("2024-01-02", "2024-02-01");
		assertEquals(new File(dir.getRoot(), "agg.html").getPath(), html);
		assertTrue(read(html).indexOf("<td>Email</td><td>75.0 %</td><td>3</td><td>1</td><td>4</td>") > 0);
	}

	/** A detailed statement, one line per transaction with the caller's status texts. */
	@Test
	public void detailed() throws IOException {
		final ServiceStatementQuery q = query(Arrays.asList(
			new DetailedServiceStatementRecord("pen1", "t1", "7", "1.2.3.4", true, Timestamp.valueOf("2024-01-05 10:00:00")),
			new DetailedServiceStatementRecord("pen2", "t2", "8", "1.2.3.5", false, Timestamp.valueOf("2024-01-06 11:00:00"))));
		final File out = new File(dir.getRoot(), "detail.txt");
		DetailedServiceStatement s = new DetailedServiceStatement() {
			public String getInputDateTimeFormat() { return "yyyy-MM-dd"; }
			public String getOutputDateTimeFormat() { return "yyyy-MM-dd HH:mm"; }
			public File getOutputFile() { return out; }
			public DbIterator executeQuery(Timestamp from, Timestamp to) throws Exception { return q.findByTimePeriod(from, to); }
			public String getStatusString(boolean ok) { return ok ? "OK" : "FAILED"; }
		};
		String text = read(s.create("2024-01-01", "2024-02-01"));
		// The date-only input format parses the from text to midnight.
		assertEquals(Timestamp.valueOf("2024-01-01 00:00:00"), asked[0]);
		// Only the prefix is checked, because the created field depends on when the test runs.
		assertTrue(text, text.startsWith("# info:  from=2024-01-01 00:00 , to=2024-02-01 00:00 , created="));
		// Each line is the transaction id, the pen id, the time in the output format, the fourth
		// and third record arguments joined by a colon, and the caller's status text, so the
		// printed order differs from the constructor order.
		assertTrue(text.endsWith("\n# transid ; penid ; UTC time ; service ; status \n"
			+ "t1;pen1;2024-01-05 10:00;1.2.3.4:7;OK\nt2;pen2;2024-01-06 11:00;1.2.3.5:8;FAILED\n"));
	}
}
