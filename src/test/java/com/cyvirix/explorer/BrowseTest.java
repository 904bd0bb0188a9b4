/*
 * Walks folders through list taps, the back key and the Home and Files menu items, reading the
 * shown folder from the action bar subtitle. The last step rebuilds the activity without start, so
 * the folder it shows comes from what the app saved itself, not from what the test wrote.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Into a folder, up, back, Home and Files; the last folder is shown again after a restart. */
public class BrowseTest extends ExplorerTest {

    @Test
    public void browseFoldersAndKeepTheLastOne() throws Exception {
        File photos = new File(root, "photos");
        write(new File(photos, "cat.txt"), "cat");
        start(root);

        tap(photos);
        assertEquals(photos.getAbsolutePath(), activity.getActionBar().getSubtitle());
        assertTrue(items().contains(new File(photos, "cat.txt")));

        // null is the list entry that leads to the parent folder.
        tap(null);
        assertEquals(root.getAbsolutePath(), activity.getActionBar().getSubtitle());

        tap(photos);
        activity.onBackPressed();
        settle();
        assertEquals(root.getAbsolutePath(), activity.getActionBar().getSubtitle());

        // Home jumps to external storage, the parent of root, so root has to be tapped again.
        menu(R.id.home);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), activity.getActionBar().getSubtitle());
        tap(root);
        tap(photos);
        menu(R.id.favorites);
        menu(R.id.files);
        assertEquals(photos.getAbsolutePath(), activity.getActionBar().getSubtitle());

        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(FilesActivity.class).setup().get();
        settle();
        assertEquals(photos.getAbsolutePath(), activity.getActionBar().getSubtitle());
    }
}
