package com.valtarel.remote.ui.statistics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.StatisticsDataChangeListener;
import com.valtarel.remote.data.transfer.EStatisticsDataTO;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;
import com.valtarel.remote.utils.UIUtils;

/**
 * This class contains common part for all States
 * 
 */
public class StatisticsController extends TemplateController implements StatisticsDataChangeListener,
        DialogInterface.OnClickListener, View.OnClickListener {

    // Control mode for data view
    private StatisticsDataMode dataMode;

    // contains loaded data
    private EStatisticsDataTO statisticsData;

    /**
     * Built lazily on the first view-picker tap and then reused, so the single-choice selection
     * set at creation is not refreshed when the view mode changes later.
     */
    private AlertDialog alertSelectView;

    /**
     * Item indexes must match the order of the labels in createSelectViewDialog and the cases in
     * onClick(DialogInterface, int) and getSelectedItemId.
     */
    private static final int RELATIVE_VIEW_DIALOG_ITEM = 0;

    private static final int ABSOLUTE_VIEW_DIALOG_ITEM = 1;

    private static final int TABLE_VIEW_DIALOG_ITEM = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every controller starts in the single-user "last charge" mode, whatever mode was shown
        // before.
        dataMode = StatisticsDataMode.LastChargeSingle;
        // Registering before the load starts means a load that finishes quickly still reaches
        // onStatisticsDataChanged.
        getApplication().registerStatisticsDataChangeListener(this);
        // When this returns true the data is still loading, statisticsData stays null, and the
        // view is adapted later by onStatisticsDataChanged.
        boolean loadingStarted = getApplication().getStatisticsDataManager().loadStatisticsData();

        // Data not loading currently, so we ca use them on UI
        if (!loadingStarted) {
            this.statisticsData = getApplication().getStatisticsDataManager().getStatisticsData();

            getActivity().adaptStatisticsView(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here keeps a dialog from staying attached to an activity that is no longer
        // visible; the dialog object is kept and shown again by changeView.
        if(alertSelectView != null){
            alertSelectView.dismiss();
        }
        
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops data callbacks from arriving while the
        // activity is being torn down.
        getApplication().unregisterStatisticsDataChangeListener(this);
        super.onDestroy();
    }

    /**
     * Get data again when data was changed
     */
    @Override
    public void onStatisticsDataChanged() {
        Log.i(getTag(), "onStatisticsDataChanged");
        // The data is fetched again rather than passed in, so the controller always holds what the
        // manager currently has.
        statisticsData = getApplication().getStatisticsDataManager().getStatisticsData();

        // A callback can arrive after the activity is gone, so the view is only updated while an
        // activity is attached.
        if (getActivity() != null) {
            getActivity().adaptStatisticsView(false);
            getActivity().adaptStatus();
        }
    }

    /**
     * Show dialog for view selection
     * 
     * @param view
     */
    protected void changeView(View view) {
        Log.i(getTag(), "changeView");

        // Check view id
        if (view.getId() == R.id.activity_statistics_btn_view_picker) {

            // Check if data was loaded
            if (statisticsData == null) {
                Log.i(getTag(), "changeView - statistic data is null");
                UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_INFO_LOADING_DATA);
            } else {

                // Create dialog
                if (alertSelectView == null) {
                    createSelectViewDialog();
                }
                // The dialog is reused, so its checked item is the one from creation, not
                // necessarily the current view mode.
                alertSelectView.show();

            }
        }
    }

    /**
     * Create dialog for view selection
     */
    private void createSelectViewDialog() {
        if (alertSelectView == null) {

            // Dialog items list
            final CharSequence localCs[] = {
                    getActivity().getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_SUBTITLE_RELATIVE_VIEW),
                    getActivity().getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_SUBTITLE_ABSOLUTE_VIEW),
                    getActivity().getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_SUBTITLE_TABLE_VIEW) };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_SELECT_VIEW);
            builder.setNegativeButton(R.string.SID_MYBMW_ANDROID_LS1_BTN_CANCEL, null);

            // Get id of current selected item
            int selectedItem = getSelectedItemId();
            // This controller is the click listener, so a tap on an item goes to
            // onClick(DialogInterface, int); selectedItem -1 shows no item checked.
            builder.setSingleChoiceItems(localCs, selectedItem, this);
            alertSelectView = builder.create();
        }
    }

    /**
     * Recognize set of view components which should change their view mode
     * 
     * @param view
     */
    protected void switchView(View view) {
        Log.i(getTag(), "switchView");

        // Check if data is loaded
        if (statisticsData == null) {
            Log.i(getTag(), "switchView - statistic data is null");
            UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_INFO_LOADING_DATA);
        } else {
            boolean viewChanged = false;
            // Only the five radio-button ids change the mode; any other id leaves it unchanged and
            // nothing is redrawn.
            switch (view.getId()) {

            // "Last - " stat view mode
                case R.id.activity_statistics_last:
                    if (dataMode != StatisticsDataMode.LastChargeSingle) {
                        dataMode = StatisticsDataMode.LastChargeSingle;
                        viewChanged = true;
                    }
                    break;

                // "Last 5" stat view mode
                case R.id.activity_statistics_last_5:
                    if (dataMode != StatisticsDataMode.LastFiveChargesSingle) {
                        dataMode = StatisticsDataMode.LastFiveChargesSingle;
                        viewChanged = true;
                    }
                    break;

                // "Life" stat view mode
                case R.id.activity_statistics_total:
                    if (dataMode != StatisticsDataMode.TotalChargesSingle) {
                        dataMode = StatisticsDataMode.TotalChargesSingle;
                        viewChanged = true;
                    }
                    break;

                // Best of community stat view mode
                case R.id.activity_statistics_rbtn_best:
                    if (dataMode != StatisticsDataMode.BestCommunity) {
                        dataMode = StatisticsDataMode.BestCommunity;
                        viewChanged = true;
                    }
                    break;

                // Average of community stat view mode
                case R.id.activity_statistics_rbtn_average:
                    if (dataMode != StatisticsDataMode.AverageCommunity) {
                        dataMode = StatisticsDataMode.AverageCommunity;
                        viewChanged = true;
                    }
                    break;

                default:
                    break;
            }
            if (viewChanged) {
                // The view is only redrawn on a real mode change, so tapping the button that is
                // already selected does nothing.
                getActivity().adaptStatisticsView(!isSingeMode());
            }
        }
    }

    /**
     * Switch between single data and community data and vice versa
     * 
     * @param view
     */
    protected void switchSingeCommunity(View view) {
        Log.i(getTag(), "switchSingeCommunity");

        // Check if data is loaded
        if (statisticsData == null) {
            Log.i(getTag(), "switchSingeCommunity - statistic data is null");
            UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_INFO_LOADING_DATA);
        } else {
            if (view.getId() == R.id.activity_statistics_switch_comm_user) {
                ToggleButton switchBtn = (ToggleButton) view;
                boolean communityOn = switchBtn.isChecked();

                // Depends on statistic kind (single or community) set data mode
                // and change adequate panel
                getActivity().adaptDataModeCoordinatePanel(communityOn);

                // The mode comes from the checked button of the group now in use, not from the
                // previous mode.
                adaptDataMode(communityOn);
                getActivity().adaptStatisticsView(communityOn);
                getActivity().adaptTopPanel();

            }
        }
    }

    /**
     * Recognize touch on bottom panel and switch on range view
     * 
     * @param view
     */
    protected void showRange(View view) {
        Log.i(getTag(), "showRange");
        if (view.getId() == R.id.activity_statistics_bottom_panel) {

            // Check if data is loaded
            if (statisticsData == null) {
                Log.i(getTag(), "showRange - statistics data is null");
                UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_INFO_LOADING_DATA);
            } else {
                Intent intent = new Intent(this.getActivity(), RangeActivity.class);
                // Request code 0 is also used by showHelp, so the two results cannot be told apart
                // by code.
                getActivity().startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Get view id depending on current view mode
     * 
     * @param viewMode
     *            view mode
     * @return view id
     */
    private int getIncludedViewId(StatisticsViewMode viewMode) {

        // Default view id
        int viewId = R.id.activity_statistics_table_part;

        // Recognize view id depending on current view mode
        switch (viewMode) {
            case RelativewView:
                viewId = R.id.activity_statistics_relative_part;
                break;

            case AbsoluteView:
                viewId = R.id.activity_statistics_absolute_part;
                break;

            case TableView:
            default:
                break;
        }

        return viewId;
    }

    /**
     * Change application data mode depending on current set of radio buttons
     * 
     * @param isCommunitySet
     *            true if community radio buttons was set
     */
    private void adaptDataMode(boolean isCommunitySet) {
        RadioGroup radioGroup = null;

        // Get radio group depending on single or community mode
        if (isCommunitySet) {
            radioGroup = getActivity().getCommunityRadioGroup();
        } else {
            radioGroup = getActivity().getUserRadioGroup();
        }

        // Recognize data mode
        switch (radioGroup.getCheckedRadioButtonId()) {

        // "Last" statistics view mode
            case R.id.activity_statistics_last:
                dataMode = StatisticsDataMode.LastChargeSingle;
                break;

            // "Last-5" statistics view mode
            case R.id.activity_statistics_last_5:
                dataMode = StatisticsDataMode.LastFiveChargesSingle;

                break;

            // "Life" statistics view mode
            case R.id.activity_statistics_total:
                dataMode = StatisticsDataMode.TotalChargesSingle;
                break;

            // "Best of community" view mode
            case R.id.activity_statistics_rbtn_best:
                dataMode = StatisticsDataMode.BestCommunity;
                break;

            // "Average by community" view mode
            case R.id.activity_statistics_rbtn_average:
                dataMode = StatisticsDataMode.AverageCommunity;
                break;

            default:

                // If we have default situation, set corresponding mode
                if (isCommunitySet) {
                    dataMode = StatisticsDataMode.BestCommunity;
                } else {
                    dataMode = StatisticsDataMode.LastChargeSingle;
                }
                break;
        }

    }

    /**
     * Setter. Set new data to application
     * 
     * @param statisticsData
     */
    protected void setStatisticsData(EStatisticsDataTO statisticsData) {
        this.statisticsData = statisticsData;
    }

    /**
     * Getter. Get current application statistics data
     * 
     * @return application statistics data
     */
    public EStatisticsDataTO getStatisticsData() {
        return statisticsData;
    }

    @Override
    public StatisticsActivity getActivity() {
        return (StatisticsActivity) super.getActivity();
    }

    /**
     * Get current mode for data
     * 
     * @return data mode
     */
    protected StatisticsDataMode getDataMode() {
        return dataMode;
    }

    /**
     * Get data for current statistics mode for current user
     * 
     * @return statistics data
     */
    protected EStatisticsInfoTO getCurrentUserData() {
        return getUserData(dataMode);
    }

    /**
     * Get data for user user for concrete data mode
     * 
     * @param mode
     *            data mode
     * @return statistics data
     */
    protected EStatisticsInfoTO getUserData(StatisticsDataMode mode) {
        EStatisticsInfoTO data = null;
        switch (mode) {

        // "Last charge" mode data
            case LastChargeSingle:
                // All these getters need statisticsData to be non-null; callers must check first,
                // or a NullPointerException is thrown.
                data = statisticsData.getLastChargeSingleUserView();
                break;

            // "Last 5 charges" mode data
            case LastFiveChargesSingle:
                data = statisticsData.getLast5ChargesSingleUserView();
                break;

            // "Total charges" mode data
            case TotalChargesSingle:
                data = statisticsData.getTotalChargesSingleUserView();
                break;

            // In community modes the user's own figures come from the matching "single user" view,
            // so they can be compared with the community figures.
            case BestCommunity:
                data = statisticsData.getBestChargeSingleUserView();
                break;

            case AverageCommunity:
                data = statisticsData.getAverageChargeSingleUserView();
                break;

            default:
                break;
        }

        return data;
    }

    /**
     * Get community data
     * 
     * @param mode
     *            data mode which should be retrieved
     * @return statistics for set data mode
     */
    protected EStatisticsInfoTO getCommunityData(StatisticsDataMode mode) {
        EStatisticsInfoTO data = null;

        switch (mode) {

        // "Best of community" mode
            case BestCommunity:
                data = statisticsData.getBestChargeCommunityView();

                break;

            // "Average of community" mode
            case AverageCommunity:
                data = statisticsData.getAverageChargeCommunityView();

                break;

            // Single-user modes have no community data and return null.
            default:
                break;
        }

        return data;
    }

    /**
     * Get current community data. Current means for current application mode
     * 
     * @return current community data
     */
    protected EStatisticsInfoTO getCurrentCommunityData() {
        return getCommunityData(dataMode);
    }

    /**
     * Check if single data view is currently used
     * 
     * @return true if in view is showing only one data container
     */
    public boolean isSingeMode() {
        // Community modes return false; only the three single-user modes count as single.
        boolean result = false;
        switch (dataMode) {
            case BestCommunity:
            case AverageCommunity:
                break;

            case LastChargeSingle:
            case LastFiveChargesSingle:
            case TotalChargesSingle:
                result = true;
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_button:
                // The top-panel refresh button opens help on this screen rather than reloading
                // data.
                showHelp();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Event for view selection dialog
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        boolean viewChanged = false;

        // Get id of current view element
        int viewId = getIncludedViewId(getActivity().getViewMode());

        // Recognize clicked item and adapt view mode depending on this item
        switch (id) {
            case RELATIVE_VIEW_DIALOG_ITEM:
                if (getActivity().getViewMode() != StatisticsViewMode.RelativewView) {
                    getActivity().setViewMode(StatisticsViewMode.RelativewView);
                    viewChanged = true;
                }
                break;

            case ABSOLUTE_VIEW_DIALOG_ITEM:
                if (getActivity().getViewMode() != StatisticsViewMode.AbsoluteView) {
                    getActivity().setViewMode(StatisticsViewMode.AbsoluteView);
                    viewChanged = true;
                }
                break;

            case TABLE_VIEW_DIALOG_ITEM:
                if (getActivity().getViewMode() != StatisticsViewMode.TableView) {
                    getActivity().setViewMode(StatisticsViewMode.TableView);
                    viewChanged = true;
                }
                break;

            default:
                break;
        }

        // View mode was changed
        if (viewChanged) {

            // Hide current view
            View currentView = getActivity().findViewById(viewId);
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }

            // Get id of new view
            viewId = getIncludedViewId(getActivity().getViewMode());

            // Show new view
            View newView = getActivity().findViewById(viewId);
            if (newView != null) {
                newView.setVisibility(View.VISIBLE);
            }

            // Adapt panel to reflect new view mode
            boolean communityOn = !isSingeMode();
            adaptDataMode(communityOn);
            getActivity().adaptStatisticsView(communityOn);
            getActivity().adaptTopPanel();
        }

        // The dialog is dismissed on every click, even when the item picked was already the
        // current one.
        dialog.dismiss();

    }

    /**
     * Get index of the dialog item matching the current view mode
     * 
     * @return item index, or -1 if no item matches
     */
    private int getSelectedItemId() {
        int selectedItem = -1;

        // Map current view mode to dialog item
        switch (getActivity().getViewMode()) {
            case RelativewView:
                selectedItem = RELATIVE_VIEW_DIALOG_ITEM;
                break;

            case AbsoluteView:
                selectedItem = ABSOLUTE_VIEW_DIALOG_ITEM;
                break;

            case TableView:
                selectedItem = TABLE_VIEW_DIALOG_ITEM;
                break;

            default:
                break;
        }

        return selectedItem;
    }

    /**
     * Constant order sets the ordinal values; isSingeMode and the switch statements rely on the
     * names, not on the order.
     */
    public enum StatisticsDataMode {
        LastChargeSingle, LastFiveChargesSingle, TotalChargesSingle, BestCommunity, AverageCommunity;
    }

    /**
     * Different kind of view mode
     * 
     * 
     */
    public enum StatisticsViewMode {
        TableView, RelativewView, AbsoluteView, RangeView
    }

    private void showHelp() {
        Intent intent = new Intent(this.getActivity(), StatisticsHelpActivity.class);
        Bundle buntle = new Bundle();
        // The key strings must match those read in StatisticsHelpActivity.onCreate.
        buntle.putInt("STATISTICS_HELP_TITLE", getTitleForStatisticsHelp());
        String url = StatisticsUtils.getStatisticsHelpUrl(getActivity().getViewMode());
        buntle.putString("STATISTICS_HELP_URL", url);
        intent.putExtras(buntle);
        getActivity().startActivityForResult(intent, 0);

    }

    private int getTitleForStatisticsHelp() {
        int titleId = R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_TITLE;
        // RangeView and any other mode keep the general statistics title.
        switch (getActivity().getViewMode()) {

            case TableView:
                titleId = R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_HELP_TITLE_TABULAR;
                break;
            case RelativewView:
                titleId = R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_HELP_TITLE_CIRLCES;
                break;

            case AbsoluteView:
                titleId = R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_HELP_TITLE_BARS;
                break;
            default:
                break;
        }
        return titleId;

    }

}
