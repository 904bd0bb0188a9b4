/*
 * Shows a dialog that serves an upload page from this device over the local network and shows its
 * address as text and as a QR code. The constructor starts SetupTask, whose background step finds
 * a non-loopback IPv4 address, builds a URL with a random four-letter path and renders it as a QR
 * bitmap. onPostExecute, on the UI thread, then starts an HttpServer on the folder and maps that
 * path to AssetRequestHandler, which returns the bundled upload.html. Cancelling stops the task
 * and any started server, reports the folder to the callback and dismisses the dialog.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cyvirix.explorer.FilesCallback;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.UIUtils;
import com.tt.embeddedhttpserver.CustomRequestHandler;
import com.tt.embeddedhttpserver.HttpHead;
import com.tt.embeddedhttpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;

public class UploadDialog extends Dialog
    implements View.OnClickListener
{

    private static final String TAG = UploadDialog.class.getName();

    private File folder;
    /**
     * Used both in the advertised URL and when building the server, so the QR code points at the
     * port the server listens on.
     */
    private int httpPort = 10001;

    private SetupTask setupTask;
    private FilesCallback callback;
    /**
     * Stays null until onPostExecute starts the server, which is why onClick checks it first.
     */
    private HttpServer httpServer;

    private ImageView qr;
    private TextView url;

    public UploadDialog(Context context, File folder, FilesCallback callback)
    {
        super(context);
        this.folder = folder;
        this.callback = callback;

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_dialog);

        qr = (ImageView) findViewById(R.id.qr);
        url = (TextView) findViewById(R.id.url);

        Button cancel = (Button) findViewById(R.id.cancel);
        // onClick matches this tag, and cancel() passes this same button, so both close paths
        // share one route.
        cancel.setTag("cancel");
        cancel.setOnClickListener(this);

        // Started last, so qr and url are already found when onPostExecute writes to them.
        setupTask = new SetupTask();
        setupTask.execute();
    }

    @Override
    public void onClick(View view)
    {
        if ("cancel".equals(view.getTag()))
        {
            // keep a pending setup from starting the server after the dialog is gone
            setupTask.cancel(false);

            if (httpServer != null)
            {
                httpServer.stopServer();
            }

            // Called even when setup failed and no server ever ran.
            callback.onUploadsCompleted(folder);
            dismiss();
        }
    }

    // the back key and a tap outside close the dialog as its cancel button does
    @Override
    public void cancel()
    {
        onClick(findViewById(R.id.cancel));
    }

    /**
     * Builds four letters, each 'a' plus a SecureRandom value from 0 to 25, giving 26^4 = 456,976
     * possible paths. For example, draws 0, 1, 2, 3 give "abcd".
     */
    private String generateTinyPath()
    {
        Random random = new SecureRandom();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++)
        {
            builder.append((char) ('a' + random.nextInt(26)));
        }

        return builder.toString();
    }

    /**
     * Carries the setup outcome from the background thread to onPostExecute; qr stays null if QR
     * encoding fails.
     */
    private class SetupResult
    {
        String url;
        String alias;
        Bitmap qr;
    }

    private class SetupTask extends AsyncTask<Void,Void,SetupResult>
    {
        @Override
        protected SetupResult doInBackground(Void...input)
        {
            // A null result tells onPostExecute that no usable address was found.
            SetupResult result = null;

            InetAddress address = getWifiInetAddress();
            if (address != null)
            {
                result = new SetupResult();

                String alias = generateTinyPath();
                result.alias = alias;

                String urlString = "http://" + address.getHostAddress() + ":" + httpPort + "/" + alias;
                result.url = urlString;

                try {
                    QRCodeWriter writer = new QRCodeWriter();
                    // Width and height are read back from the matrix rather than assumed to be the
                    // requested 256.
                    BitMatrix matrix = writer.encode(urlString, BarcodeFormat.QR_CODE, 256, 256);
                    int width = matrix.getWidth();
                    int height = matrix.getHeight();

                    Bitmap qr = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                    for (int i = 0; i < width; i++)
                    {
                        for (int j = 0; j < height; j++)
                        {
                            qr.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
                        }
                    }

                    result.qr = qr;
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Void...values)
        {
        }

        @Override
        protected void onPostExecute(SetupResult result)
        {
            if (result != null)
            {
                url.setText(result.url);

                // With directory indexes off and only aliases allowed, only the random alias path
                // is served.
                httpServer = new HttpServer.Builder()
                    .setPageRoot(folder.getAbsolutePath())
                    .setPortNumber(httpPort)
                    .setMaxParallelConnections(10)
                    .setAllowDirectoryIndexes(false)
                    .setAllowOnlyAliases(true)
                    .build();

                httpServer.addAlias(result.alias, new AssetRequestHandler());
                httpServer.startServer();

                if (result.qr != null)
                {
                    qr.setImageBitmap(result.qr);
                }
            } else
            {
                // Without an address the server is never started, so the cancel path finds
                // httpServer null.
                url.setText("--");
                qr.setVisibility(View.GONE);

                UIUtils.toast(getContext(), "Please check your wifi settings");
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6;
     * any exception yields null, as when nothing matches.
     */
    private InetAddress getWifiInetAddress()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        if (inetAddress instanceof Inet4Address)
                        {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

    private class AssetRequestHandler implements CustomRequestHandler
    {
        @Override
        public void handleRequest(HttpHead head, OutputStream output)
        {
            try (InputStream input = getContext().getAssets().open("upload.html"))
            {
                output.write("HTTP/1.1 200 Ok\r\n".getBytes("UTF-8"));
                // The length is taken from available() on the freshly opened asset stream, before
                // any bytes are read.
                output.write(("Content-Length: " + input.available() + "\r\n").getBytes("UTF-8"));
                output.write("Content-Type: text/html\r\n".getBytes("UTF-8"));
                output.write(("Date: " + HttpHead.getDateHeader(new Date()) + "\r\n").getBytes("UTF-8"));
                output.write(("Server: " + HttpHead.getServerHeader() + "\r\n").getBytes("UTF-8"));
                output.write("Connection: close\r\n".getBytes("UTF-8"));
                output.write("Cache-Control: no-cache, no-store, must-revalidate\r\n".getBytes("UTF-8"));
                // The blank line ends the headers; the body follows.
                output.write("\r\n".getBytes("UTF-8"));

                // Copies the asset in 32 KB chunks until read returns -1.
                byte[] buffer = new byte[32768];
                while (true)
                {
                    int count = input.read(buffer);
                    if (count == -1)
                    {
                        break;
                    }

                    output.write(buffer, 0, count);
                }

                output.flush();
            } catch (Exception ex) {
                // Errors are only printed, so the client may get a partial or empty response.
                ex.printStackTrace(System.err);
            }
        }
    }
}
