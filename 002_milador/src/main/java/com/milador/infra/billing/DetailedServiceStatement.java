/*
 * Writes a semicolon-separated detail report for a date range. It starts with two lines beginning
 * with #, the period info and the column names, followed by one line per
 * DetailedServiceStatementRecord from the inherited executeQuery. Date parsing, the output path
 * and error handling follow the same steps as the aggregated statement, and the path is returned
 * even when writing failed.
 */
package com.milador.infra.billing;

import com.milador.util.Log;
import com.milador.util.db.DbIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DetailedServiceStatement extends ServiceStatement {

	public final String create(String fromDate, String toDate) {
		Log.trace(this, "create(" + fromDate + ", " + toDate + ")");

		final String iFmt = getInputDateTimeFormat();
		final String oFmt = getOutputDateTimeFormat();

		// A shorter argument parses against only the leading part of the input pattern.
		final SimpleDateFormat isdf0 = new SimpleDateFormat(iFmt.substring(0, min(iFmt.length(), fromDate.length())));
		final SimpleDateFormat isdf1 = new SimpleDateFormat(iFmt.substring(0, min(iFmt.length(), toDate.length())));
		final Timestamp from = new Timestamp(isdf0.parse(fromDate, new ParsePosition(0)).getTime());
		final Timestamp to = new Timestamp(isdf1.parse(toDate, new ParsePosition(0)).getTime());

		final SimpleDateFormat odsf = new SimpleDateFormat(oFmt);

		final File file = getOutputFile();

		try {
			final PrintStream out = new PrintStream(new FileOutputStream(file));

			final String info = "# info:  from=" + odsf.format(from) + " , to=" + odsf.format(to) + " , created=" + odsf.format(new Date());

			final String header = "# transid ; penid ; UTC time ; service ; status ";

			out.println(info);
			out.println(header);

			// The query runs after the two # lines are written, so if it throws the file holds
			// just those lines and the error is logged.
			final DbIterator data = executeQuery(from, to);

			int count = 0;
			Log.trace(this, "writing records....");
			while (data.hasNext()) {
				count++;

				final DetailedServiceStatementRecord rec= (DetailedServiceStatementRecord) data.next();
				StringBuffer rStr= new StringBuffer("");

				rStr.append(rec.getTransactionId());
				rStr.append(";" + rec.getPenId());
				String datum = odsf.format(rec.getTimestamp());
				rStr.append(";"+ datum);
				// The column headed "service" holds the page address and box id joined by a colon.
				rStr.append(";" + rec.getMagicBoxPageAddress() + ":" + rec.getMagicBoxId());
				// The status text comes from the inherited getStatusString for the record's
				// boolean flag.
				rStr.append(";" + getStatusString(rec.getStatusOk()));

				out.println(rStr);
			}
			Log.trace(this, "finished writing records....");

			if (data != null) {
				data.close();
			}
			out.close();

		}catch(Exception e) {
			// Logged and printed to standard error but not rethrown.
			final String msg = "error creating detailed service statement";
			Log.logError(msg, e);
			System.err.println(new java.util.Date() + " ERROR (" + DetailedServiceStatement.class.getName() + ") " + msg + ": " + e.getMessage());
		}

		final String fs = System.getProperty("file.separator");
		return file.getParent() + fs + file.getName();
	}

}
