package com.milador.infra.billing;

import com.milador.util.db.DbIterator;

import java.io.File;
import java.sql.Timestamp;

/**
 * A service statement: the caller's subclass gives the date formats, the output file, the query
 * (e.g. through a ServiceStatementQuery) and the status texts.
 */
public abstract class ServiceStatement {
	/**
	 * @return the SimpleDateFormat pattern of the from and to dates given to create
	 */
	public abstract String getInputDateTimeFormat();

	/**
	 * @return the SimpleDateFormat pattern of the dates in the statement
	 */
	public abstract String getOutputDateTimeFormat();

	/**
	 * @return the file the statement is written to
	 */
	public abstract File getOutputFile();

	/**
	 * @return the records of the time period, to be read once and closed
	 */
	public abstract DbIterator executeQuery(Timestamp from, Timestamp to) throws Exception;

	/**
	 * @return the text of the status column for a successful or a failed transaction
	 */
	public abstract String getStatusString(boolean ok);

	protected static int min(int a, int b) {
		return a < b ? a : b;
	}
}
