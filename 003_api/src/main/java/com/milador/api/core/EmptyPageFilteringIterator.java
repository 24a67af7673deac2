package com.milador.api.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the pages of another iterator that are not empty (Page.isEmpty()).
 */
public class EmptyPageFilteringIterator implements Iterator {

	private Iterator pages;
	private Page nextPage = null;

	/**
	 * @param pages an iterator over Pages
	 */
	public EmptyPageFilteringIterator(Iterator pages) {
		this.pages = pages;
	}

	public boolean hasNext() {
		while (nextPage == null && pages.hasNext()) {
			Page page = (Page) pages.next();
			if (!page.isEmpty()) {
				nextPage = page;
			}
		}
		return nextPage != null;
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		Page page = nextPage;
		nextPage = null;
		return page;
	}
}
