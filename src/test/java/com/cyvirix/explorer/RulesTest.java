/*
 * Tests the size formatting, extension parsing and comparator rules on their own, without starting
 * the activity.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvirix.explorer.util.FileComparator;
import com.cyvirix.explorer.util.FileUtils;
import com.cyvirix.explorer.util.SearchComparator;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The rules that the list, the panel and opening rest on. */
public class RulesTest extends ExplorerTest {

    @Test
    public void sizesAndExtensions() {
        // 1024 itself is still shown in bytes, 1536 = 1.5 × 1024 gives 1.50 kB, and one byte over
        // 3 MB still rounds to 3.00 MB.
        assertEquals("1024 B", FileUtils.formatSize(1024));
        assertEquals("1.50 kB", FileUtils.formatSize(1536));
        assertEquals("3.00 MB", FileUtils.formatSize(3L * 1024 * 1024 + 1));
        assertEquals("2.00 GB", FileUtils.formatSize(2L * 1024 * 1024 * 1024));
        // The extension is what follows the last dot, in lower case; a trailing dot gives an empty
        // string and no dot gives null.
        assertEquals("gz", FileUtils.parseFileExtension("a.tar.GZ"));
        assertEquals("", FileUtils.parseFileExtension("file."));
        assertNull(FileUtils.parseFileExtension("README"));
    }

    @Test
    public void filesSortBeforeFoldersByNameIgnoringCase() throws Exception {
        File folder = new File(root, "A-folder");
        folder.mkdir();
        File upper = write(new File(root, "B.txt"), "");
        File lower = write(new File(root, "a.txt"), "");
        List<File> files = Arrays.asList(folder, upper, lower);
        // Files come before the folder, and a.txt before B.txt shows that the name order ignores
        // case.
        files.sort(new FileComparator());
        assertEquals(Arrays.asList(lower, upper, folder), files);
    }

    @Test
    public void searchTitleSortsBeforeResults() {
        SearchComparator comparator = new SearchComparator();
        Title title = new Title("Search results", 2);
        // The title row must sort first whichever side of the comparison it is on.
        assertTrue(comparator.compare(title, root) < 0);
        assertTrue(comparator.compare(root, title) > 0);
    }
}
