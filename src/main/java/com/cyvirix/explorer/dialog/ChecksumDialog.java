/*
 * Shows a dialog that hashes one file with the algorithm picked by radio button and compares the
 * result to a checksum the user typed. The constructor wires the views and preselects MD5. A press
 * on calculate disables that button and starts a background task. The task's result is written to
 * the calculated field and colored green on a match or red otherwise, and then the button is
 * enabled again. The comparison ignores case unless the match-case box is ticked.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.FileUtils;

import java.io.File;

/**
 * Dialog to run a checksum and match it to a user-provided one.
 */
public class ChecksumDialog extends Dialog implements View.OnClickListener {

    /** The tag for this class. */
    private static final String TAG = ChecksumDialog.class.getName();

    /**
     * The file to hash is fixed at construction, so every calculation in this dialog hashes the
     * same file.
     */
    private File file;
    private RadioGroup algorithm;
    private CheckBox matchCase;
    private EditText expected;
    private EditText calculated;
    private Button calculate;
    private Button cancel;

    /**
     * Constructor.
     */
    public ChecksumDialog(Context context, File file) {
        super(context);
        this.file = file;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checksum_dialog);
        algorithm = (RadioGroup) findViewById(R.id.algorithm);
        // Preselecting MD5 means a radio button is already checked before the first calculation.
        algorithm.check(R.id.algorithm_md5);
        matchCase = (CheckBox) findViewById(R.id.match_case);
        expected = (EditText) findViewById(R.id.expected);
        calculated = (EditText) findViewById(R.id.calculated);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setTag("cancel");
        cancel.setOnClickListener(this);
        cancel.setEnabled(true);
        calculate = (Button) findViewById(R.id.calculate);
        calculate.setTag("calculate");
        calculate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by the tags set in the constructor, not by their view ids.
        if ("cancel".equals(view.getTag())) {
            dismiss();
        }
        if ("calculate".equals(view.getTag())) {
            // The button stays disabled until onPostExecute enables it again, so this dialog
            // starts only one calculation at a time.
            calculate.setEnabled(false);
            new CalculateTask().execute(file);
        }
    }

    /**
     * Task that calculates the checksum and compares it to the expected one.
     */
    private class CalculateTask extends AsyncTask<File, Integer, String> {

        /**
         * {@inheritDoc}
         */
        @Override
        protected String doInBackground(File... params) {
            String checksum = "";
            // Maps the checked radio button to a standard digest algorithm name. If none of the
            // four ids is checked, the result stays the empty string.
            switch (algorithm.getCheckedRadioButtonId()) {
                case R.id.algorithm_md5:
                    checksum = FileUtils.checksum(file, "MD5");
                    break;
                case R.id.algorithm_sha1:
                    checksum = FileUtils.checksum(file, "SHA-1");
                    break;
                case R.id.algorithm_sha256:
                    checksum = FileUtils.checksum(file, "SHA-256");
                    break;
                case R.id.algorithm_sha512:
                    checksum = FileUtils.checksum(file, "SHA-512");
                    break;
            }
            return checksum;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(String checksum) {
            // The expected value is read on the UI thread after hashing, so any edit made while
            // the hash was running still counts.
            String expectedChecksum = expected.getText().toString();
            calculated.setText(checksum);
            if (matchCase.isChecked()) {
                if (checksum.equals(expectedChecksum)) {
                    calculated.setTextColor(Color.rgb(102, 238, 102));
                }
                else {
                    calculated.setTextColor(Color.rgb(238, 102, 102));
                }
            }
            else {
                // Example: a computed "ABC1" against a typed "abc1" matches here, but does not
                // match when match case is ticked.
                if (checksum.equalsIgnoreCase(expectedChecksum)) {
                    calculated.setTextColor(Color.rgb(102, 238, 102));
                }
                else {
                    calculated.setTextColor(Color.rgb(238, 102, 102));
                }
            }
            // Enabling the button again allows another run, for example after switching algorithm
            // or correcting the expected value.
            calculate.setEnabled(true);
        }
    }

}
