package com.milador.util.db;

/**
 * The rows of a query result, read once from first to last and then closed.
 */
public interface DbIterator {
	/**
	 * @return true while rows remain
	 */
	boolean hasNext() throws Exception;

	/**
	 * @return the next row
	 */
	Object next() throws Exception;

	/**
	 * Releases the result; called after the last row.
	 */
	void close() throws Exception;
}
