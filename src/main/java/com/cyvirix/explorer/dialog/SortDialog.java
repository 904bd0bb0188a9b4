/*
 * Shows the current sort key (name, size or modified) and order (ascending or descending) of a
 * FileComparator as radio groups. Each tap writes straight into that same comparator object. Save
 * passes the comparator to callback.onSortChanged. Cancel only dismisses, but any choices already
 * tapped stay set on the comparator.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.cyvirix.explorer.FilesCallback;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.util.FileComparator;

public class SortDialog extends Dialog implements OnClickListener {

	private static final String TAG = SortDialog.class.getName();

	private FilesCallback callback;
	private FileComparator fileComparator;

	public SortDialog(Context context, FilesCallback callback, final FileComparator fileComparator) {
		super(context);

		this.callback = callback;
		this.fileComparator = fileComparator;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sort_dialog);

		RadioGroup sort = (RadioGroup) findViewById(R.id.sort);
		// Preset before the listener is attached, so checking a button here does not write back to
		// the comparator.
		switch (fileComparator.getSort()) {
		case FileComparator.SORT_NAME:
			sort.check(R.id.sort_name);
			break;

		case FileComparator.SORT_SIZE:
			sort.check(R.id.sort_size);
			break;

		case FileComparator.SORT_MODIFIED:
			sort.check(R.id.sort_modified);
			break;

		// An unknown sort value leaves no button checked.
		default:
			break;
		}

		// fileComparator is final so the anonymous listener can use it. It is the same object held
		// in the field.
		sort.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Applied on each tap, not on save.
				switch (checkedId) {
				case R.id.sort_name:
					fileComparator.setSort(FileComparator.SORT_NAME);
					break;

				case R.id.sort_size:
					fileComparator.setSort(FileComparator.SORT_SIZE);
					break;

				case R.id.sort_modified:
					fileComparator.setSort(FileComparator.SORT_MODIFIED);
					break;

				default:
					break;
				}
			}
		});

		RadioGroup order = (RadioGroup) findViewById(R.id.order);
		// Preset before the listener is attached, as for the sort group; an unknown order leaves
		// no button checked.
		switch (fileComparator.getOrder()) {
		case FileComparator.ORDER_ASCENDING:
			order.check(R.id.order_asc);
			break;

		case FileComparator.ORDER_DESCENDING:
			order.check(R.id.order_desc);
			break;

		default:
			break;
		}

		order.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.order_asc:
					fileComparator.setOrder(FileComparator.ORDER_ASCENDING);
					break;

				case R.id.order_desc:
					fileComparator.setOrder(FileComparator.ORDER_DESCENDING);
					break;

				default:
					break;
				}
			}
		});

		Button button = (Button) findViewById(R.id.cancel);
		button.setTag("cancel");
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.save);
		button.setTag("save");
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if ("cancel".equals(v.getTag())) {
			dismiss();
		}

		if ("save".equals(v.getTag())) {
			// The comparator already holds every choice made while the dialog was open.
			callback.onSortChanged(fileComparator);

			dismiss();
		}
	}
}
