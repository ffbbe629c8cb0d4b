/*
 * A horizontal map search bar made of an autocomplete text field, a progress bar and search,
 * delete, layers and address buttons. The constructor inflates the layout and wires every child to
 * a single MapSearchPanelListener set through setListener. The handlers call that listener without
 * a null check, so it must be set before the user interacts with the panel. Focus decides which
 * buttons show: while the field is focused, search and delete are visible; otherwise layers is
 * visible and delete shows only if there is text. The layers dialog takes its entries and their
 * order from the mapModes array.
 */
package com.torvatec.remote.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torvatec.remote.DrawableRes;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.demo.DemoModeUtils;
import com.torvatec.remote.util.CallCenterUtil;
import com.torvatec.remote.adapter.SearchSuggestionAdapter;
import com.torvatec.remote.searchhistorycontacts.SearchHistoryAndSuggestionItem;
import com.google.android.gms.maps.GoogleMap;

import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.VehicleList.Vehicle.Hub;

import java.util.List;

/**
 * View showing search box
 * 
 */
public class MapSearchPanel extends LinearLayout {
	/**
	 * Icon size in dp, converted once to pixels in iconSize; for example, on a display with
	 * density 2.0, 45 dp becomes 90 px.
	 */
	private static int EDIT_TEXT_ICON_SIZE_DP = 45;
	/**
	 * Maps GoogleMap map type constants to their labels. A key's index here is also its row in the
	 * layers dialog.
	 */
	SparseArray<CharSequence> mapModes;
	Button searchBtn;
	AutoCompleteTextView editText;
	Context context;
	ProgressBar progressBar;
	Button layersBtn;
	Button deleteBtn;
	Button addressBtn;
	MapSearchPanelListener listener;
	int iconSize;
	private boolean mIsSearching;

	public interface MapSearchPanelListener extends MapSearchEditText.OnSuggestionSelectedListener {
		/**
		 * this method is called when the search text changes
		 * 
		 * @param currentSearchText
		 *            The search text that is currently typed in
		 * @param performingCompletion
		 *            true if performing autocompletion
		 */
		public void onSearchTextChanged(String currentSearchText,
				boolean performingCompletion);

		public void onMapLayerSelected(int mapLayer);

		public int getCurrentMapType();

		public void onSearchBtnClicked(String searchText);

		public void onDeleteBtnClicked();

		@Override
		public void onSuggestionSelected(SearchHistoryAndSuggestionItem item);

		public void showSuggestionsActivity();
	}

	/**
	 * Moves the cursor to the end of the new text and refreshes the delete button and magnifier
	 * icon to match it.
	 */
	public void setSearchFieldText(String text) {
		editText.setText(text);
		editText.setSelection(editText.getText().toString().length());
		showDeleteBtnIfAnyText();
	}

	public MapSearchPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.layout_map_search_panel, this, true);

		progressBar = (ProgressBar) findViewById(IdRes.map_search_progress_bar);

		editText = (AutoCompleteTextView) findViewById(IdRes.map_search_text_view);
		searchBtn = (Button) findViewById(IdRes.map_search_btn);
		deleteBtn = (Button) findViewById(IdRes.map_delete_btn);
		layersBtn = (Button) findViewById(IdRes.map_layers_btn);
		addressBtn = (Button) findViewById(IdRes.map_addressbook_btn);
		iconSize = toDevicePixel(EDIT_TEXT_ICON_SIZE_DP);

		// initMapModes sets the hint on editText, so the views must already be looked up above.
		// The text watcher is attached last so that the text set by adaptToDemoMode does not reach
		// the listener, which is still null at this point.
		initMapModes();
		setAutocompleteBehaviour();
		setParentLayoutParams();
		adaptToDemoMode(context);
		setEditTextFocusChangeAction();
		setSearchButtonAction();
		setLayersButtonAction();
		setDeleteButtonAction();
		setAddressButtonAction();
		setKeyboardSearchAction();
		setEditTextChangedAction();
	}

	private void initMapModes() {
		mapModes = new SparseArray<CharSequence>();
		mapModes.append(GoogleMap.MAP_TYPE_NORMAL,
				context.getText(StringRes.SID_MYBMW_LS15_BTN_MAP_TYPE_STANDARD));
		// The HUB_CN hub gets only the normal and satellite types and its own hint. Every other
		// hub also gets hybrid and terrain, so it has four dialog entries instead of two.
		if (CallCenterUtil.getHub(getContext()).equals(Hub.HUB_CN)) {
			mapModes.append(
					GoogleMap.MAP_TYPE_SATELLITE,
					context.getText(StringRes.SID_MYBMW_LS15_BTN_MAP_TYPE_SATELLITE));
			editText.setHint(StringRes.SID_MYBMW_LS1_LOCALSEARCH_CN_PLACEHOLDER_POISEARCH);
		} else {
			mapModes.append(
					GoogleMap.MAP_TYPE_SATELLITE,
					context.getText(StringRes.SID_MYBMW_LS15_BTN_MAP_TYPE_SATELLITE));
			mapModes.append(
					GoogleMap.MAP_TYPE_HYBRID,
					context.getText(StringRes.SID_MYBMW_LS15_BTN_MAP_TYPE_HYBRID));
			mapModes.append(
					GoogleMap.MAP_TYPE_TERRAIN,
					context.getText(StringRes.SID_MYBMW_LS15_BTN_MAP_TYPE_TERRAIN));
		}
	}

	private void setAddressButtonAction() {
		addressBtn.setVisibility(View.VISIBLE);
		addressBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Needs a listener already set, like every other handler in this class.
				listener.showSuggestionsActivity();
			}
		});
	}

	private void setParentLayoutParams() {
		setClickable(true);
		setBackgroundResource(DrawableRes.map_buttons_panel_bg);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	private void setEditTextChangedAction() {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including programmatic setText calls such as the one made
				// by the delete button. It passes whether the change came from choosing an
				// autocomplete entry.
				listener.onSearchTextChanged(editText.getText().toString(),
						editText.isPerformingCompletion());
			}
		});
	}

	private void setEditTextFocusChangeAction() {
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The magnifier shows only when the field is both unfocused and empty. Gaining
				// focus always hides it.
				boolean hasText = editText.getText() != null
						&& editText.getText().length() > 0;
				showEditTextIcon(!hasFocus && !hasText);
				if (hasFocus) {
					searchBtn.setVisibility(View.VISIBLE);
					layersBtn.setVisibility(View.GONE);
					deleteBtn.setVisibility(View.VISIBLE);
				} else {
					searchBtn.setVisibility(View.GONE);
					layersBtn.setVisibility(View.VISIBLE);
					showDeleteBtnIfAnyText();
					// Losing focus hides the soft keyboard that belonged to the field.
					hideKeyboard(v);
				}
			}
		});
	}


	/**
	 * One text check drives both elements in opposite directions: delete is visible when there is
	 * text, and the magnifier icon is visible when there is none.
	 */
	final void showDeleteBtnIfAnyText() {
		boolean hasText = editText.getText().length() > 0;
		deleteBtn.setVisibility(hasText ? View.VISIBLE : View.GONE);
		showEditTextIcon(!hasText);
	}

	private void setAutocompleteBehaviour() {
		editText.setThreshold(1); // Will start searching suggestions off
									// only 1 character
		editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter installed by setSearchSuggestions. The cast
				// requires every adapter item to be a SearchHistoryAndSuggestionItem.
				SearchHistoryAndSuggestionItem item = (SearchHistoryAndSuggestionItem) ((AutoCompleteTextView) editText)
						.getAdapter().getItem(position);
				listener.onSuggestionSelected(item);
			}
		});
	}

	private void setSearchButtonAction() {
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.onSearchBtnClicked(editText.getText().toString());
			}
		});
	}

	private void setLayersButtonAction() {
		layersBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openSelectLayerDialog();
			}
		});
	}

	final void openSelectLayerDialog() {
		// The preselected row is the index of the listener's current map type in mapModes. Because
		// getMapLayersNames fills rows in the same index order, keyAt(selectedIndex) turns the
		// chosen row back into a map type; for example, row 1 gives the key stored at index 1.
		new AlertDialog.Builder(context).setSingleChoiceItems(getMapLayersNames(),
				mapModes.indexOfKey(listener.getCurrentMapType()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedIndex) {
						dialog.dismiss();
						listener.onMapLayerSelected(mapModes
								.keyAt(selectedIndex));
					}
				}).show();
	}

	private CharSequence[] getMapLayersNames() {
		CharSequence[] mapLayersNames = new CharSequence[mapModes.size()];
		// Reading by keyAt(i) keeps each label at the same index as its key.
		for (int i = 0; i < mapModes.size(); i++) {
			int key = mapModes.keyAt(i);
			mapLayersNames[i] = mapModes.get(key);
		}
		return mapLayersNames;
	}

	private void setDeleteButtonAction() {
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text fires afterTextChanged, so the listener receives
				// onSearchTextChanged with an empty string before onDeleteBtnClicked. Clearing
				// focus then runs the focus handler, which hides the keyboard.
				editText.setText("");
				editText.clearFocus();
				deleteBtn.setVisibility(View.GONE);
				listener.onDeleteBtnClicked();
			}
		});
	}

	private void setKeyboardSearchAction() {
		editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Only key-up events are handled, so a key press acts once rather than on both
				// down and up.
				if (arg2 != null && arg2.getAction() == KeyEvent.ACTION_UP) {
					switch (arg1) {
					case KeyEvent.KEYCODE_SEARCH:
					case KeyEvent.KEYCODE_ENTER:
						listener.onSearchBtnClicked(editText.getText()
								.toString());
						editText.clearFocus();
						hideKeyboard(MapSearchPanel.this);
						// Consuming search or enter stops the key from being processed further.
						return true;
					case KeyEvent.KEYCODE_BACK:
						editText.clearFocus();
						hideKeyboard(MapSearchPanel.this);
						// Returning false lets back continue its default handling after focus is
						// dropped.
						return false;
					}
				}
				return false;
			}
		});
	}

	public void setSearchSuggestions(List<SearchHistoryAndSuggestionItem> results) {
		// Each call installs a new adapter, replacing the earlier suggestions completely.
		editText.setAdapter(new SearchSuggestionAdapter(context, results));
		((SearchSuggestionAdapter) editText.getAdapter()).notifyDataSetChanged();
	}

	public void showSearchRunning(boolean isRunning) {
		mIsSearching = isRunning;
		// While a search runs, the field loses focus and delete is hidden. When the search stops,
		// delete returns only if there is text.
		if (isRunning) {
			progressBar.setVisibility(View.VISIBLE);
			editText.clearFocus();
			deleteBtn.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			showDeleteBtnIfAnyText();
		}
	}

	public void clearSearchFieldFocus () {

		editText.clearFocus();
	}

	final void showEditTextIcon(boolean show) {
		if (show) {
			Drawable d = getResources().getDrawable(
					DrawableRes.magnifier_glass);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
			// the dp-derived icon size first.
			d.setBounds(0, 0, iconSize, iconSize);
			editText.setCompoundDrawables(d, null, null, null);
		} else {
			editText.setCompoundDrawables(null, null, null, null);
		}
	}

	private int toDevicePixel(int dp) {
		int iconSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
		return iconSizePx;
	}

	final void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed for the window that holds the given view.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}


	public void setListener(MapSearchPanelListener l) {
		this.listener = l;
	}

	private void adaptToDemoMode(Context context) {
		// The isInEditMode check keeps the layout preview away from the demo and cache lookups.
		// The field is prefilled only when a cached local search result exists.
		if (!isInEditMode() && DemoModeUtils.isDemoMode(context)) {
			if (DataManager.getInstance(context).getLocalSearchResult() != null) {
				editText.setText("BMW");
				showDeleteBtnIfAnyText();
			}
		}
	}
}
