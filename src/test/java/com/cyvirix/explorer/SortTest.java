/*
 * Tests that the sort dialog's saved choice orders the file list and the search results. It also
 * checks the favorites view after two files are marked from their drawers.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** Sort by size, descending, in the files, favorites and search results. */
public class SortTest extends ExplorerTest {

    @Test
    public void sortBySizeDescending() throws Exception {
        File small = write(new File(root, "a-small.txt"), "1");
        File large = write(new File(root, "b-large.txt"), "1234567");
        File middle = write(new File(root, "c-middle.txt"), "123");
        start(root);
        // By default files sort by name: a-small, b-large, c-middle.
        assertEquals(Arrays.asList("Folders", null, "Files", small, large, middle), items());

        menu(R.id.sort);
        ((RadioGroup) dialog().findViewById(R.id.sort)).check(R.id.sort_size);
        ((RadioGroup) dialog().findViewById(R.id.order)).check(R.id.order_desc);
        press(R.id.save);
        // Sizes of 7, 3 and 1 bytes give large, middle, small when descending.
        assertEquals(Arrays.asList("Folders", null, "Files", large, middle, small), items());

        menu(R.id.search);
        type(R.id.query, "txt");
        press(R.id.search);
        // Search results follow the saved sort as well.
        assertEquals(Arrays.asList("Search results", large, middle, small), items());

        // Only the order changes here; the size key saved earlier stays, so the results turn to
        // ascending size.
        menu(R.id.sort);
        ((RadioGroup) dialog().findViewById(R.id.order)).check(R.id.order_asc);
        press(R.id.save);
        assertEquals(Arrays.asList("Search results", small, middle, large), items());

        // Each file is marked as a favorite from its drawer in the file view.
        for (File file : new File[] {small, large}) {
            menu(R.id.files);
            press(file);
            click(R.id.drawer_favorite);
        }
        menu(R.id.favorites);
        assertEquals(Arrays.asList("Favorites", small, large), items());
    }
}
