/*
 * Autocomplete search field that reports the chosen suggestion as a SearchHistoryAndSuggestionItem
 * to one listener.
 */
package com.torvatec.remote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.torvatec.remote.searchhistorycontacts.SearchHistoryAndSuggestionItem;

public class MapSearchEditText extends AutoCompleteTextView {

	public interface OnSuggestionSelectedListener {
		void onSuggestionSelected(SearchHistoryAndSuggestionItem item);
	}

	public MapSearchEditText(Context context) {
		super(context);
	}

	public MapSearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapSearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSuggestionSelectedListener(final OnSuggestionSelectedListener listener) {
		// Suggestions open after a single typed character; this threshold is applied only when a
		// listener is set.
		setThreshold(1);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The attached adapter must return SearchHistoryAndSuggestionItem objects, or
					// this cast throws; with a null listener, clicks are ignored.
					SearchHistoryAndSuggestionItem item = (SearchHistoryAndSuggestionItem) getAdapter().getItem(position);
					listener.onSuggestionSelected(item);
				}
			}
		});
	}
}
