package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

/** The app starts and lists a folder. Prints what it shows, as the README's start command. */
public class StartTest extends ExplorerTest {

    @Test
    public void startListsTheFolder() throws Exception {
        new File(root, "photos").mkdir();
        write(new File(root, "notes.txt"), "hello");

        // the device's storage: 1000 blocks of 4096 bytes, 400 of them free
        ShadowStatFs.registerStats(root, 1000, 400, 400);
        start(root);

        TextView usage = (TextView) activity.findViewById(R.id.usage_description);
        System.out.println("subtitle: " + activity.getActionBar().getSubtitle());
        System.out.println("usage:    " + usage.getText());
        System.out.println("list:     " + items());
        assertEquals(root.getAbsolutePath(), activity.getActionBar().getSubtitle());
        assertEquals(Arrays.asList("Folders", null, new File(root, "photos"), "Files", new File(root, "notes.txt")), items());
        assertEquals(View.VISIBLE, usage.getVisibility());
        assertEquals("2.34 MB used of 3.91 MB (60 %)", usage.getText().toString());
    }
}
