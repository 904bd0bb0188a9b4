/*
 * Copies and moves one file from the details panel and a selection from the batch buttons, picking
 * target in the folder chooser each time. Copy must leave the sources in place. Move must remove
 * them from disk and from the list.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import java.io.File;

/** Copy and move, one file or the selection, into a folder picked in the chooser. */
public class CopyMoveTest extends ExplorerTest {

    @Test
    public void copyOneThenTheSelection() throws Exception {
        File a = write(new File(root, "a.txt"), "alpha");
        File b = write(new File(root, "b.txt"), "beta");
        File target = new File(root, "target");
        target.mkdir();
        start(root);

        press(a);
        click(R.id.drawer_copy);
        choose("target");
        // Tapping again while the copy runs still leaves a single five-byte copy, the length of
        // alpha.
        pressTwice(R.id.copy);
        assertTrue(a.exists());
        assertEquals(5, new File(target, "a.txt").length());
        // The message counts the items and names the target folder; its link opens that folder in
        // the list.
        assertEquals("1 item(s) copied to target", text(R.id.message));
        click(R.id.link);
        assertTrue(items().contains(new File(target, "a.txt")));

        // Going back up to root and removing the earlier copy means only the batch can account for
        // both files in target.
        tap(null);
        new File(target, "a.txt").delete();
        select(a, b);
        click(R.id.batch_copy);
        choose("target");
        press(R.id.copy);
        assertTrue(new File(target, "a.txt").exists() && new File(target, "b.txt").exists());
        assertTrue(a.exists() && b.exists());
    }

    @Test
    public void moveOneThenTheSelection() throws Exception {
        File a = write(new File(root, "a.txt"), "alpha");
        File b = write(new File(root, "b.txt"), "beta");
        File c = write(new File(root, "c.txt"), "gamma");
        File target = new File(root, "target");
        target.mkdir();
        start(root);

        press(a);
        click(R.id.drawer_move);
        choose("target");
        pressTwice(R.id.move);
        assertFalse(a.exists());
        assertTrue(new File(target, "a.txt").exists());
        assertFalse(items().contains(a));

        select(b, c);
        click(R.id.batch_move);
        choose("target");
        press(R.id.move);
        assertFalse(b.exists() || c.exists());
        // The moved file keeps its content, the four bytes of beta.
        assertEquals("beta".length(), new File(target, "b.txt").length());
        assertTrue(new File(target, "c.txt").exists());
    }
}
