package com.cyvirix.explorer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives FilesActivity the way a user does: list taps, drawer buttons, menu items and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExplorerTest {

    protected File root;
    protected ActivityController<FilesActivity> controller;
    protected FilesActivity activity;

    @Before
    public void setUpFolder() throws Exception {
        // background tasks run at once; their results still wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = new File(Environment.getExternalStorageDirectory(), "work");
        root.mkdirs();
    }

    protected File write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream output = new FileOutputStream(file);
        output.write(content.getBytes("UTF-8"));
        output.close();
        return file;
    }

    /** Starts the app in the given folder, as the last folder it showed. */
    protected void start(File folder) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Explorer", 0).edit()
                .putString("LastFolder", folder.getAbsolutePath()).commit();
        controller = Robolectric.buildActivity(FilesActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Runs what is posted and lets drawers and dialogs finish moving, drawing as the screen would. */
    protected void settle() {
        for (int i = 0; i < 40; i++) {
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected ListView list() {
        return (ListView) activity.findViewById(R.id.tasks);
    }

    protected List<Object> items() {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Object item = list().getAdapter().getItem(i);
            items.add(item instanceof Title ? ((Title) item).getName() : item);
        }
        return items;
    }

    protected void tap(Object item) {
        list().performItemClick(null, items().indexOf(item), 0);
        settle();
    }

    /** Long press: opens the details panel for the file. */
    protected void press(File file) {
        list().getOnItemLongClickListener().onItemLongClick(list(), null, items().indexOf(file), 0);
        settle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    protected void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    protected void press(int dialogButton) {
        dialog().findViewById(dialogButton).performClick();
        settle();
    }

    /** Taps a dialog button twice, the second time while the task it started still runs. */
    protected void pressTwice(int dialogButton) {
        dialog().findViewById(dialogButton).performClick();
        press(dialogButton);
    }

    /** Goes from the chooser's folder into the named sub folder and chooses it. */
    protected void choose(String folder) {
        ListView list = (ListView) dialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (folder.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        assertTrue(((TextView) dialog().findViewById(R.id.path)).getText().toString().endsWith("/" + folder));
        press(R.id.choose);
    }

    protected void select(File... files) {
        for (File file : files) {
            press(file);
            click(R.id.drawer_select);
        }
        menu(R.id.selection);
    }

    /** Closes the panels as a tap beside them does. */
    protected void closePanels() {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        settle();
    }

    protected boolean rightOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END);
    }
}
