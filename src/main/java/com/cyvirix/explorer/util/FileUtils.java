/*
 * Static helpers for a file browser: resolving a picked storage tree to a filesystem path,
 * classifying files by extension, hashing, launching view or send intents, zip extract and
 * archive, recursive copy, move and delete, a favorites list kept in the app's files folder, and
 * size and date formatting. Most methods are independent, but open, openWith and send depend on
 * parseFileExtension for the MIME lookup, and move is built from copy followed by delete. Nothing
 * is shared between calls apart from the favorites file and the log tag.
 */
package com.cyvirix.explorer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cyvirix.explorer.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	public static final String TAG = FileUtils.class.getName();

	/**
	 * Turns a tree document ID of the form volume:relative into a path; for example
	 * "primary:Download" gives the external storage root plus "/Download", and "primary:" splits
	 * to one part and gives the root itself. Returns null if the ID names no known volume or the
	 * reflective lookup throws.
	 */
	public static String getFolderFromUri(Context context, Uri treeUri) {

		Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));

		if (DocumentsContract.isDocumentUri(context, docUri)) {
			String docId = DocumentsContract.getDocumentId(docUri);
			String[] split = docId.split(":");
			if (split != null && split.length > 0) {
				String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					// split[1] is only present when something follows the colon.
					return split.length == 1 ? Environment.getExternalStorageDirectory().getAbsolutePath() : Environment.getExternalStorageDirectory() + "/" + split[1];
				} else {
					// secondary volumes are resolved via the hidden StorageVolume API, matched by uuid
					try {
						StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
						Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
						Method getVolumeList = sm.getClass().getMethod("getVolumeList");
						Method getUuid = storageVolumeClazz.getMethod("getUuid");
						Method getPath = storageVolumeClazz.getMethod("getPath");
						Object result = getVolumeList.invoke(sm);
						final int length = Array.getLength(result);
						for (int i = 0; i < length; i++) {
							Object storageVolumeElement = Array.get(result, i);
							String uuid = (String) getUuid.invoke(storageVolumeElement);
							if (uuid != null && uuid.equals(type)) {
								// The volume's uuid must equal the part before the colon for this
								// volume to be chosen.
								return split.length == 1 ? (String) getPath.invoke(storageVolumeElement) : getPath.invoke(storageVolumeElement) + "/" + split[1];
							}
						}
					} catch (Exception e) {
						e.printStackTrace(System.err);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Matching is by suffix and ignores case, so "CLIP.MP4" counts; null gives false.
	 */
	public static boolean isVideo(String filename) {

		boolean b = false;

		if (filename != null) {
			filename = filename.toLowerCase();
			if (filename.endsWith(".mp4") || filename.endsWith(".webm")) {
				b = true;
			}
		}

		return b;
	}

	public static boolean isVideo(File file) {

		boolean b = false;

		if (file != null) {
			b = isVideo(file.getName());
		}

		return b;
	}

	public static boolean isImage(String filename) {

		boolean b = false;

		if (filename != null) {
			filename = filename.toLowerCase();
			if (filename.endsWith(".png") || filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".gif")) {
				b = true;
			}
		}

		return b;
	}

	public static boolean isImage(File file) {

		boolean b = false;

		if (file != null) {
			b = isImage(file.getName());
		}

		return b;
	}

	/**
	 * The first matching suffix wins, and -1 means there is no specific icon, so callers must
	 * check for it before using the value as a resource.
	 */
	public static int getCustomIcon(File file) {

		int result = -1;

		if (file != null && file.getName() != null) {

			String filename = file.getName().toLowerCase();

			if (filename.endsWith(".apk")) {
				result = R.drawable.apk;
			} else if (filename.endsWith(".pdf")) {
				result = R.drawable.pdf;
			} else if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
				result = R.drawable.xls;
			} else if (filename.endsWith(".doc") || filename.endsWith(".docx")) {
				result = R.drawable.doc;
			} else if (filename.endsWith(".ppt") || filename.endsWith(".pptx")) {
				result = R.drawable.ppt;
			} else if (filename.endsWith(".xml")) {
				result = R.drawable.xml;
			} else if (filename.endsWith(".zip")) {
				result = R.drawable.zip;
			}
		}

		return result;
	}

	/**
	 * Streams the file through MessageDigest in 32 KB chunks and returns the digest as lowercase
	 * hex. It returns null for a null file, an unknown algorithm name or any read error.
	 */
	public static String checksum(File file, String algorithm) {

		Log.d(TAG, "checksum");

		String result = null;

		if (file == null) {
			Log.w(TAG, "input file is null");
		} else {
			Log.d(TAG, "algorithm = " + algorithm);

			BufferedInputStream bis = null;

			try {
				MessageDigest md = MessageDigest.getInstance(algorithm);
				md.reset();

				byte[] bbuf = new byte[32 * 1024];

				bis = new BufferedInputStream(new FileInputStream(file));

				int count;

				while ((count = bis.read(bbuf)) != -1) {
					md.update(bbuf, 0, count);
				}

				byte[] digest = md.digest();

				StringBuffer sb = new StringBuffer();
				String s;
				for (int i = 0; i < digest.length; i++) {
					// Masking with 0xFF stops negative bytes from sign-extending; byte 0x0A gives
					// "a", which the padding below turns into "0a", so every byte takes two
					// characters.
					s = Integer.toHexString(digest[i] & 0xFF);
					if (s.length() == 1) {
						sb.append("0");
					}
					sb.append(s);
				}

				result = sb.toString();

			} catch (Exception e) {
				Log.e(TAG, "error calculating checksum: " + e.getMessage());
				e.printStackTrace(System.err);
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						Log.w(TAG, "error closing input stream: " + e.getMessage());
					}
				}
			}
		}

		return result;
	}

	/**
	 * Reports access for the running process only, as three characters, for example "rw-".
	 */
	public static String getPermissions(File file) {

		StringBuilder sb = new StringBuilder();
		sb.append(file.canRead() ? "r" : "-");
		sb.append(file.canWrite() ? "w" : "-");
		sb.append(file.canExecute() ? "x" : "-");

		return sb.toString();
	}

	/**
	 * The MIME type may be null when the extension is unknown, in which case the intent carries no
	 * type. A failure to start the activity is shown as a toast rather than thrown.
	 */
	public static void open(Context context, File file) {

		Log.d(TAG, "open");

		String extension = parseFileExtension(file.getName());

		if (extension == null) {
			UIUtils.toast(context, context.getResources().getString(R.string.extension_err, file.getName()));
		} else {
			try {
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), type);
				context.startActivity(intent);
			} catch (Exception e) {
				UIUtils.toast(context, context.getResources().getString(R.string.open_err, file.getName()));
				e.printStackTrace(System.err);
			}
		}
	}

	public static void openWith(Context context, File file) {

		Log.d(TAG, "openWith");

		String extension = parseFileExtension(file.getName());

		if (extension == null) {
			UIUtils.toast(context, context.getResources().getString(R.string.extension_err, file.getName()));
		} else {
			try {
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), type);
				// Wrapping the intent in a chooser makes the user pick an app each time, which is
				// all that separates this from open.
				context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.open_with)));
			} catch (Exception e) {
				UIUtils.toast(context, context.getResources().getString(R.string.open_err, file.getName()));
				e.printStackTrace(System.err);
			}
		}
	}

	public static void send(Context context, File file) {

		String extension = parseFileExtension(file.getName());

		if (extension == null) {
			UIUtils.toast(context, context.getResources().getString(R.string.extension_err, file.getName()));
		} else {
			try {
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType(type != null ? type : "*/*");
				context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.send_to)));
			} catch (Exception e) {
				UIUtils.toast(context, context.getResources().getString(R.string.send_err, file.getName()));
				e.printStackTrace(System.err);
			}
		}
	}

	public static void extract(File src, File destination) throws Exception {

		Log.d(TAG, "extract");

		ZipInputStream zis = new ZipInputStream(new FileInputStream(src));

		// The trailing separator keeps the prefix check exact, so an entry resolving to a sibling
		// folder "dest2" does not pass for destination "dest".
		String destinationPath = destination.getCanonicalPath() + File.separator;

		ZipEntry ze;

		while ((ze = zis.getNextEntry()) != null) {

			String filename = ze.getName();

			File file = new File(destination, filename);

			// reject entries that would be written outside the destination folder
			if (!file.getCanonicalPath().startsWith(destinationPath)) {
				// The stream is closed before throwing, and entries already written stay on disk.
				zis.close();
				throw new Exception("invalid zip entry " + filename);
			}

			if (ze.isDirectory()) {
				Log.d(TAG, "creating folder " + file.getAbsolutePath());
				file.mkdirs();
			} else {
				Log.d(TAG, "extracting " + filename);

				byte[] buf = new byte[32 * 1024];
				int nbytes;

				// archives may hold no entries for folders, as those made by archive() don't
				file.getParentFile().mkdirs();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					while ((nbytes = zis.read(buf)) != -1) {
						fos.write(buf, 0, nbytes);
					}
				}
			}
		}

		zis.close();
	}

	/**
	 * Writes only file entries, named with path as a prefix; archive(folder "docs", "", zos) with
	 * docs/a.txt yields entry "docs/a.txt". The caller opens and closes zos, and putNextEntry
	 * closes the previous entry.
	 */
	public static void archive(File src, String path, ZipOutputStream zos) throws Exception {

		Log.d(TAG, "archive");

		if (!src.isDirectory()) {

			Log.d(TAG, "archiving " + path + src.getName());

			byte[] buf = new byte[32 * 1024];
			int nbytes;

			try (FileInputStream fis = new FileInputStream(src)) {
				zos.putNextEntry(new ZipEntry(path + src.getName()));
				while ((nbytes = fis.read(buf)) != -1) {
					zos.write(buf, 0, nbytes);
				}
			}
		} else {
			for (File f : src.listFiles()) {
				// Each level of recursion adds the folder's own name, so the top folder becomes
				// the root of the entry names.
				archive(f, path + src.getName() + "/", zos);
			}
		}
	}

	/**
	 * dst is the parent folder to copy into, not the target name, so the result is
	 * dst/src.getName(); folders are recreated and their contents copied recursively.
	 */
	public static void copy(File src, File dst) throws Exception {

		Log.d(TAG, "copy");

		Log.d(TAG, "src = " + src.getAbsolutePath());
		Log.d(TAG, "dst = " + dst.getAbsolutePath());

		if (!src.isDirectory()) {

			// transferTo copies the whole file in one call over channels, and both channels are
			// closed by the try block.
			try (FileChannel in = new FileInputStream(src).getChannel();
					FileChannel out = new FileOutputStream(new File(dst, src.getName())).getChannel()) {
				in.transferTo(0, in.size(), out);
			}

		} else {

			dst = new File(dst, src.getName());
			dst.mkdir();

			for (File newSrc : src.listFiles()) {
				copy(newSrc, dst);
			}
		}
	}

	/**
	 * If copy throws, delete is never reached and the source stays in place.
	 */
	public static void move(File src, File dst) throws Exception {

		Log.d(TAG, "move");

		Log.d(TAG, "src = " + src.getAbsolutePath());
		Log.d(TAG, "dst = " + dst.getAbsolutePath());

		copy(src, dst);
		delete(src);
	}

	public static void delete(File file) throws Exception {

		Log.d(TAG, "delete");

		Log.d(TAG, "file = " + file.getAbsolutePath());

		if (!file.isDirectory()) {

			if (!file.delete()) {
				throw new Exception("error deleting " + file.getAbsolutePath());
			}

		} else {

			// Children are removed first because File.delete fails on a folder that is not empty.
			// A file that cannot be deleted throws, which stops the walk.
			for (File f : file.listFiles()) {
				delete(f);
			}

			file.delete();
		}
	}

	/**
	 * Overwrites favorites.txt with one absolute path per line; loadFavorites reads the same file.
	 */
	public static void saveFavorites(Context context, Set<File> files) throws Exception {

		Log.d(TAG, "saveFavorites");

		PrintWriter pw = new PrintWriter(new File(context.getFilesDir(), "favorites.txt"));

		for (File f : files) {
			if (f.exists()) {
				pw.println(f.getAbsolutePath());
				Log.d(TAG, "save favorite " + f.getAbsolutePath());
			} else {
				Log.w(TAG, f.getAbsolutePath() + " does not exist - ignoring");
			}
		}

		pw.close();
	}

	/**
	 * Throws when favorites.txt does not yet exist, because the FileInputStream cannot open it.
	 * The HashSet collapses duplicate lines into one entry.
	 */
	public static Set<File> loadFavorites(Context context) throws Exception {

		Log.d(TAG, "loadFavorites");

		Set<File> files = new HashSet<>();

		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(context.getFilesDir(), "favorites.txt"))));

		String s;
		File f;

		while ((s = br.readLine()) != null) {
			f = new File(s);
			if (f.exists()) {
				files.add(f);
				Log.d(TAG, "load favorite " + s);
			} else {
				Log.w(TAG, f.getAbsolutePath() + " does not exist - ignoring");
			}
		}

		br.close();

		return files;
	}

	/**
	 * The comparisons are strict, so exactly 1024 shows as "1024 B", while 1536 shows as "1.50
	 * kB".
	 */
	public static String formatSize(long size) {

		DecimalFormat df = new DecimalFormat("0.00");

		String result;

		if (size > (1024 * 1024 * 1024)) {
			result = df.format(size / 1024.0 / 1024 / 1024) + " GB";
		} else if (size > (1024 * 1024)) {
			result = df.format(size / 1024.0 / 1024) + " MB";
		} else if (size > 1024) {
			result = df.format(size / 1024.0) + " kB";
		} else {
			result = size + " B";
		}

		return result;
	}

	public static String formatDateTime(long milliseconds) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		return sdf.format(new Date(milliseconds));
	}

	/**
	 * Both calendars use the default time zone, so "today" means the device's local calendar day.
	 */
	public static String formatDateTimeShort(long milliseconds) {

		Calendar now = Calendar.getInstance();
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		int nowMonth = now.get(Calendar.MONTH);
		int nowYear = now.get(Calendar.YEAR);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		int calDay = cal.get(Calendar.DAY_OF_MONTH);
		int calMonth = cal.get(Calendar.MONTH);
		int calYear = cal.get(Calendar.YEAR);

		String result;

		// show only the time for today, only the date otherwise
		if ((nowDay == calDay) && (nowMonth == calMonth) && (nowYear == calYear)) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			result = sdf.format(cal.getTime());
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			result = sdf.format(cal.getTime());
		}

		return result;
	}

	/**
	 * Takes the text after the last dot, in lowercase; "a.tar.GZ" gives "gz", a name ending in a
	 * dot gives an empty string, and a name with no dot gives null.
	 */
	public static String parseFileExtension(String filename) {

		String extension = null;

		if (filename != null) {
			int lastDot = filename.lastIndexOf(".");
			if (lastDot != -1) {
				extension = filename.substring(lastDot + 1).toLowerCase();
			}
		}

		return extension;
	}

	/**
	 * Measures the whole volume holding the folder, not the folder's contents; used is total
	 * blocks minus free blocks, times the block size.
	 */
	public static long getFolderUsed(File folder) {

		long used;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatFs stat = new StatFs(folder.getPath());
			long totalBlocks = stat.getBlockCountLong();
			long freeBlocks = stat.getFreeBlocksLong();
			long blockSize = stat.getBlockSizeLong();
			// The long getters are used from Lollipop on; on older versions the int results are
			// widened to long when assigned, so the product is computed in long.
			used = (totalBlocks - freeBlocks) * blockSize;
		} else {
			StatFs stat = new StatFs(folder.getPath());
			long totalBlocks = stat.getBlockCount();
			long freeBlocks = stat.getFreeBlocks();
			long blockSize = stat.getBlockSize();
			used = (totalBlocks - freeBlocks) * blockSize;
		}

		return used;
	}

	/**
	 * Capacity of the volume that holds the folder, as block count times block size.
	 */
	public static long getFolderTotal(File folder) {

		long total;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatFs stat = new StatFs(folder.getPath());
			long totalBlocks = stat.getBlockCountLong();
			long blockSize = stat.getBlockSizeLong();
			total = totalBlocks * blockSize;
		} else {
			StatFs stat = new StatFs(folder.getPath());
			long totalBlocks = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			total = totalBlocks * blockSize;
		}

		return total;
	}
}
