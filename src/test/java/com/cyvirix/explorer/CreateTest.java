/*
 * Creates a folder from the menu and a file from the add button on the Files title row. It checks
 * the empty-name error and the toast shown when a name is already taken.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Create a folder from the menu and a file from the title's add button. */
public class CreateTest extends ExplorerTest {

    @Test
    public void createFolderAndFile() throws Exception {
        start(root);

        menu(R.id.new_folder);
        press(R.id.create);
        assertEquals("The name cannot be empty", ((EditText) dialog().findViewById(R.id.name)).getError().toString());
        // The rejected dialog creates nothing.
        assertEquals(0, root.list().length);
        type(R.id.name, "music");
        press(R.id.create);
        assertTrue(new File(root, "music").isDirectory());
        assertTrue(items().contains(new File(root, "music")));

        menu(R.id.new_folder);
        type(R.id.name, "music");
        press(R.id.create);
        // A second folder with the same name fails, and the toast names it.
        assertEquals("Could not create the folder music", ShadowToast.getTextOfLatestToast());

        // The row's child index matches its adapter position only because the list is not
        // scrolled.
        list().getChildAt(items().indexOf("Files")).findViewById(R.id.add).performClick();
        type(R.id.name, "list.txt");
        press(R.id.create);
        assertTrue(new File(root, "list.txt").isFile());
        assertTrue(items().contains(new File(root, "list.txt")));

        menu(R.id.new_file);
        type(R.id.name, "list.txt");
        press(R.id.create);
        assertEquals("Could not create the file list.txt", ShadowToast.getTextOfLatestToast());
        // A failed create still closes the dialog and leaves only the toast.
        assertFalse(dialog().isShowing());
    }
}
