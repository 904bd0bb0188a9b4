/*
 * Tests that the storage menu asks the system for a document tree and that a picked tree opens its
 * folder on external storage. Also checks that the exit menu finishes the activity.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Open a folder picked as a document tree; exit. */
public class StorageTest extends ExplorerTest {

    @Test
    public void pickedTreeOpensItsFolder() throws Exception {
        // The tree picked below must resolve to this folder, so it has to exist first.
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // the device's external storage documents provider
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = "com.android.externalstorage.documents";
        // Makes the package manager report this provider for the documents provider intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        start(root);

        menu(R.id.storage);
        // The menu must start the pick for a result; the test then answers it itself with OK and a
        // tree URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // %3A is an encoded colon, so the tree id is primary:Download.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        settle();
        // The subtitle shows the opened folder's absolute path.
        assertEquals(download.getAbsolutePath(), activity.getActionBar().getSubtitle());
    }

    @Test
    public void exitFinishes() {
        start(root);
        menu(R.id.exit);
        assertTrue(activity.isFinishing());
    }
}
