/*
 * Holds the criteria for one search as plain mutable fields with no validation. The query stays
 * null until it is set, the minimum and maximum sizes both start at -1, and case matching starts
 * off.
 */
package com.cyvirix.explorer;

/**
 * Encapsulates parameters for search documents
 */
public class Search {
    private String query;
    private long minSize = -1;
    private long maxSize = -1;
    private boolean matchCase = false;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public long getMinSize() {
        return minSize;
    }

    public void setMinSize(long minSize) {
        this.minSize = minSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }
}
