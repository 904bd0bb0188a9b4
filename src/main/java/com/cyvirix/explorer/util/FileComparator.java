package com.cyvirix.explorer.util;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts files by the rules of CustomComparator. Starts as name, ascending.
 */
public class FileComparator extends CustomComparator implements Comparator<File> {

	public FileComparator() {
		super();
		sort = SORT_NAME;
		order = ORDER_ASCENDING;
	}

	@Override
	public int compare(File lhs, File rhs) {
		return super.compare(lhs, rhs);
	}
}
