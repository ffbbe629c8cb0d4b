package com.valtarel.remote.ui.common.base;

import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.ui.common.views.RefreshButton;

/**
 * Controller of TemplateActivity and base of the screen controllers. Besides the left panel
 * button handled by AbstractController, it handles the top panel's refresh button.
 */
public class TemplateController extends AbstractController<TemplateActivity> {

	@Override
	public void onClick(View view) {
		// The base class handles its buttons first; the refresh check below still runs for every
		// view.
		super.onClick(view);

		// Subclasses that give the refresh button another meaning handle it themselves and do not
		// call this method for it.
		if (view.getId() == R.id.refresh_button) {
			handleRefresh();
		}
	}

	/**
	 * Starts the state-of-charge update. The top panel's refresh button is registered first, so
	 * that it shows the progress of the update.
	 */
	private void handleRefresh() {
		RefreshButton refreshButton = getActivity().getRefreshButton();
		if (refreshButton != null) {
			// The button is registered before the update starts, so it sees the update begin.
			// Without a refresh button the update still runs, but no progress is shown.
			getApplication().registerAndNotifyRemoteServiceActivityListener("SERVICE_UPDATE_SOC", refreshButton);
		}
		getApplication().getCarDataManager().handleStartRefresh(false, getActivity());
	}
}
