/*
 * Asks for a name and creates one folder with that name inside a parent folder when create is
 * pressed. An empty name flags the field and keeps the dialog open. Any other name gets one mkdir
 * attempt. The dialog then closes after either FilesCallback.onFileCreated or an error toast.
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
 * Dialog for creating folders.
 */
public class CreateFolderDialog extends Dialog implements View.OnClickListener {

    /** The tag for this class. */
    @SuppressWarnings("unused")
    private static final String TAG = CreateFolderDialog.class.getName();

    private File parent;
    private FilesCallback callback;
    private EditText name;

    /**
     * Constructor.
     */
    public CreateFolderDialog(Context context, File parent, FilesCallback callback) {
        super(context);
        this.parent = parent;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_folder_dialog);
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
                File folder = new File(parent, name.getText().toString());
                // mkdir creates only the last level. It returns false if the folder already exists
                // or the parent is missing, and it throws no IOException, so no try block is
                // needed here.
                if (folder.mkdir()) {
                    callback.onFileCreated(folder);
                }
                else {
                    UIUtils.toast(getContext(), getContext().getResources().getString(R.string.error_creating_folder, folder.getName()));
                }
                // As with file creation, the dialog closes whether or not the folder was made.
                dismiss();
            }
        }
    }
}
