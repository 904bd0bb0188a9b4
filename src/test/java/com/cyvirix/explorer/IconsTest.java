/*
 * Checks the list icon chosen for a folder, the parent entry, a pdf, a zip and other files, and
 * that an image gets a bitmap thumbnail. A 400 by 200 image becomes a 48 by 48 square in the list
 * and fits at 320 by 160 in the details panel.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Icons for folders, the parent, file types, image thumbnails, and the details panel's preview. */
public class IconsTest extends ExplorerTest {

    /** The icon of the item's row, as the list builds it. */
    private Drawable icon(Object item) {
        // getView builds a fresh row; settle runs any posted work, such as a thumbnail load,
        // before the drawable is read.
        ImageView icon = (ImageView) list().getAdapter().getView(items().indexOf(item), null, list()).findViewById(R.id.icon);
        settle();
        return icon.getDrawable();
    }

    @Test
    public void iconsByKindAndThumbnails() throws Exception {
        File folder = new File(root, "dir");
        folder.mkdir();
        File pdf = write(new File(root, "a.pdf"), "%PDF");
        File zip = write(new File(root, "b.zip"), "PK");
        File text = write(new File(root, "c.txt"), "text");
        File image = new File(root, "d.png");
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        FileOutputStream output = new FileOutputStream(image);
        wide.compress(Bitmap.CompressFormat.PNG, 100, output);
        output.close();
        start(root);

        assertEquals(R.drawable.folder, shadowOf(icon(folder)).getCreatedFromResId());
        assertEquals(R.drawable.parent, shadowOf(icon(null)).getCreatedFromResId());
        assertEquals(R.drawable.pdf, shadowOf(icon(pdf)).getCreatedFromResId());
        assertEquals(R.drawable.zip, shadowOf(icon(zip)).getCreatedFromResId());
        assertEquals(R.drawable.file, shadowOf(icon(text)).getCreatedFromResId());
        // With a 48 by 48 crop, createImageThumbnail samples by 4 to get 100 by 50. scale picks
        // 0.96, the larger of 0.48 and 0.96, and cuts the centred 50 by 50 part, which becomes 48
        // by 48.
        Bitmap thumbnail = ((BitmapDrawable) icon(image)).getBitmap();
        assertEquals(48, thumbnail.getWidth());
        assertEquals(48, thumbnail.getHeight());

        // the details panel fits the whole image into its preview instead
        press(image);
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.drawer_preview)).getDrawable()).getBitmap();
        // Fitting keeps the 2:1 shape, and the width limit decides, here a scale of 0.8.
        assertEquals(320, preview.getWidth());
        assertEquals(160, preview.getHeight());
    }
}
