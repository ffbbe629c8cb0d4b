/*
 * Holds the range screen's state: a comparison mode that starts at Best, and a statistics snapshot
 * read once in onCreate from the statistics data manager. The activity reads both through the
 * getters when it binds its views. switchView sets the mode from the clicked radio button's id,
 * tells the table to change view (true for best, false for average) and has the activity redraw
 * its subtitle. The top panel's refresh-button id opens the help screen, and every other click
 * goes to the base class.
 */
package com.valtarel.remote.ui.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EStatisticsDataTO;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;

public class RangeController extends TemplateController implements View.OnClickListener {

    protected enum ComparisonViewMode {
        Best,
        Average
    }

    private ComparisonViewMode viewMode;
    private EStatisticsDataTO statisticData;

    @Override
    public void onCreate() {
        super.onCreate();

        viewMode = ComparisonViewMode.Best;
        // Read only here, so data that changes in the manager later is not seen by this
        // controller.
        statisticData = getApplication().getStatisticsDataManager().getStatisticsData();
    }

    @Override
    public RangeActivity getActivity() {
        return (RangeActivity) super.getActivity();
    }

    /**
     * Switch the view between "best" and "average" depending on which radio button is clicked.
     *
     * @param btnClicked The RadioButton which was clicked.
     */
    protected void switchView(View btnClicked) {
        Log.i(getTag(), "switchView");

        // An id matching neither button leaves the mode and the table unchanged, but the subtitle
        // is still refreshed.
        if (btnClicked.getId() == R.id.activity_range_rbtn_best) {
            // switch to best view
            viewMode = ComparisonViewMode.Best;
            getActivity().getComparisonRangesView().changeView(true);

        } else if (btnClicked.getId() == R.id.activity_range_rbtn_average) {
            // switch to average view
            viewMode = ComparisonViewMode.Average;
            getActivity().getComparisonRangesView().changeView(false);

        }
        getActivity().adaptComparisonViewSubtitle();
    }

    @Override
    /** {@inheritDoc} */
    public void onClick(View view) {
        switch(view.getId()){
            // The refresh button shows an info icon on this screen, so its click opens help
            // instead of refreshing.
            case R.id.refresh_button: showHelp();
                break;
            default: super.onClick(view);
                break;
        }
    }

    protected EStatisticsDataTO getStatisticsData() {
        return statisticData;
    }

    protected ComparisonViewMode getComparisonViewMode() {
        return viewMode;
    }

    /**
     * This method shows the 'help' activity on the device.
     */
    private void showHelp() {
        final Intent intent = new Intent(getActivity(), StatisticsHelpActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("STATISTICS_HELP_TITLE", R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_HELP_TITLE_RANGE);
        // The help URL is chosen for the range view mode and travels as an extra along with the
        // title resource id.
        String url = StatisticsUtils.getStatisticsHelpUrl(StatisticsController.StatisticsViewMode.RangeView);
        extras.putString("STATISTICS_HELP_URL", url);
        intent.putExtras(extras);
        getActivity().startActivityForResult(intent, 0);
    }

}
