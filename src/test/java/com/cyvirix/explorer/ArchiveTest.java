/*
 * Drives archiving and extracting through the details panel, the selection menu and the folder
 * chooser, then reads the zips back with java.util.zip. entries collects a zip's entry names. zip
 * builds a zip in root in which each entry holds its own name as text, so an extracted file's
 * length shows its content arrived whole. The extract case also feeds an entry that climbs out
 * with .. and checks that nothing lands outside the chosen folder.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Archive to a zip, one file or the selection; extract a zip into a folder. */
public class ArchiveTest extends ExplorerTest {

    private Set<String> entries(File zip) throws Exception {
        Set<String> names = new HashSet<String>();
        ZipInputStream input = new ZipInputStream(new FileInputStream(zip));
        for (ZipEntry entry; (entry = input.getNextEntry()) != null; ) {
            names.add(entry.getName());
        }
        input.close();
        return names;
    }

    private File zip(String name, String... entries) throws Exception {
        File zip = new File(root, name);
        ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zip));
        for (String entry : entries) {
            output.putNextEntry(new ZipEntry(entry));
            output.write(entry.getBytes("UTF-8"));
        }
        output.close();
        return zip;
    }

    @Test
    public void archiveOneThenTheSelection() throws Exception {
        File a = write(new File(root, "a.txt"), "alpha");
        File docs = new File(root, "docs");
        write(new File(docs, "b.txt"), "beta");
        start(root);

        press(a);
        click(R.id.drawer_archive);
        press(R.id.choose);
        press(R.id.archive);
        // Archiving with an empty name puts the error on the name field and keeps the dialog open.
        assertEquals("The name cannot be empty", ((EditText) dialog().findViewById(R.id.name)).getError().toString());
        type(R.id.name, "one.zip");
        pressTwice(R.id.archive);
        // Entry names are paths from the archived item's folder with a leading slash, so the
        // folder's own file appears below as /docs/b.txt.
        assertEquals(Set.of("/a.txt"), entries(new File(root, "one.zip")));
        assertTrue(items().contains(new File(root, "one.zip")));

        select(a, docs);
        click(R.id.batch_archive);
        // The chooser opens in the shown folder, root, and choosing it without moving puts the
        // archive there.
        press(R.id.choose);
        type(R.id.name, "all.zip");
        press(R.id.archive);
        assertEquals(Set.of("/a.txt", "/docs/b.txt"), entries(new File(root, "all.zip")));
    }

    @Test
    public void extractIntoAFolderAndRejectEscapes() throws Exception {
        File good = zip("good.zip", "x.txt", "sub/y.txt");
        File bad = zip("bad.zip", "../escaped.txt");
        File out = new File(root, "out");
        out.mkdir();
        start(root);

        press(good);
        click(R.id.drawer_extract);
        choose("out");
        pressTwice(R.id.extract);
        // x.txt holds its own name, so a matching length means its bytes came out whole.
        assertEquals("x.txt".length(), new File(out, "x.txt").length());
        assertTrue(new File(out, "sub/y.txt").exists());

        press(bad);
        click(R.id.drawer_extract);
        choose("out");
        press(R.id.extract);
        // Following ../escaped.txt from out would put the file in root, beside out.
        assertFalse(new File(root, "escaped.txt").exists());
    }
}
