/*
 * Serves one file over HTTP on the local network. The constructor starts a background task that
 * finds a local IPv4 address, makes a random path alias, builds the URL and draws it as a QR
 * bitmap. Back on the UI thread, the task's result fills the URL text, and an HTTP server is built
 * on port 10001 with that alias mapped to the file, then started. The cancel button, the back key
 * and a tap outside all go through onClick. onClick cancels the task so that onPostExecute does
 * not run, and stops the server if it was started.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.UIUtils;
import com.tt.embeddedhttpserver.HttpServer;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Random;

/**
 * Shows a URL and QR code for fetching the given file from an embedded HTTP server on the local
 * network. The server runs until the dialog is cancelled.
 */
public class DownloadDialog extends Dialog implements OnClickListener {

	private static final String TAG = DownloadDialog.class.getName();

	private File file;
	private ImageView qr;
	private TextView url;

	/**
	 * Read both when the URL is built and when the server is built, so the printed port and the
	 * listening port match.
	 */
	private int httpPort = 10001;
	/**
	 * Stays null until onPostExecute runs with a non-null result, so onClick must check for null
	 * before stopping it.
	 */
	private HttpServer httpServer;
	private SetupTask setupTask;

	public DownloadDialog(Context context, File file) {
		super(context);

		this.file = file;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.download_dialog);

		qr = (ImageView) findViewById(R.id.qr);
		url = (TextView) findViewById(R.id.url);

		Button button = (Button) findViewById(R.id.cancel);
		button.setTag("cancel");
		button.setOnClickListener(this);

		// An AsyncTask can be executed only once, so this instance is created and started exactly
		// once, per dialog.
		setupTask = new SetupTask();
		setupTask.execute();
	}

	@Override
	public void onClick(View v) {
		// cancel() passes the same button, so every way of closing takes this branch.
		if ("cancel".equals(v.getTag())) {
			// keep a pending setup from starting the server after the dialog is gone
			setupTask.cancel(false);

			if (httpServer != null) {
				httpServer.stopServer();
			}

			dismiss();
		}
	}

	// the back key and a tap outside close the dialog as its cancel button does
	@Override
	public void cancel() {
		onClick(findViewById(R.id.cancel));
	}

	// random four-letter alias under which the file is served
	private String generateTinyPath() {
		Random random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// nextInt(26) gives 0 to 25, and adding 97 ('a') maps that onto 'a' to 'z'. For
			// example 0 gives 'a' and 25 gives 'z', so four letters give 26^4 = 456,976 possible
			// aliases.
			sb.append((char) (random.nextInt(26) + 97));
		}

		return sb.toString();
	}

	// first non-loopback IPv4 address of any network interface
	private InetAddress getWifiInetAddress() {
		// Any exception during enumeration yields null, which the setup task treats the same as
		// finding no address.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Loopback and IPv6 addresses are skipped. The first remaining address in
					// enumeration order is returned, whichever interface it belongs to.
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress;
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Carries the background results to the UI thread. qr stays null if QR encoding failed.
	 */
	private class SetupResult {
		String alias;
		String url;
		Bitmap qr;
	}

	private class SetupTask extends AsyncTask<Void, Void, SetupResult> {

		@Override
		protected SetupResult doInBackground(Void... input) {
			// Left null when no address is found, which onPostExecute takes as the no-network
			// case.
			SetupResult setupResult = null;
			InetAddress inetAddress = getWifiInetAddress();

			if (inetAddress != null) {
				setupResult = new SetupResult();

				String alias = generateTinyPath();
				setupResult.alias = alias;

				String s = "http://" + inetAddress.getHostAddress() + ":" + httpPort + "/" + alias;
				setupResult.url = s;

				try {
					QRCodeWriter writer = new QRCodeWriter();
					BitMatrix bitMatrix = writer.encode(s, BarcodeFormat.QR_CODE, 256, 256);
					int width = bitMatrix.getWidth();
					int height = bitMatrix.getHeight();
					// The bitmap is sized from the matrix's own width and height, not from the 256
					// requested. RGB_565 has no alpha, which is enough for black and white.
					Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

					for (int x = 0; x < width; x++) {
						for (int y = 0; y < height; y++) {
							bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
						}
					}

					setupResult.qr = bmp;
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}

			return setupResult;
		}

		protected void onProgressUpdate(Void progress) {
		}

		@Override
		protected void onPostExecute(SetupResult setupResult) {
			if (setupResult != null) {
				url.setText(setupResult.url);

				// Built on the UI thread only after a result exists, so no server is created when
				// no address was found.
				httpServer = new HttpServer.Builder().setPageRoot("/").setPortNumber(httpPort).setMaxParallelConnections(10)
						.setAllowDirectoryIndexes(false).setAllowOnlyAliases(true).build();
				// The random alias is the only path mapped, pointing at the file's absolute path.
				httpServer.addAlias(setupResult.alias, file.getAbsolutePath());
				httpServer.startServer();

				if (setupResult.qr != null) {
					qr.setImageBitmap(setupResult.qr);
				}
			} else {
				// No address: a placeholder URL, no QR image, and a toast asking the user to check
				// wifi.
				url.setText("--");
				qr.setVisibility(View.GONE);
				UIUtils.toast(getContext(), "Please check your wifi settings");
			}
		}
	}
}
