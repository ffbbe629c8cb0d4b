/*
 * Shows the stored history of executed remote services as a scrolling list. The activity owns only
 * the view side: its controller loads and filters the entries and pushes them in through setData.
 * Each lifecycle callback runs the superclass step first and then forwards to
 * activityControllerHelper, so the controller follows the activity's state. The top panel's left
 * and refresh buttons send their clicks to the controller, and the refresh button shows a delete
 * icon instead of a refresh icon.
 */
package com.valtarel.remote.ui.settings.events;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.data.entities.BasicExecutionInfoBE;
import com.valtarel.remote.ui.common.base.AbstractListActivity;
import com.valtarel.remote.ui.common.base.AbstractListController;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity für die Darstellung der Historie der ausgeführten
 * Remote Services
 */
public class EventListActivity extends AbstractListActivity<AbstractListController> {
	@Override
	protected EventListController createController() {
		return new EventListController();
	}

	@Override
	public EventListController getController() {
		// Returns the helper's controller cast to the concrete type, so the top panel can use it
		// as a click listener.
		return (EventListController) activityControllerHelper.getController();
	}

	private EventListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so the views already exist when the base
		// class's creation code executes.
		setContentView(R.layout.activity_eventhistory);
		super.onCreate(savedInstanceState);
		Utils.setCustomTypeFaceForActivity(this);
		
		setTitle(R.string.SID_MYBMW_ANDROID_EVENTHISTORY_TITLE);

		// The adapter starts with an empty list, so the list view shows no rows until the
		// controller's first load on resume calls setData.
		adapter = new EventListAdapter(this, new ArrayList<BasicExecutionInfoBE>());
		getListView().setAdapter(adapter);
		bindViews();
		bindActions();
	}

	// ------------------------------------------------------------------------
	// Activity-Lifecycle
	
	@Override
	protected void onRestart() {
		// Every lifecycle override calls super first and then the helper's method of the same
		// name, so the controller sees each step after the activity has finished it.
		super.onRestart();
		activityControllerHelper.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityControllerHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityControllerHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityControllerHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityControllerHelper.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityControllerHelper.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands back whatever object the helper builds, so the platform can return it to the new
		// instance after a configuration change.
		return activityControllerHelper.createRetainNonConfigurationInstance();
	}

	// ------------------------------------------------------------------------
	// Interface für den Controller
	
	public void refreshList() {
		// Redraws the rows from the adapter's current list without replacing that list.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass's default key handling decides the return value; the helper is only
		// notified after it.
		boolean retval = super.onKeyDown(keyCode, event);
		activityControllerHelper.onKeyDown(keyCode, event);
		return retval;
	}

	
	
	// ------------------------------------------------------------------------
	// Integration of GUI-Elements
	
	private void bindViews() {
		adaptTopPanel();
	}

	private void bindActions() {
		View.OnClickListener cellClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		};
		// Because a listener is set, getView marks every row it inflates as clickable.
		adapter.setCellClickListener(cellClickListener);

		TopPanel topPanel = (TopPanel)findViewById(R.id.top_panel);
		// The layout may lack a top panel, so binding is skipped rather than failing on null.
		if (topPanel != null) {
			// The controller's onClick reacts to the refresh button's id by opening the
			// delete-history confirmation.
			topPanel.setOnClickListenerForLeftButton(getController());
			topPanel.setOnClickListenerForRefreshButton(getController());
		}
	}
	
	// ------------------------------------------------------------------------
	// Methoden
	
	public void setData(List<BasicExecutionInfoBE> data) {
		// The adapter keeps the given list by reference, so it shares the same list object the
		// controller stores.
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}
	
	private void adaptTopPanel() {
		TopPanel topPanel = (TopPanel)findViewById(R.id.top_panel);
		if (topPanel != null) {
			topPanel.setTitle(R.string.SID_MYBMW_ANDROID_LS1_TAB_HISTORY);
			topPanel.setIcon(R.drawable.btn_settings_menubar);
			topPanel.setStatusVisibility(View.GONE);
			// The refresh button is turned into a delete button by changing only its icon; the
			// click still reaches the controller under refresh_button.
			topPanel.changeIconOfRefreshButton(R.drawable.ic_menu_delete);
			topPanel.setRefreshButtonVisibility(View.VISIBLE);
			topPanel.setOnClickListenerForRefreshButton(getController());
		}
	}
	
}
