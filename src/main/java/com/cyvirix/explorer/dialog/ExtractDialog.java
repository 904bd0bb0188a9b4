/*
 * Confirms extracting one archive into a folder, then runs FileUtils.extract on a background task
 * when extract is pressed. The task files the archive under ok or error depending on whether
 * extraction threw. It then moves the one-step progress bar to full, passes both sets with the
 * archive and folder to the callback, and closes the dialog.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvirix.explorer.FilesCallback;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ExtractDialog extends Dialog implements OnClickListener {

	private static final String TAG = ExtractDialog.class.getName();

	private File file;
	private TextView status;
	private File folder;
	private ProgressBar progress;
	private FilesCallback callback;
	private ExtractTask extractTask;

	public ExtractDialog(Context context, FilesCallback callback, File file, File folder) {
		super(context);

		this.file = file;
		this.callback = callback;
		this.folder = folder;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.extract_dialog);

		status = (TextView) findViewById(R.id.status);
		status.setText(getContext().getResources().getString(R.string.extract_s, file.getName(), folder.getName()));

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setIndeterminate(false);
		// Only one archive is handled, so the bar jumps from 0 to 1 in a single step.
		progress.setMax(1);
		progress.setProgress(0);

		Button button = (Button) findViewById(R.id.cancel);
		button.setTag("cancel");
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.extract);
		button.setTag("extract");
		button.setOnClickListener(this);

		// Created but not run; the extract button starts it.
		extractTask = new ExtractTask();
	}

	@Override
	public void onClick(View v) {
		if ("cancel".equals(v.getTag())) {
			dismiss();
		}

		// The PENDING check lets the task start only once, so further presses of extract do
		// nothing. Cancel only dismisses; a task already running still finishes and calls the
		// callback.
		if ("extract".equals(v.getTag()) && extractTask.getStatus() == AsyncTask.Status.PENDING) {
			extractTask.execute(file);
		}
	}

	private class ExtractTask extends AsyncTask<File, Integer, Integer> {

		/**
		 * Written in doInBackground and read only in onPostExecute, after the background work has
		 * returned.
		 */
		private Set<File> ok = new HashSet<File>();
		private Set<File> error = new HashSet<File>();

		@Override
		protected Integer doInBackground(File... files) {
			int progress = 0;

			try {
				// files[0] is the same file passed by execute(file). Any exception records the
				// file as failed instead of ending the task.
				FileUtils.extract(files[0], folder);

				ok.add(file);
			} catch (Exception e) {
				error.add(file);
			}

			// Counted whether extraction succeeded or failed, so the bar always ends full.
			progress++;

			publishProgress(progress);

			return progress;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			status.setText(getContext().getResources().getString(R.string.extracting));
			// Qualified because the parameter named progress hides the dialog's field here.
			ExtractDialog.this.progress.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			status.setText(getContext().getResources().getString(R.string.extracted));
			progress.setProgress(result);

			// Exactly one of the two sets holds the archive.
			callback.onFilesExtracted(ok, error, file, folder);

			dismiss();
		}
	}
}
