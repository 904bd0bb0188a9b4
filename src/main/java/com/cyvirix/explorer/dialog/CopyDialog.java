/*
 * Asks the user to confirm copying a set of files into one destination, then copies them one at a
 * time on a background thread. Each file lands in the ok set or, if FileUtils.copy threw, in the
 * error set. Progress updates drive the bar and the status text. When the loop ends, both sets go
 * to FilesCallback.onFilesCopied and the dialog closes.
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
 * Dialog for copying files.
 */
public class CopyDialog extends Dialog implements View.OnClickListener {

    /** The tag for this class. */
    @SuppressWarnings("unused")
    private static final String TAG = CopyDialog.class.getName();

    private Set<File> sources;
    private File destination;
    private FilesCallback callback;
    private Button copy;
    private Button cancel;
    private TextView status;
    private ProgressBar progress;
    /**
     * Created once per dialog. An AsyncTask can be executed only once, which is why onClick checks
     * for PENDING.
     */
    private CopyTask copyTask;

    /**
     * Constructor.
     */
    public CopyDialog(Context context, FilesCallback callback, Set<File> sources, File destination) {
        super(context);
        this.callback = callback;
        this.sources = sources;
        this.destination = destination;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.copy_dialog);
        status = (TextView) findViewById(R.id.status);
        // A single source is named in the prompt. Any other count, including zero, uses the plural
        // form with the number.
        if (sources.size() == 1) {
            status.setText(getContext().getResources().getString(R.string.copy_s, sources.iterator().next().getName(), destination.getName()));
        }
        else {
            status.setText(getContext().getResources().getString(R.string.copy_m, sources.size(), destination.getName()));
        }
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setIndeterminate(false);
        // The maximum equals the number of sources, because progress advances by one per file
        // whether or not that file succeeded.
        progress.setMax(sources.size());
        progress.setProgress(0);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setTag("cancel");
        cancel.setOnClickListener(this);
        copy = (Button) findViewById(R.id.copy);
        copy.setTag("copy");
        copy.setOnClickListener(this);
        copyTask = new CopyTask();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if ("cancel".equals(view.getTag())) {
            dismiss();
        }
        // A second tap after the task has started finds it RUNNING or FINISHED and is ignored,
        // instead of throwing from execute.
        if ("copy".equals(view.getTag()) && copyTask.getStatus() == AsyncTask.Status.PENDING) {
            // The set is turned into an array because AsyncTask takes varargs; files are copied in
            // the set's iteration order.
            copyTask.execute(sources.toArray(new File[sources.size()]));
        }
    }

    /**
     * Task that copies the files and updates status.
     */
    private class CopyTask extends AsyncTask<File, Integer, Integer> {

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
                    FileUtils.copy(file, destination);
                    ok.add(file);
                }
                catch (Exception e) {
                    // Any exception moves this file to the error set, and the loop carries on with
                    // the next file.
                    error.add(file);
                }
                ++progressValue;
                // Example: with three sources, the task publishes 1, 2 and 3, and the bar ends
                // full.
                publishProgress(progressValue);
            }
            // The return value counts files attempted, failures included, so the copied message
            // shows that count rather than the size of ok.
            return progressValue;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            status.setText(getContext().getResources().getString(R.string.copying, progress[0], sources.size()));
            CopyDialog.this.progress.setProgress(progress[0]);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Integer progress) {
            status.setText(getContext().getResources().getString(R.string.copied, progress));
            CopyDialog.this.progress.setProgress(progress);
            callback.onFilesCopied(ok, error, destination);
            dismiss();
        }
    }

}
