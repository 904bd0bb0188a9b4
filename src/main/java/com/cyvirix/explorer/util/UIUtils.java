package com.cyvirix.explorer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class UIUtils {

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static boolean isEmpty(EditText editText) {
		return editText.getText().length() == 0;
	}

	public static List<File> asSortedList(Set<File> files, FileComparator comparator) {
		List<File> list = new ArrayList<File>(files);
		Collections.sort(list, comparator);
		return list;
	}

	/**
	 * Decodes the image at a reduced sample size. With crop, the centre of the image fills width
	 * by height, as for list icons; without, the whole image fits inside them. Images are never
	 * scaled up. Null when the file cannot be decoded.
	 */
	public static Bitmap createImageThumbnail(File file, int width, int height, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		// halve the sample while the side that decides the scale stays at least as large as asked
		int sample = 1;
		while (crop ? options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height
				: options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;

		return scale(BitmapFactory.decodeFile(file.getAbsolutePath(), options), width, height, crop);
	}

	/**
	 * A frame of the video, cropped or fitted as for images. Null when no frame can be had.
	 */
	public static Bitmap createVideoThumbnail(File file, int width, int height, boolean crop) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			return scale(retriever.getFrameAtTime(), width, height, crop);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing left to free
			}
		}
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height, boolean crop) {
		if (bitmap == null) {
			return null;
		}

		float scaleX = width / (float) bitmap.getWidth();
		float scaleY = height / (float) bitmap.getHeight();
		float scale = Math.min(1f, crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY));

		// the part of the image that ends up inside width by height
		int partWidth = Math.min(bitmap.getWidth(), (int) (width / scale));
		int partHeight = Math.min(bitmap.getHeight(), (int) (height / scale));

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - partWidth) / 2, (bitmap.getHeight() - partHeight) / 2, partWidth, partHeight, matrix, true);
	}
}
