package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirix.explorer.FilesCallback;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.FileComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses folders from a start folder and hands the shown folder, with the code of the action it
 * was opened for, to the callback.
 */
public class FolderChooserDialog extends Dialog implements OnClickListener, OnItemClickListener {

	private static final String TAG = FolderChooserDialog.class.getName();

	private FilesCallback callback;
	private File folder;
	private int code;

	private TextView path;
	private ArrayAdapter<String> adapter;
	// the folders behind the adapter's entries, in the same order
	private List<File> folders = new ArrayList<File>();

	public FolderChooserDialog(Context context, FilesCallback callback, File folder, int code) {
		super(context);

		this.callback = callback;
		this.folder = folder;
		this.code = code;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.folder_chooser_dialog);

		path = (TextView) findViewById(R.id.path);

		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		Button button = (Button) findViewById(R.id.cancel);
		button.setTag("cancel");
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.choose);
		button.setTag("choose");
		button.setOnClickListener(this);

		list();
	}

	// shows the current folder: an entry to go up, then its sub folders by name
	private void list() {
		path.setText(folder.getAbsolutePath());
		folders.clear();
		adapter.clear();

		if (folder.getParentFile() != null) {
			folders.add(folder.getParentFile());
			adapter.add(getContext().getResources().getString(R.string.back_to) + " " + folder.getParent());
		}

		File[] children = folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		// null when the folder cannot be read
		if (children != null) {
			Arrays.sort(children, new FileComparator());
			for (File child : children) {
				folders.add(child);
				adapter.add(child.getName());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		folder = folders.get(position);
		list();
	}

	@Override
	public void onClick(View v) {
		if ("cancel".equals(v.getTag())) {
			dismiss();
		}

		if ("choose".equals(v.getTag())) {
			callback.onFolderChosenForAction(folder, code);

			dismiss();
		}
	}
}
