/*
 * Compares two files by a chosen key and direction for listing. Directories always sort after
 * files whatever the direction; two directories or two files are compared by name, ignoring case,
 * by length or by modification time. Each raw result is multiplied by order, so 1 keeps the
 * ascending result and -1 reverses it, and any unknown sort value falls back to name.
 */
package com.cyvirix.explorer.util;

import java.io.File;

public class CustomComparator
{
    public static final int ORDER_ASCENDING = 1;
    public static final int ORDER_DESCENDING = -1;
    public static final int SORT_NAME = 0;
    public static final int SORT_SIZE = 1;
    public static final int SORT_MODIFIED = 2;

    /**
     * Both fields start at 0 until set; with order 0 every comparison between two files or two
     * directories returns 0.
     */
    protected int order;
    protected int sort;

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public int getSort()
    {
        return sort;
    }

    public void setSort(int sort)
    {
        this.sort = sort;
    }

    protected static int compareName(File lhs, File rhs, int order)
    {
        // For example, "Beta" against "alpha" is positive ignoring case, and with order -1 it
        // turns negative, putting Beta first.
        return lhs.getName().compareToIgnoreCase(rhs.getName()) * order;
    }

    protected static int compareSize(File lhs, File rhs, int order)
    {
        // Long.compare gives -1, 0 or 1, so multiplying by order cannot overflow.
        return Long.compare(lhs.length(), rhs.length()) * order;
    }

    protected static int compareModified(File lhs, File rhs, int order)
    {
        return Long.compare(lhs.lastModified(), rhs.lastModified()) * order;
    }

    protected int compare(File lhs, File rhs)
    {
        int result;

        if (lhs.isDirectory() && rhs.isDirectory())
        {
            switch (sort)
            {
                case SORT_NAME:
                    result = compareName(lhs, rhs, order);
                    break;
                case SORT_SIZE:
                    result = compareSize(lhs, rhs, order);
                    break;
                case SORT_MODIFIED:
                    result = compareModified(lhs, rhs, order);
                    break;
                default:
                    result = compareName(lhs, rhs, order);
                    break;
            }
        } else
        if (lhs.isDirectory())
        {
            // Returned without applying order, so directories stay after files in both directions.
            result = 1;
        } else
        if (rhs.isDirectory())
        {
            result = -1;
        } else
        {
            switch (sort)
            {
                case SORT_NAME:
                    result = compareName(lhs, rhs, order);
                    break;
                case SORT_SIZE:
                    result = compareSize(lhs, rhs, order);
                    break;
                case SORT_MODIFIED:
                    result = compareModified(lhs, rhs, order);
                    break;
                default:
                    result = compareName(lhs, rhs, order);
                    break;
            }
        }

        return result;
    }
}
