/*
 * Confirms moving a set of files into a destination folder, then moves them one by one on a
 * background task. Each file goes into ok or error depending on whether FileUtils.move threw, and
 * a failure does not stop the rest. The progress bar's maximum is the number of sources, and each
 * file moved, or failed, advances it by one. When all are done, the callback receives both sets
 * and the destination, and the dialog closes.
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

public class MoveDialog extends Dialog implements OnClickListener {

	private static final String TAG = MoveDialog.class.getName();

	private FilesCallback callback;
	private Set<File> sources;
	private TextView status;
	private File destination;
	private ProgressBar progress;
	private Button cancel;
	private Button move;
	private MoveTask moveTask;

	public MoveDialog(Context context, FilesCallback callback, Set<File> sources, File destination) {
		super(context);

		this.callback = callback;
		this.sources = sources;
		this.destination = destination;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.move_dialog);

		status = (TextView) findViewById(R.id.status);

		// One file is named in the message; for several, only the count is shown.
		if (sources.size() == 1) {
			status.setText(getContext().getResources().getString(R.string.move_s, sources.iterator().next().getName(), destination.getName()));
		} else {
			status.setText(getContext().getResources().getString(R.string.move_m, sources.size(), destination.getName()));
		}

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setIndeterminate(false);
		// The maximum equals the number of files, and each source adds one, so the bar ends
		// exactly full.
		progress.setMax(sources.size());
		progress.setProgress(0);

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setTag("cancel");
		cancel.setOnClickListener(this);

		move = (Button) findViewById(R.id.move);
		move.setTag("move");
		move.setOnClickListener(this);

		moveTask = new MoveTask();
	}

	@Override
	public void onClick(View v) {
		if ("cancel".equals(v.getTag())) {
			dismiss();
		}

		// The task can run only once. The set is copied into an array when the button is pressed,
		// and that array is what the background loop iterates.
		if ("move".equals(v.getTag()) && moveTask.getStatus() == AsyncTask.Status.PENDING) {
			moveTask.execute(sources.toArray(new File[sources.size()]));
		}
	}

	private class MoveTask extends AsyncTask<File, Integer, Integer> {

		private Set<File> ok = new HashSet<File>();
		private Set<File> error = new HashSet<File>();

		@Override
		protected Integer doInBackground(File... sources) {
			int progress = 0;

			// A failure is recorded and the loop goes on to the next source.
			for (File source : sources) {
				try {
					FileUtils.move(source, destination);

					ok.add(source);
				} catch (Exception e) {
					error.add(source);
				}

				progress++;

				// For example, with 3 sources the published values are 1, 2 and 3.
				publishProgress(progress);
			}

			// Equals the number of sources attempted, counting failed ones too.
			return progress;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// sources here is the dialog's set, not the task's parameter, so the total shown is
			// that set's size.
			status.setText(getContext().getResources().getString(R.string.moving, progress[0], sources.size()));
			MoveDialog.this.progress.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// result counts every attempted file, so it can exceed the size of ok.
			status.setText(getContext().getResources().getString(R.string.moved, result));
			progress.setProgress(result);

			callback.onFilesMoved(ok, error, destination);

			dismiss();
		}
	}
}
