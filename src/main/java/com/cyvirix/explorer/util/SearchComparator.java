/*
 * Lets the file sort rules of CustomComparator order a mixed list of File objects and other items,
 * placing the other items first.
 */
package com.cyvirix.explorer.util;

import java.io.File;
import java.util.Comparator;

public class SearchComparator extends CustomComparator implements Comparator<Object> {

	public SearchComparator() {
		super();
		sort = SORT_NAME;
		order = ORDER_ASCENDING;
	}

	public SearchComparator(int sort, int order) {
		super();
		this.sort = sort;
		this.order = order;
	}

	// files are compared normally; non-file items (the title) sort before files and are equal among themselves
	@Override
	public int compare(Object o1, Object o2) {

		// A default of 1 covers the case where o1 is a File and o2 is not, so the file sorts after
		// the item.
		int result = 1;

		if (o1 instanceof File && o2 instanceof File) {
			result = super.compare((File) o1, (File) o2);
		} else if (!(o1 instanceof File) && !(o2 instanceof File)) {
			result = 0;
		} else if (!(o1 instanceof File)) {
			result = -1;
		}

		return result;
	}

	/**
	 * Copies only the sort and order fields of the given comparator.
	 */
	public static SearchComparator fromFileComparator(FileComparator fc) {

		return new SearchComparator(fc.sort, fc.order);
	}
}
