/*
 * Shows range statistics: three distances, for the last charge, the last five charges and the
 * total, plus a subtitle naming the current comparison mode. Both the data and the mode come from
 * RangeController. The layout is set before the base onCreate runs, so views can be found from
 * anything that call triggers. The top panel's refresh button gets an info icon, and its clicks go
 * to the controller, which opens help. Radio-button clicks pass through switchView to the
 * controller, which updates the mode, the comparison table and the subtitle.
 */
package com.valtarel.remote.ui.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EStatisticsDataTO;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.utils.MeasurementUtils;

public class RangeActivity extends TemplateActivity {

    @Override
    protected RangeController createController() {
        return new RangeController();
    }

    @Override
    /** {@inheritDoc} */
    public RangeController getController() {
        return (RangeController) super.getController();
    }

    @Override
    /** {@inheritDoc} */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_range);
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void bindViews() {

        // With no statistics data, the views keep their layout defaults and the subtitle is not
        // set; the case is only logged.
        if(getController().getStatisticsData() == null) {
            Log.i(getTag(), "Statistics data is null!");
        }else{
            fillViewWithRangeData();
            adaptComparisonViewSubtitle();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void bindActions() {

    }

    /** {@inheritDoc} */
    @Override
    protected void adaptTopPanel() {
        TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
        if (topPanel != null) {

            topPanel.setTitle(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_RANGE_TITLE);
            topPanel.setIcon(R.drawable.btn_statistics_menubar);
            // The refresh button is reused as an info button; the controller maps its id to the
            // help screen.
            topPanel.changeIconOfRefreshButton(R.drawable.btn_info);
            topPanel.setOnClickListenerForRefreshButton(getController());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void adaptStatus() {
        // adapt the status
        TopPanel topPanel = (TopPanel) findViewById(R.id.top_panel);
        topPanel.setStatusVisibility(View.GONE);
    }

    @Override
    /** {@inheritDoc} */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards the clicked radio button to the controller, which decides the mode from its id.
     */
    public void switchView(View btnClicked) {
        getController().switchView(btnClicked);
    }

    /**
     * Fill out the views with a range information's
     */
    private void fillViewWithRangeData() {

        EStatisticsDataTO stData = getController().getStatisticsData();

        //last charging
        String value = "";
        // Both the summary object and its range must be non-null; intValue drops any fraction, so
        // a fractional range such as 123.7 km is formatted as 123 km, converted to the user's
        // units.
        if(stData.getLastChargeSingleUserView() != null && stData.getLastChargeSingleUserView().getRange() != null){
            value = MeasurementUtils.getDistanceStringInUserUnitsForKm(Integer.valueOf(stData.getLastChargeSingleUserView().getRange().intValue()), this);
        }
        getLastChargingTextView().setText(value);

        //last 5 charges
        value = "";
        if(stData.getLast5ChargesSingleUserView() != null && stData.getLast5ChargesSingleUserView().getRange() != null){
            value = MeasurementUtils.getDistanceStringInUserUnitsForKm(Integer.valueOf(stData.getLast5ChargesSingleUserView().getRange().intValue()), this);
        }
        getLastFiveChargesTextView().setText(value);

        //total
        value = "";
        if(stData.getTotalChargesSingleUserView() != null && stData.getTotalChargesSingleUserView().getRange() != null){
            value = MeasurementUtils.getDistanceStringInUserUnitsForKm(Integer.valueOf(stData.getTotalChargesSingleUserView().getRange().intValue()), this);
        }
        getTotalTextView().setText(value);

    }

    /**
     * This method set the sub title of comparison view with a text which describe which mode is used.
     */
    protected void adaptComparisonViewSubtitle() {
        // Called from bindViews and again from the controller after each mode switch.
        switch (getController().getComparisonViewMode()) {
            case Best:
                getCompareSubtitleTextView().setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_COMPARE_WITH_COMMUNITY_SUBTITLE_BEST);
                break;
            case Average:
                getCompareSubtitleTextView().setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_COMPARE_WITH_COMMUNITY_SUBTITLE_AVERAGE);
                break;
        }
    }

    private TextView getLastChargingTextView() {
        return (TextView) findViewById(R.id.activity_range_last_value);
    }

    private TextView getLastFiveChargesTextView() {
        return (TextView) findViewById(R.id.activity_range_last_5_value);
    }

    private TextView getTotalTextView() {
        return (TextView) findViewById(R.id.activity_range_total_value);
    }

    private TextView getCompareSubtitleTextView() {
        return (TextView) findViewById(R.id.activity_range_compare_text);
    }
    
    /**
     * Used by the controller to flip the comparison table between best and average.
     */
    protected StatisticsComparisonRanges getComparisonRangesView() {
        return (StatisticsComparisonRanges) findViewById(R.id.activity_range_compare_tabele);
    }

}
