/*
 * Renames one file inside its current directory. An empty name shows an error on the field and
 * keeps the dialog open. Otherwise File.renameTo is tried; success is reported through the
 * callback and failure through a toast, and the dialog closes in both cases.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyvirix.explorer.FilesCallback;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.UIUtils;

import java.io.File;

public class RenameDialog extends Dialog implements OnClickListener {

	private static final String TAG = RenameDialog.class.getName();

	private File file;
	private FilesCallback callback;

	private EditText name;

	public RenameDialog(Context context, File file, FilesCallback callback) {
		super(context);

		this.file = file;
		this.callback = callback;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.rename_dialog);

		name = (EditText) findViewById(R.id.name);
		name.setText(file.getName());
		// Places the cursor at the end of the prefilled name so the user can edit it there.
		name.setSelection(name.getText().length());

		Button button = (Button) findViewById(R.id.cancel);
		button.setTag("cancel");
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.rename);
		button.setTag("rename");
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if ("cancel".equals(v.getTag())) {
			dismiss();
		}

		if ("rename".equals(v.getTag())) {
			if (UIUtils.isEmpty(name)) {
				name.setError(getContext().getResources().getString(R.string.the_name_cannot_be_empty));
			} else {
				File oldFile = file;
				// The new name is resolved against the old parent, so the file stays in the same
				// directory.
				File newFile = new File(file.getParent(), name.getText().toString());
				// renameTo reports failure by returning false rather than throwing, so this check
				// is the only error path.
				if (oldFile.renameTo(newFile)) {
					callback.onFileRenamed(oldFile, newFile);
				} else {
					UIUtils.toast(getContext(), getContext().getResources().getString(R.string.error_renaming_file, file.getName()));
				}

				// Reached after both success and failure; only the empty-name case keeps the
				// dialog open.
				dismiss();
			}
		}
	}
}
