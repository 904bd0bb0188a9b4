/*
 * Drives a rename through the file's drawer and checks both outcomes: an empty name is refused,
 * and a valid name replaces the old file on disk and in the list.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import java.io.File;

/** Rename a file; an empty name is refused. */
public class RenameTest extends ExplorerTest {

    @Test
    public void renameAndRefuseAnEmptyName() throws Exception {
        File old = write(new File(root, "old.txt"), "x");
        start(root);
        press(old);
        click(R.id.drawer_rename);

        // An empty name must leave the error on the dialog's name field and the file still on
        // disk.
        type(R.id.name, "");
        press(R.id.rename);
        assertEquals("The name cannot be empty", ((EditText) dialog().findViewById(R.id.name)).getError().toString());
        assertTrue(old.exists());

        type(R.id.name, "new.txt");
        press(R.id.rename);
        assertFalse(old.exists());
        assertTrue(items().contains(new File(root, "new.txt")));
        assertFalse(items().contains(old));
    }
}
