/*
 * Writes an aggregated per-service report for a date range, either as fixed-width text (create) or
 * as an HTML table (createHtml). Both methods parse the two input strings into timestamps and ask
 * the inherited executeQuery for an iterator of AggregatedServiceStatementRecord rows. They then
 * print a header block and one line per record, and finish with the summed total count. The
 * formats, query and output file come from inherited ServiceStatement methods, and getHeader can
 * be overridden to change the title in both outputs.
 */
package com.milador.infra.billing;

import com.milador.util.Log;
import com.milador.util.StringUtil;
import com.milador.util.db.DbIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AggregatedServiceStatement extends ServiceStatement {

	public String getHeader() {
		return "Aggregated Service Statement";
	}

	/**
	 * Sixty spaces, the most pad can add, so a len greater than the value's length plus 60 would
	 * make substring throw.
	 */
	private static final String PAD = "                                                            ";

	/**
	 * Left-aligns str in a column of exactly len characters by appending PAD and cutting at len,
	 * so longer values are truncated; pad("Activity", 20) gives "Activity" followed by 12 spaces.
	 */
	private final String pad(String str, int len) {
		final String pstr = new StringBuffer().append(str).append(PAD).toString();
		return pstr.substring(0, len);
	}

	/**
	 * Numeric variant, so counts are left-aligned in the same columns as text.
	 */
	private final String pad(int number, int len) {
		return pad("" + number, len);
	}

	public final String create(String fromDate, String toDate) {

		final String iFmt = getInputDateTimeFormat();
		final String oFmt = getOutputDateTimeFormat();

		// Each pattern is cut to the length of its argument via min, so with a 14-character
		// pattern and an 8-character argument only the first 8 pattern characters are used.
		final SimpleDateFormat isdf0 = new SimpleDateFormat(iFmt.substring(0, min(iFmt.length(), fromDate.length())));
		final SimpleDateFormat isdf1 = new SimpleDateFormat(iFmt.substring(0, min(iFmt.length(), toDate.length())));
		// On an unparsable argument parse returns null and getTime then throws outside the try, so
		// that exception reaches the caller.
		final Timestamp from = new Timestamp(isdf0.parse(fromDate, new ParsePosition(0)).getTime());
		final Timestamp to = new Timestamp(isdf1.parse(toDate, new ParsePosition(0)).getTime());

		final SimpleDateFormat odsf = new SimpleDateFormat(oFmt);

		final File file = getOutputFile();

		try {
			// The query runs before the file is opened, so a query failure leaves the file
			// unwritten and is only logged below.
			final DbIterator iter = executeQuery(from, to);
			final PrintStream out = new PrintStream(new FileOutputStream(file));

			out.println(getHeader());
			out.println("Milador Core Services");
			out.println(pad("From", 10) + odsf.format(from));
			out.println(pad("To", 10) + odsf.format(to));
			out.println(pad("Created", 10) + odsf.format(new Date()));
			out.println();
			// Column widths are 20 + 12 + 12 + 12 + 12, and the data rows below use the same
			// widths so values sit under their headings.
			out.print(pad("Activity", 20));
			out.print(pad("Success %", 12));
			out.print(pad("Success", 12));
			out.print(pad("Failure", 12));
			out.println(pad("Total", 12));

			long total = 0L;
			while (iter.hasNext()) {
				final AggregatedServiceStatementRecord record = (AggregatedServiceStatementRecord) iter.next();

				out.print(pad(record.getService(), 20));
				// The ratio is a fraction; rounding ratio * 1000 and dividing by 10.0 keeps one
				// decimal, e.g. 0.8567 becomes 857 and then "85.7 %".
				out.print(pad(Math.round(record.getSuccessfulPercent() * 1000) / 10.0 + " %", 12));
				out.print(pad(record.getSuccessfulCount(), 12));
				out.print(pad(record.getFailedCount(), 12));
				// Sums success plus failure counts over all rows in a long.
				total += record.getTotalCount();
				out.println(pad(record.getTotalCount(), 12));
			}

			// 49 spaces plus the 7 characters of "Total: " reach column 56 (20 + 12 + 12 + 12), so
			// the sum starts where the Total column does.
			out.println(pad("", 49) + "Total: " + total);

			if (iter != null) iter.close();
			out.close();

		} catch(Exception e) {
			// Errors are logged and echoed to standard error but not rethrown, so the caller still
			// receives the path below.
			final String msg = "error creating aggregated service statement";
			Log.logError(msg, e);
			System.err.println(new java.util.Date() + " ERROR (" + AggregatedServiceStatement.class.getName() + ") " + msg + ": " + e.getMessage());
		}

		// The path is rebuilt from the parent directory and the name, and it is returned whether
		// or not writing succeeded.
		final String fs = System.getProperty("file.separator");
		return file.getParent() + fs + file.getName();
	}

	/**
	 * Writes the same data as an HTML page and returns its path, or null when executeQuery throws
	 * before the name is set.
	 */
	public final String createHtml(String fromDate, String toDate) {

		final String iFmt = getInputDateTimeFormat();
		final String oFmt = getOutputDateTimeFormat();

		final SimpleDateFormat isdf0 = new SimpleDateFormat(iFmt.substring(0, min(iFmt.length(), fromDate.length())));
		final SimpleDateFormat isdf1 = new SimpleDateFormat(iFmt.substring(0, min(iFmt.length(), toDate.length())));
		final Timestamp from = new Timestamp(isdf0.parse(fromDate, new ParsePosition(0)).getTime());
		final Timestamp to = new Timestamp(isdf1.parse(toDate, new ParsePosition(0)).getTime());

		final SimpleDateFormat odsf = new SimpleDateFormat(oFmt);
		// Formatted once so the comment line and the Created row show the same time.
		final String now = odsf.format(new Date());

		String filename = null;
		try {
			final DbIterator iter = executeQuery(from, to);

			final File file = getOutputFile();
			final String fs = System.getProperty("file.separator");
			filename = file.getParent() + fs + file.getName();

			// Derives the HTML name from the text output path by passing ".txt" to
			// StringUtil.replace and appending ".html".
			filename = StringUtil.replace(".txt", null, filename) + ".html";
			final PrintStream out = new PrintStream(new FileOutputStream(new File(filename)));

			out.println("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML//EN\">");
			out.println("<!-- created with '" + this.getClass().getName() + "', " + now + " -->");
			out.println("<html>");
			out.println("<head>");
				out.println("<title>" + getHeader() + " - Milador Core Services</title>");
			out.println("</head>");
			out.println("<body>");

			out.println("");
			out.println("<h1>" + getHeader() + "</h1>");
			out.println("<h2>Milador Core Services</h2>");

			// One table holds both the two-cell From/To/Created rows and the five-column service
			// rows.
			out.println("<table>");
			out.println("<tr>");
			out.println("<td>From</td>");
			out.println("<td>" + odsf.format(from) + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>To</td>");
			out.println("<td>" + odsf.format(to) + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>Created</td>");
			out.println("<td>" + now + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th align=\"left\">Service</th>");
			out.println("<th align=\"left\">Success %</th>");
			out.println("<th align=\"left\">Success</th>");
			out.println("<th align=\"left\">Failure</th>");
			out.println("<th align=\"left\">Total</th>");
			out.println("</tr>");
			
			long total = 0L;
			while (iter.hasNext()) {
				final AggregatedServiceStatementRecord record = (AggregatedServiceStatementRecord) iter.next();
				
				out.println("<tr>");
					out.print("<td>" + record.getService() + "</td>");
					out.print("<td>" + Math.round(record.getSuccessfulPercent() * 1000) / 10.0 + " %" + "</td>");
					out.print("<td>" + record.getSuccessfulCount() + "</td>");
					out.print("<td>" + record.getFailedCount() + "</td>");
					total += record.getTotalCount();
					out.println("<td>" + record.getTotalCount() + "</td>");
				out.println("</tr>");
			}
			
			if (iter != null) iter.close();
			// Leaves the first three cells empty and puts the label in the fourth and the sum in
			// the fifth, under the Total heading.
			out.println("<tr><td></td><td></td><td></td><td><b>Total</b></td><td>" + total + "</td></tr>");
			
			out.println("</table>");
			out.println("</body>");
			out.println("</html>");
			out.close();

		} catch(Exception e) {
			// Only logged here; create also writes to standard error.
			Log.logError("error creating aggregated service statement", e);
		}
		
		return filename;
	}
}
