/*
 * Exercises both sharing dialogs against a real socket on port 10001. Download serves one file
 * under a four-letter alias, shown as a URL and a QR code. Upload serves a form page and stores
 * posted files in the current folder. Each test closes the dialog with Cancel or the back key,
 * then binds the port itself to prove that the server has stopped.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

/** Download a file and upload files over HTTP on port 10001. */
public class ServerTest extends ExplorerTest {

    private String url() {
        return ((TextView) dialog().findViewById(R.id.url)).getText().toString();
    }

    private static HttpURLConnection connect(String path) throws Exception {
        // The client always uses the loopback address, whatever address the dialog shows.
        return (HttpURLConnection) new URL("http://127.0.0.1:10001/" + path).openConnection();
    }

    private static void assertPortFree() throws Exception {
        // Binding throws while a server still listens on the port, so a dialog that left its
        // server running fails the test here.
        new ServerSocket(10001).close();
    }

    @Test
    public void downloadServesTheFileUnderItsAlias() throws Exception {
        File file = write(new File(root, "song.txt"), "la la la");
        start(root);
        press(file);
        click(R.id.drawer_download);

        // The URL must consist of an IPv4 address, the fixed port and four lower-case letters; the
        // URL itself is the failure message.
        assertTrue(url(), url().matches("http://\\d+\\.\\d+\\.\\d+\\.\\d+:10001/[a-z]{4}"));
        assertNotNull(((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.qr)).getDrawable()).getBitmap());
        String alias = url().substring(url().lastIndexOf('/') + 1);
        HttpURLConnection connection = connect(alias);
        assertEquals(200, connection.getResponseCode());
        assertArrayEquals(Files.readAllBytes(file.toPath()), connection.getInputStream().readAllBytes());
        // Only the exact alias is served: a longer alias and a plain path both give 404.
        assertEquals(404, connect(alias + "x").getResponseCode());
        assertEquals(404, connect("etc/hostname").getResponseCode());

        press(R.id.cancel);
        assertPortFree();
    }

    @Test
    public void uploadStoresSentFilesInTheFolder() throws Exception {
        write(new File(root, "private.txt"), "mine");
        start(root);
        menu(R.id.upload);

        assertTrue(url(), url().matches("http://\\d+\\.\\d+\\.\\d+\\.\\d+:10001/[a-z]{4}"));
        String alias = url().substring(url().lastIndexOf('/') + 1);
        String page = new String(connect(alias).getInputStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("multipart/form-data"));
        // Files already in the folder must not be reachable by their names while the upload page
        // is up.
        assertEquals(404, connect("private.txt").getResponseCode());

        // two files in one form, as the page's browser sends them
        HttpURLConnection post = connect(alias);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream body = post.getOutputStream();
        // The second part's name starts with ../ and its content holds CR LF and a partial
        // boundary. The server must therefore keep only the name's last part and end the content
        // only at the full delimiter.
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"files\"; filename=\"one.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nfirst\r\n--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"files\"; filename=\"../two.bin\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n\r\n--X\0\r\n--XyZ--\r\n").getBytes("ISO-8859-1"));
        assertEquals(200, post.getResponseCode());
        assertEquals("first", new String(Files.readAllBytes(new File(root, "one.txt").toPath()), "UTF-8"));
        // two.bin lands in the folder rather than its parent, holding exactly the bytes before the
        // real boundary.
        assertArrayEquals("\r\n--X\0".getBytes("ISO-8859-1"), Files.readAllBytes(new File(root, "two.bin").toPath()));

        press(R.id.cancel);
        assertPortFree();
        // After the dialog closes, the list must show both uploaded files.
        assertTrue(items().contains(new File(root, "one.txt")));
        assertTrue(items().contains(new File(root, "two.bin")));
    }

    @Test
    public void backKeyStopsTheServers() throws Exception {
        File file = write(new File(root, "song.txt"), "la la la");
        start(root);
        press(file);
        click(R.id.drawer_download);
        back();
        assertPortFree();

        menu(R.id.upload);
        back();
        assertPortFree();
    }

    /**
     * Sends a full press and release of the back key, and requires it to close the dialog.
     */
    private void back() {
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(dialog().isShowing());
    }
}
