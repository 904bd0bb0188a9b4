/*
 * Asks for an archive name and writes the chosen files into one ZIP file in the given folder on a
 * background thread. A press on archive checks that the name is not empty and starts the task
 * once. The task opens a ZipOutputStream, passes each file to FileUtils.archive, and sorts the
 * files into ok and error sets. Progress shows as a count over the total. The sets and the archive
 * file then go to FilesCallback.onFilesArchived before the dialog closes. Status text here is
 * built inline rather than taken from string resources.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvirix.explorer.FilesCallback;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.FileUtils;
import com.cyvirix.explorer.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipOutputStream;

/**
 * Dialog for archiving files.
 */
public class CreateArchiveDialog extends Dialog implements View.OnClickListener {

    /** The tag for this class. */
    @SuppressWarnings("unused")
    private static final String TAG = CreateArchiveDialog.class.getName();

    private Set<File> files;
    /**
     * The folder that receives the archive; the typed name is resolved against it.
     */
    private File folder;
    private FilesCallback callback;
    private TextView status;
    private EditText name;
    private ProgressBar progress;
    /**
     * Built once in the constructor. An AsyncTask runs only once, so onClick starts it only while
     * it is PENDING.
     */
    private ArchiveTask archiveTask;

    /**
     * Constructor.
     */
    public CreateArchiveDialog(Context context, FilesCallback callback, Set<File> files, File folder) {
        super(context);
        this.files = files;
        this.callback = callback;
        this.folder = folder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_archive_dialog);
        status = (TextView) findViewById(R.id.status);
        if (files.size() == 1) {
            status.setText("Archive " + files.iterator().next().getName() + " to " + folder.getName() + "?");
        }
        else {
            status.setText("Archive " + files.size() + " item(s) to " + folder.getName() + "?");
        }
        name = (EditText) findViewById(R.id.name);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setIndeterminate(false);
        progress.setMax(files.size());
        progress.setProgress(0);
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setTag("cancel");
        cancel.setOnClickListener(this);
        Button archive = (Button) findViewById(R.id.archive);
        archive.setTag("archive");
        archive.setOnClickListener(this);
        archiveTask = new ArchiveTask();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if ("cancel".equals(view.getTag())) {
            dismiss();
        }
        if ("archive".equals(view.getTag())) {
            // An empty name leaves the task pending, so the user can type a name and press archive
            // again.
            if (UIUtils.isEmpty(name)) {
                name.setError("The name cannot be empty");
            }
            else if (archiveTask.getStatus() == AsyncTask.Status.PENDING) {
                archiveTask.execute(files.toArray(new File[files.size()]));
            }
        }
    }

    /**
     * Task that archives the files and updates status.
     */
    private class ArchiveTask extends AsyncTask<File, Integer, Integer> {

        private File archive;
        private Set<File> ok = new HashSet<File>();
        private Set<File> error = new HashSet<File>();

        /**
         * {@inheritDoc}
         */
        @Override
        protected Integer doInBackground(File... params) {
            int progressValue = 0;
            try {
                // The name is used exactly as typed and no extension is added, so "backup"
                // produces a file named backup inside folder.
                archive = new File(folder, name.getText().toString());
                // If the stream cannot be opened, no file is processed and progress stays 0.
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));
                for (File file : params) {
                    try {
                        // An exception for one file sends only that file to the error set, and the
                        // remaining files are still written to the same stream.
                        FileUtils.archive(file, "/", zos);
                        ok.add(file);
                    }
                    catch (Exception e) {
                        error.add(file);
                    }
                    ++progressValue;
                    // Example: archiving four files publishes 1 through 4, and a failed file still
                    // advances the count.
                    publishProgress(progressValue);
                }
                zos.close();
            }
            catch (Exception e) {
                // the archive could not be written, so none of the files is in it
                error.addAll(Arrays.asList(params));
            }
            // This counts files attempted. It is 0 when the stream could not be opened, and the
            // status then reads "Archived 0 item(s)".
            return progressValue;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            status.setText("Archiving " + progress[0] + "/" + files.size());
            CreateArchiveDialog.this.progress.setProgress(progress[0]);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Integer progress) {
            status.setText("Archived " + progress + " item(s)");
            CreateArchiveDialog.this.progress.setProgress(progress);
            // archive holds the target file even when writing failed, so the callback always
            // learns which file was meant.
            callback.onFilesArchived(ok, error, archive);
            dismiss();
        }
    }

}
