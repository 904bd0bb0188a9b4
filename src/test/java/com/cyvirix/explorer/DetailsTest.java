/*
 * Long-presses a text file, a zip and a folder and reads the details panel. For the text file it
 * checks the labelled fields; for each kind it checks which action buttons are enabled.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.io.File;

/** A long press opens the details panel, its buttons enabled by the kind of file. */
public class DetailsTest extends ExplorerTest {

    @Test
    public void panelShowsTheFileAndEnablesItsActions() throws Exception {
        File notes = write(new File(root, "notes.txt"), "hello");
        // Only the name makes this a zip; its content is plain text.
        File zip = write(new File(root, "pack.zip"), "not really a zip");
        File photos = new File(root, "photos");
        photos.mkdir();
        start(root);

        press(notes);
        assertTrue(rightOpen());
        assertEquals("Name notes.txt", text(R.id.drawer_name));
        assertEquals("Folder " + root.getAbsolutePath(), text(R.id.drawer_folder));
        // hello is five bytes, shown once in units and once as the raw count.
        assertEquals("Size 5 B (5)", text(R.id.drawer_size));
        // The date is two two-digit fields and a four-digit year, followed by an hours and minutes
        // time.
        assertTrue(text(R.id.drawer_last_modified).matches("Modified \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Type File", text(R.id.drawer_type));
        assertEquals("Permissions rw-", text(R.id.drawer_permissions));
        assertTrue(activity.findViewById(R.id.drawer_open_with).isEnabled());
        assertTrue(activity.findViewById(R.id.drawer_checksum).isEnabled());
        // Extract stays off for a text file and turns on for the .zip name below.
        assertFalse(activity.findViewById(R.id.drawer_extract).isEnabled());

        closePanels();
        press(zip);
        assertTrue(activity.findViewById(R.id.drawer_extract).isEnabled());

        closePanels();
        press(photos);
        assertEquals("Type Folder", text(R.id.drawer_type));
        // A folder can be renamed but not opened, downloaded, sent or extracted, and it has no
        // preview.
        assertFalse(activity.findViewById(R.id.drawer_open_with).isEnabled());
        assertFalse(activity.findViewById(R.id.drawer_download).isEnabled());
        assertFalse(activity.findViewById(R.id.drawer_send).isEnabled());
        assertFalse(activity.findViewById(R.id.drawer_extract).isEnabled());
        assertTrue(activity.findViewById(R.id.drawer_rename).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.drawer_preview).getVisibility());
    }
}
