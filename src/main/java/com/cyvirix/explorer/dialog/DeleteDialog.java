/*
 * Asks the user to confirm deleting a set of files, then deletes them one by one on a background
 * thread through FileUtils.delete. Each file ends in the ok set or, if the call threw, in the
 * error set. Every step updates the status text and the bar. At the end, both sets go to
 * FilesCallback.onFilesDeleted and the dialog closes. The task is built in the constructor and can
 * be started only once.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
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

/**
 * Dialog for deleting files.
 */
public class DeleteDialog extends Dialog implements View.OnClickListener {

    /** The tag for this class. */
    @SuppressWarnings("unused")
    private static final String TAG = DeleteDialog.class.getName();

    private Set<File> files;
    private FilesCallback callback;
    private Button delete;
    private Button cancel;
    private TextView status;
    private ProgressBar progress;
    /**
     * A single task per dialog. Because an AsyncTask executes only once, onClick checks that it is
     * still PENDING before starting it.
     */
    private DeleteTask deleteTask;

    /**
     * Constructor.
     */
    public DeleteDialog(Context context, FilesCallback callback, Set<File> files) {
        super(context);
        this.callback = callback;
        this.files = files;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_dialog);
        status = (TextView) findViewById(R.id.status);
        // One file is named in the prompt. Any other count, including zero, shows the number of
        // files instead.
        if (files.size() == 1) {
            status.setText(getContext().getResources().getString(R.string.delete_s, files.iterator().next().getName()));
        }
        else {
            status.setText(getContext().getResources().getString(R.string.delete_m, files.size()));
        }
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setIndeterminate(false);
        // One step per file, since the count advances for failed deletions too.
        progress.setMax(files.size());
        progress.setProgress(0);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setTag("cancel");
        cancel.setOnClickListener(this);
        delete = (Button) findViewById(R.id.delete);
        delete.setTag("delete");
        delete.setOnClickListener(this);
        deleteTask = new DeleteTask();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if ("cancel".equals(view.getTag())) {
            dismiss();
        }
        // Taps after the task has started are ignored, so a double tap cannot trigger a second
        // execute.
        if ("delete".equals(view.getTag()) && deleteTask.getStatus() == AsyncTask.Status.PENDING) {
            deleteTask.execute(files.toArray(new File[files.size()]));
        }
    }

    /**
     * Task that deletes the files and updates status.
     */
    private class DeleteTask extends AsyncTask<File, Integer, Integer> {

        private Set<File> ok = new HashSet<File>();
        private Set<File> error = new HashSet<File>();

        /**
         * {@inheritDoc}
         */
        @Override
        protected Integer doInBackground(File... params) {
            int progressValue = 0;
            for (File file : params) {
                try {
                    FileUtils.delete(file);
                    ok.add(file);
                }
                catch (Exception e) {
                    // A failed deletion is recorded and the loop continues, so one bad file does
                    // not stop the rest.
                    error.add(file);
                }
                ++progressValue;
                // Example: deleting five files publishes 1 through 5, and the status reads each
                // value against the total of 5.
                publishProgress(progressValue);
            }
            // This counts every file attempted, failures included, so the deleted message can
            // exceed the number actually removed.
            return progressValue;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            status.setText(getContext().getResources().getString(R.string.deleting, progress[0], files.size()));
            DeleteDialog.this.progress.setProgress(progress[0]);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Integer progress) {
            status.setText(getContext().getResources().getString(R.string.deleted, progress));
            DeleteDialog.this.progress.setProgress(progress);
            callback.onFilesDeleted(ok, error);
            dismiss();
        }
    }

}
