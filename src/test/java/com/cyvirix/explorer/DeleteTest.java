/*
 * Deletes one file from the details panel, then a file and a folder with nested contents as a
 * selection, checking both the disk and the list.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

/** Delete one file, then a selection of a file and a folder with contents. */
public class DeleteTest extends ExplorerTest {

    @Test
    public void deleteOneThenTheSelection() throws Exception {
        File one = write(new File(root, "one.txt"), "1");
        File two = write(new File(root, "two.txt"), "2");
        File folder = new File(root, "folder");
        write(new File(folder, "inner/deep.txt"), "3");
        start(root);

        press(one);
        click(R.id.drawer_delete);
        pressTwice(R.id.delete);
        assertFalse(one.exists());
        assertFalse(items().contains(one));

        select(two, folder);
        click(R.id.batch_delete);
        press(R.id.delete);
        assertFalse(two.exists());
        assertFalse(folder.exists());
        // The shown folder, root, survives the deletion of its children.
        assertTrue(root.exists());
        assertFalse(items().contains(folder));
    }
}
