/*
 * Collects search criteria and passes them as a Search to the callback, together with the starting
 * file. The criteria are query text, match case and optional minimum and maximum sizes. At least
 * one of the three text fields must be filled. Sizes go through parseSize, where -1 means no
 * bound, and a size that cannot be parsed marks its field and keeps the dialog open.
 */
package com.cyvirix.explorer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyvirix.explorer.FilesCallback;
import com.cyvirix.explorer.R;
import com.cyvirix.explorer.Search;
import com.cyvirix.explorer.util.UIUtils;

import java.io.File;

public class SearchDialog extends Dialog implements OnClickListener {

	private static final String TAG = SearchDialog.class.getName();

	private File file;
	private FilesCallback callback;

	private EditText query;
	private CheckBox matchCase;
	private EditText minSize;
	private EditText maxSize;

	public SearchDialog(Context context, File file, FilesCallback callback) {
		super(context);

		this.file = file;
		this.callback = callback;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search_dialog);

		query = (EditText) findViewById(R.id.query);
		matchCase = (CheckBox) findViewById(R.id.match_case);
		minSize = (EditText) findViewById(R.id.min_size);
		maxSize = (EditText) findViewById(R.id.max_size);

		Button button = (Button) findViewById(R.id.cancel);
		button.setTag("cancel");
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.search);
		button.setTag("search");
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if ("cancel".equals(v.getTag())) {
			dismiss();
		}

		if ("search".equals(v.getTag())) {
			// Blocked only when all three fields are empty. For example, an empty query with min
			// size "10k" passes and searches with an empty query string.
			if (UIUtils.isEmpty(query) && UIUtils.isEmpty(minSize) && UIUtils.isEmpty(maxSize)) {
				query.setError(getContext().getResources().getString(R.string.the_query_string_cannot_be_empty));
			} else {
				// This local hides the EditText field, which is reached as this.minSize. -1 stands
				// for no lower bound.
				long minSize = -1;
				if (!UIUtils.isEmpty(this.minSize)) {
					try {
						minSize = parseSize(this.minSize.getText().toString());
					} catch (Exception e) {
						this.minSize.setError(getContext().getResources().getString(R.string.error_parsing_the_minimum_size));
						// Returning keeps the dialog open, and no search is sent.
						return;
					}
				}

				// -1 stands for no upper bound, as for the minimum.
				long maxSize = -1;
				if (!UIUtils.isEmpty(this.maxSize)) {
					try {
						maxSize = parseSize(this.maxSize.getText().toString());
					} catch (Exception e) {
						this.maxSize.setError(getContext().getResources().getString(R.string.error_parsing_the_maximum_size));
						return;
					}
				}

				Search search = new Search();
				search.setQuery(query.getText().toString());
				search.setMatchCase(matchCase.isChecked());
				search.setMinSize(minSize);
				search.setMaxSize(maxSize);

				// The dialog closes only after a search has been handed to the callback.
				callback.onSearch(search, file);
				dismiss();
			}
		}
	}

	// accepts a plain number or a number suffixed with b, k, m or g
	private long parseSize(String size) throws Exception {
		long s;
		// Only the last character selects the unit, and only lowercase suffixes match. "10K" ends
		// in 'K', which is neither a suffix nor a digit, so it throws.
		char m = size.charAt(size.length() - 1);
		if (m == 'b') {
			s = Long.parseLong(size.substring(0, size.length() - 1));
		} else if (m == 'k') {
			// For example, "10k" gives 10 × 1024 = 10240.
			s = Long.parseLong(size.substring(0, size.length() - 1)) * 1024L;
		} else if (m == 'm') {
			// 1048576 is 1024²; for example, "2m" gives 2097152.
			s = Long.parseLong(size.substring(0, size.length() - 1)) * 1048576L;
		} else if (m == 'g') {
			// 1073741824 is 1024³.
			s = Long.parseLong(size.substring(0, size.length() - 1)) * 1073741824L;
		} else if (Character.isDigit(m)) {
			// Long.parseLong throws NumberFormatException on text such as "1x2"; the caller's
			// catch of Exception handles it.
			s = Long.parseLong(size);
		} else {
			throw new Exception("cannot parse " + size);
		}
		return s;
	}
}
