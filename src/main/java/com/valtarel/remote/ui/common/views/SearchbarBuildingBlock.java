/*
 * Connects the search bar views of the host activity to a placemark search and reports each
 * outcome through the PlacemarkSearchController. onResume finds the text field and buttons and
 * attaches listeners; the search button and the keyboard's send action both call performSearch.
 * performSearch uses searchType and executionStep to choose either a local search task or a
 * geocoder task, configures it from controller values and starts it. Each task's callbacks build
 * the result list, reset executionStep and the task field, and notify the controller. The option
 * popup switches searchType, and onDestroy cancels any task still held.
 */
package com.valtarel.remote.ui.common.views;

import android.content.Context;
import android.location.Address;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.R;
import com.valtarel.remote.application.ContextMenuHandler;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.serveraccess.common.ExecutionStatusEnum;
import com.valtarel.remote.serveraccess.google.GeocoderTask;
import com.valtarel.remote.serveraccess.google.LocalSearchExecutionInfoTask;
import com.valtarel.remote.ui.common.map.Placemark;
import com.valtarel.remote.ui.common.map.PlacemarkSearchController;
import com.valtarel.remote.utils.Precondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchbarBuildingBlock extends AbstractBuildingBlock {

	/**
	 * LocalAndIfNothingFoundAddressSearch runs a local search first and falls back to an address
	 * search with the same text when the local search returns no placemarks.
	 */
	public enum SearchType {
		AddressSearch, LocalSearch, LocalAndIfNothingFoundAddressSearch
	}

	private SearchType searchType = SearchType.LocalSearch;

	private EditText searchEdit;
	private ImageButton searchButton;
	private ImageButton searchOptionButton;

	private ImageButton mapViewButton;

	private ImageButton myLocationButton;
	private ImageButton carLocationButton;

	/**
	 * Holds a task from its creation in performSearch until its own callback sets the field back
	 * to null; isSearchRunning reads it to refuse overlapping searches.
	 */
	private LocalSearchExecutionInfoTask localSearchTask;

	private GeocoderTask addressSearchTask;

	/**
	 * Stays 0 except during a LocalAndIfNothingFoundAddressSearch fallback, when it is 1 and
	 * performSearch takes the address branch; every callback resets it to 0.
	 */
	private int executionStep;

	// option menu
	private PopupWindow contextMenu = null;
	/**
	 * The popup views are built on the first press of the option button and reused on later
	 * presses.
	 */
	private RadioGroup radioGroup = null;
	private View contetntView = null;

	public SearchbarBuildingBlock(PlacemarkSearchController controller) {
		super(controller);
		this.searchType = SearchType.LocalSearch;
		this.executionStep = 0;
	}

	/**
	 * The cast holds because the constructor only accepts a PlacemarkSearchController and passes
	 * it to super.
	 */
	private PlacemarkSearchController getPlacemarkSearchController() {
		return (PlacemarkSearchController) getController();
	}

	public SearchType getSearchType() {
		return this.searchType;
	}

	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}

	/**
	 * A task counts as running while its status is EXECUTING or IDLE. Because the callbacks null
	 * the fields, a task that has reported a result or error normally no longer counts.
	 */
	public boolean isSearchRunning() {
		if ((this.localSearchTask != null)
				&& (this.localSearchTask.getExecutionStatus().equals(ExecutionStatusEnum.EXECUTING)
						|| this.localSearchTask.getExecutionStatus().equals(ExecutionStatusEnum.IDLE))) {
			return true;
		} else if ((this.addressSearchTask != null)
				&& (this.addressSearchTask.getExecutionStatus().equals(ExecutionStatusEnum.EXECUTING)
						|| this.addressSearchTask.getExecutionStatus().equals(ExecutionStatusEnum.IDLE))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The text is trimmed first, so input like "   " becomes empty and is reported as
	 * APP_SEARCH_STRING_IS_EMPTY without creating a task.
	 */
	protected void performSearch() {
		this.searchEdit.clearFocus();
		String search = this.searchEdit.getText().toString().trim();
		if ((search == null) || (search.length() == 0)) {
			Log.e(getTag(), "Search string is emtpy!");
			getPlacemarkSearchController().notifyPlacemarkSearchError(
					new ApplicationException(ErrorCodeEnum.APP_SEARCH_STRING_IS_EMPTY));
		} else {
			// The controller is told the search started before the running check below, so a
			// rejected search produces this call followed by an error.
			getPlacemarkSearchController().notifySearchIsStarted();
			Log.i(getTag(), "performing search: " + search);
			// hide the keyboard after performing the search
			this.hideKeyboard();

			Boolean isLocalSearch;
			// Checking isSearchRunning and assigning the task field happen under one lock, so two
			// callers cannot both pass the check; execute runs after the lock is released.
			synchronized (this) {
				if (isSearchRunning()) {
					Log.e(getTag(), "Search still running!");
					getPlacemarkSearchController().notifyPlacemarkSearchError(
							new ApplicationException(ErrorCodeEnum.APP_SEARCH_STILL_RUNNING));
					return;
				} else if ((this.searchType == SearchType.AddressSearch)
						|| ((this.searchType == SearchType.LocalAndIfNothingFoundAddressSearch) && (this.executionStep == 1))) {
					Log.i(getTag(), "performing address search: " + search);
					isLocalSearch = Boolean.FALSE;
					this.addressSearchTask = new GeocoderTask(getController()) {

						@Override
						protected void onSuccess(List<Address> result) {
							super.onSuccess(result);
							executionStep = 0;
							addressSearchTask = null;
							List<Placemark> placemarkList = new ArrayList<Placemark>();
							if (result != null) {
								Iterator<Address> iter = result.iterator();
								while (iter.hasNext()) {
									Address item = iter.next();
									Placemark placemark = new Placemark();
									try {
										// Line 1 of the address is preferred for the name. If
										// it is missing or reading it throws, the feature name
										// is used instead.
										String line = item.getAddressLine(1);
										if (line == null) {
											line = item.getFeatureName();
										}
										placemark.setName(line);
										placemark.setTitleText(line);
									} catch (Exception e) {
										placemark.setName(item.getFeatureName());
										placemark.setTitleText(item.getFeatureName());
									}
									// Degrees are scaled to integer microdegrees and truncated
									// toward zero, e.g. latitude 52.52 becomes 52520000.
									GeoPoint point = new GeoPoint((int) (item.getLatitude() * 1E6),
											(int) (item.getLongitude() * 1E6));
									placemark.setLocation(point);
									placemarkList.add(placemark);
								}
							}
							getPlacemarkSearchController().notifyPlacemarkSearchResult(placemarkList);
							getPlacemarkSearchController().notifySearchIsFinished();
						}

						@Override
						protected void onError(Throwable error) {
							super.onError(error);
							getPlacemarkSearchController().notifyPlacemarkSearchError(error);
							executionStep = 0;
							addressSearchTask = null;
							getPlacemarkSearchController().notifySearchIsFinished();
						}
					};
					this.addressSearchTask.setLocationName(search);
					// The controller's bounding box is passed on as given; the maximum result
					// count is set only when the controller supplies one.
					GeoPoint lowerLeft = getPlacemarkSearchController().getAddressSearchLowerLeft();
					GeoPoint upperRight = getPlacemarkSearchController().getAddressSearchUpperRight();
					this.addressSearchTask.setCoordinates(lowerLeft, upperRight);
					Integer maxResults = getPlacemarkSearchController().getAddressSearchMaxResults();
					if (maxResults != null) {
						this.addressSearchTask.setMaxResults(maxResults);
					}
				} else {
					Log.i(getTag(), "performing local search: " + search);
					isLocalSearch = Boolean.TRUE;
					GeoPoint location = getPlacemarkSearchController().getLocalSearchLocation();
					this.localSearchTask = new LocalSearchExecutionInfoTask(getController().getApplication(), location,
							search) {
						@Override
						protected void onSuccess(List<Placemark> result) {
							super.onSuccess(result);
							// With an empty result and the combined type, executionStep becomes 1
							// and the nested performSearch starts the geocoder. It chooses its
							// branch synchronously, so the reset to 0 below happens only after
							// that choice. notifySearchIsFinished still fires here for the local
							// step.
							if ((result.size() == 0)
									&& (SearchbarBuildingBlock.this.searchType == SearchType.LocalAndIfNothingFoundAddressSearch)) {
								// nothing found -> do an address search
								executionStep++;
								performSearch();
							} else {
								getPlacemarkSearchController().notifyPlacemarkSearchResult(result);
							}
							executionStep = 0;
							localSearchTask = null;
							getPlacemarkSearchController().notifySearchIsFinished();
						}

						@Override
						protected void onError(Throwable error) {
							super.onError(error);
							getPlacemarkSearchController().notifyPlacemarkSearchError(error);
							executionStep = 0;
							localSearchTask = null;
							getPlacemarkSearchController().notifySearchIsFinished();
						}
					};
					Integer limitation = getPlacemarkSearchController().getLocalSearchOffset();
					// The offset is applied only when present and non-negative; a value of -1, for
					// example, is ignored and the task keeps its own default.
					if ((limitation != null) && (limitation.intValue() >= 0)) {
						this.localSearchTask.setOffset(limitation);
					}
					Double radiusInKilometers = getPlacemarkSearchController().getLocalSearchRadiusInKm();
					if (radiusInKilometers != null) {
						this.localSearchTask.setRadiusInKilometers(radiusInKilometers);
					}
				}
			}
			// Both branches assign the task field they then start, so the matching field is
			// non-null here.
			if (isLocalSearch) {
				this.localSearchTask.execute();
			} else {
				this.addressSearchTask.execute();
			}
		}
	}

	/**
	 * Hides the soft keyboard attached to the search field's window.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getController().getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
	}

	@Override
	public void onCreate() {
		// empty
	}

	@Override
	public void onRestart() {
		// empty
	}

	@Override
	public void onStart() {
		// empty
	}

	@Override
	public void onResume() {
		// Views are looked up and listeners attached again on every resume, so the activity layout
		// must contain each of these ids before onResume runs.
		this.searchEdit = (EditText) getController().getActivity()
				.findViewById(R.id.buildingblock_searchbar_search_text);
		this.searchEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Back clears the text and focus and consumes the event, so while the field
				// receives keys, Back does not reach the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					SearchbarBuildingBlock.this.searchEdit.setText("");
					SearchbarBuildingBlock.this.searchEdit.clearFocus();
					consumed = true;

				}
				return consumed;
			}
		});
		this.searchButton = (ImageButton) getController().getActivity().findViewById(R.id.buildingblock_searchbar_button);
		this.searchOptionButton = (ImageButton) getController().getActivity().findViewById(R.id.buildingblock_searchbar_option_button);
		this.myLocationButton = (ImageButton) getController().getActivity().findViewById(R.id.buildingblock_searchbar_button_my_location);
		this.carLocationButton = (ImageButton) getController().getActivity().findViewById(R.id.buildingblock_searchbar_button_car_location);
		this.mapViewButton = (ImageButton) getController().getActivity().findViewById(R.id.buildingblock_searchbar_button_map_view);
		
		this.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				performSearch();
			}
		});
		this.searchOptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater)getController().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// contetntView being non-null marks the popup as already built, so inflation and
				// listener setup happen once.
				if ( contetntView == null ) {
					
					contetntView = inflater.inflate(R.layout.context_menu_search_option, null, false);
					
					contextMenu = new PopupWindow(contetntView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					contextMenu.setOutsideTouchable(true);
					
					contextMenu.setBackgroundDrawable(getController().getActivity().getResources().getDrawable( android.R.color.transparent ) );
					// The activity must implement ContextMenuHandler so it can be handed the
					// popup; otherwise Precondition.fail is called and the popup is not shown.
					if ( getController().getActivity() instanceof ContextMenuHandler ) {
						((ContextMenuHandler)getController().getActivity()).setContextMenu( contextMenu);
					} else {
						Precondition.fail("ACTIVITY "+getController().getActivity().getClass().getName()+" does not implement ContextMenuHandler!");
						return;
					}
					
					radioGroup = (RadioGroup)contetntView.findViewById( R.id.context_menu_search_option_radio_group );
					radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							
							// Any checked option other than the address option selects
							// LocalSearch. This popup never selects the combined type, which only
							// setSearchType can set.
							if ( R.id.context_menu_address_search == checkedId ) {
								searchType = SearchType.AddressSearch;
							} else {
								searchType = SearchType.LocalSearch;
								
							}
							// The popup closes as soon as a choice is made.
							contextMenu.dismiss();
							
						}
					});
				} 
				contextMenu.showAsDropDown(v);
			}
		});
		
		// register listeners for other buttons
		this.mapViewButton.setOnClickListener((OnClickListener) getController());
		this.myLocationButton.setOnClickListener((OnClickListener) getController());
		this.carLocationButton.setOnClickListener((OnClickListener) getController());
		final OnEditorActionListener sendAction = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// actionId is not checked, so any editor action from the field starts a search,
				// and returning true marks the action handled.
				performSearch();
				return true;
			}
		};
		// Sets the keyboard's action key to Send, which then reaches the listener above.
		this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		this.searchEdit.setOnEditorActionListener(sendAction);
	}

	@Override
	public void onPause() {
		// empty
	}

	@Override
	public void onStop() {
		// empty
	}

	@Override
	public void onDestroy() {
		// Cancels any task still held, with interruption allowed.
		if (this.localSearchTask != null) {
			this.localSearchTask.cancel(true);
		}
		if (this.addressSearchTask != null) {
			this.addressSearchTask.cancel(true);
		}
	}
}
