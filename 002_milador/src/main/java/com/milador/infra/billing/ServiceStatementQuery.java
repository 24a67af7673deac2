/*
 * Declares one lookup returning a DbIterator for a from/to timestamp pair.
 */
package com.milador.infra.billing;

import com.milador.util.db.DbIterator;

import java.sql.Timestamp;

public interface ServiceStatementQuery {
	DbIterator findByTimePeriod(Timestamp fromDate, Timestamp toDate) throws Exception;
}
