/*
 * Runs the search dialog over a small tree, by name with and without case matching and by a size
 * range. Each run must replace the list with a title row and the matches, with the count in the
 * subtitle. A folder deleted after it was opened must give zero results instead of failing.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** Search below the folder by name, case and size. */
public class SearchTest extends ExplorerTest {

    private File small, big, report;

    /**
     * Sets every field, empty ones included, so each search runs only on the values given here.
     */
    private void search(String query, boolean matchCase, String min, String max) {
        menu(R.id.search);
        type(R.id.query, query);
        ((CheckBox) dialog().findViewById(R.id.match_case)).setChecked(matchCase);
        type(R.id.min_size, min);
        type(R.id.max_size, max);
        press(R.id.search);
    }

    private void assertResults(File... files) {
        assertEquals("Search results", items().get(0));
        // The results are compared as sets, because their order is not what this test checks.
        assertEquals(new HashSet<Object>(Arrays.asList(files)), new HashSet<Object>(items().subList(1, items().size())));
        assertEquals(files.length + " result(s)", activity.getActionBar().getSubtitle());
    }

    @Test
    public void searchByNameCaseAndSize() throws Exception {
        small = write(new File(root, "a/Report-small.txt"), "tiny");
        char[] data = new char[20 * 1024];
        Arrays.fill(data, 'x');
        big = write(new File(root, "a/b/report-big.txt"), new String(data));
        report = new File(root, "c/reports");
        report.mkdirs();
        start(root);

        search("report", false, "", "");
        // Without case matching, the folder named reports matches as well, so the search covers
        // folders as well as files.
        assertResults(small, big, report);

        search("report", true, "", "");
        assertResults(big, report);

        // Only the 20 kB file lies between 10k and 1m; the four-byte file is below the minimum.
        search("", false, "10k", "1m");
        assertResults(big);

        // An upper-case unit fails to parse, puts the error on the field and keeps the dialog
        // open.
        search("", false, "10K", "");
        assertEquals("Error parsing the minimum size", ((EditText) dialog().findViewById(R.id.min_size)).getError().toString());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void searchInAFolderGoneFromDisk() throws Exception {
        File gone = new File(root, "gone");
        gone.mkdir();
        start(gone);
        gone.delete();

        search("x", false, "", "");
        assertResults();
    }
}
