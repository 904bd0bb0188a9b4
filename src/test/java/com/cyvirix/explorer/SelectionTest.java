/*
 * Tests selection through the list and the left panel. Selecting two files shows them under a
 * Selection title, opens the panel and enables its batch buttons. Clearing from the panel empties
 * that view, and clearing from the menu reports the count in a toast and leaves the panel's
 * buttons disabled.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Select two files, see them in the selection and the left panel, then clear them. */
public class SelectionTest extends ExplorerTest {

    @Test
    public void selectListAndClear() throws Exception {
        File a = write(new File(root, "a.txt"), "a");
        File b = write(new File(root, "b.txt"), "b");
        start(root);

        // After selecting, the list shows the selection view, so items() holds the title followed
        // by the two files.
        select(a, b);
        assertEquals(Arrays.asList("Selection", a, b), items());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The panel's count and enabled buttons follow the two selected files.
        assertEquals("Selected items (2)", text(R.id.batch_info));
        assertTrue(activity.findViewById(R.id.batch_copy).isEnabled());
        assertTrue(activity.findViewById(R.id.batch_clear).isEnabled());

        click(R.id.batch_clear);
        assertEquals(Collections.singletonList("Selection"), items());

        // Back in the file view, one file is selected from its drawer so that the menu's clear has
        // exactly one item to report.
        menu(R.id.files);
        press(a);
        click(R.id.drawer_select);
        menu(R.id.clear_selection);
        assertEquals("Cleared 1 selected item(s)", ShadowToast.getTextOfLatestToast());
        // a swipe from the left edge opens the panel
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        settle();
        assertEquals("Selected items (0)", text(R.id.batch_info));
        assertFalse(activity.findViewById(R.id.batch_copy).isEnabled());
        assertFalse(activity.findViewById(R.id.batch_delete).isEnabled());
    }
}
