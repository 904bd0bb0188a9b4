/*
 * Asks for a name and creates an empty file with that name inside a parent folder, on the UI
 * thread, when create is pressed. An empty name puts an error on the field and keeps the dialog
 * open. Any other name gets one attempt, after which the dialog closes. Success is reported
 * through FilesCallback.onFileCreated and failure through a toast.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyvirix.explorer.FilesCallback;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.UIUtils;

import java.io.File;

/**
 * Dialog for creating files.
 */
public class CreateFileDialog extends Dialog implements View.OnClickListener {

    /** The tag for this class. */
    @SuppressWarnings("unused")
    private static final String TAG = CreateFileDialog.class.getName();

    private File parent;
    private FilesCallback callback;
    private EditText name;

    /**
     * Constructor.
     */
    public CreateFileDialog(Context context, File parent, FilesCallback callback) {
        super(context);
        this.parent = parent;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_file_dialog);
        name = (EditText) findViewById(R.id.name);
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setTag("cancel");
        cancel.setOnClickListener(this);
        Button create = (Button) findViewById(R.id.create);
        create.setTag("create");
        create.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if ("cancel".equals(view.getTag())) {
            dismiss();
        }
        if ("create".equals(view.getTag())) {
            if (UIUtils.isEmpty(name)) {
                name.setError(getContext().getResources().getString(R.string.the_name_cannot_be_empty));
            }
            else {
                // The typed text is resolved against parent as given, so a name containing a
                // separator points into a subfolder.
                File file = new File(parent, name.getText().toString());
                try {
                    // createNewFile returns false when something of that name already exists, so a
                    // duplicate name ends in the error toast rather than the callback.
                    if (file.createNewFile()) {
                        callback.onFileCreated(file);
                    }
                    else {
                        UIUtils.toast(getContext(), getContext().getResources().getString(R.string.error_creating_file, file.getName()));
                    }
                }
                catch (Exception e) {
                    // Exceptions, such as an IOException when the parent folder is missing, get
                    // the same toast as an existing name.
                    UIUtils.toast(getContext(), getContext().getResources().getString(R.string.error_creating_file, file.getName()));
                }
                // The dialog closes after every attempt, so a name that failed has to be typed
                // again in a new dialog.
                dismiss();
            }
        }
    }
}
