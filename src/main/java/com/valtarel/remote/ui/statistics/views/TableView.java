/*
 * Shows consumption statistics as a table, with a user-only layout and a community layout inflated
 * into this view. Callers store user and community data through the setters and then call
 * adaptView, which reads those stored fields. adaptView shows one of the two table parts, writes
 * the unit header, and fills every row from whichever data sets are non-null. Every cell is looked
 * up again through findViewById on each use, so the lookups only succeed after onFinishInflate has
 * added the layout. Nothing is cached.
 */
package com.valtarel.remote.ui.statistics.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;
import com.valtarel.remote.utils.MeasurementUtils;

/**
 * 
 * This view displays the statistics table; containing user data and community data (if selected).
 * 
 */
public class TableView extends RelativeLayout {

    /**
     * Kept because onFinishInflate casts it to Activity to get its layout inflater, and
     * MeasurementUtils takes it for unit strings. A context that is not an Activity makes that
     * cast throw a ClassCastException.
     */
    private final Context context;

    /**
     * Set by setUserData and read at the next adaptView. While null, the user cells are not
     * written and the header gets no per-100 suffix.
     */
    private EStatisticsInfoTO userData;
    /**
     * Set by setCommunityData. While null, the community cells keep whatever text they already
     * had.
     */
    private EStatisticsInfoTO commData;

    /**
     * All three constructors only store the context. The two- and three-argument forms are the
     * ones Android uses when inflating this view from XML.
     */
    public TableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TableView(Context context) {
        super(context);
        this.context = context;
    }

    // ************************************************************************************************************
    // ***** "Override" methods
    // ************************************************************************************************************

    @Override
    protected void onFinishInflate() {
        // super runs first, then the table layout is inflated as children of this view. Android
        // calls this only when the view itself comes from XML, so a TableView built in code never
        // gets its rows.
        super.onFinishInflate();
        ((Activity) context).getLayoutInflater().inflate(R.layout.statistics_table_view, this);
    }

    // ************************************************************************************************************
    // ***** "Publishing" methods
    // ************************************************************************************************************

    public void adaptView(boolean communityModeActivated, double baseValue, int power3Factor) {
        // Adapt table mode:
        adaptTableMode(communityModeActivated);
        // Adapt the header title (with unit of the values)
        adaptHeaderTitleWithDataUnit(power3Factor, communityModeActivated);
        // Fill table with the user and community data values:
        adaptTableContent(baseValue, communityModeActivated);
    }

    // ************************************************************************************************************
    // ***** Private methods
    // ************************************************************************************************************

    private void adaptTableMode(boolean communityModeActivated) {
        // *** Show or hide table view for community mode ***
        // Check if the View for community data access has to be shown:
        if (communityModeActivated && getTableViewPartForCommunity().getVisibility() == View.INVISIBLE) {
            // The parts are swapped only when the community part is exactly INVISIBLE. A community
            // part in any other state, such as GONE, is left as it is.
            getTableViewPartForCommunity().setVisibility(View.VISIBLE);
            getTableViewPartForUser().setVisibility(View.INVISIBLE);
        }

        // Check if the View for user data access has to be shown:
        if (!communityModeActivated && getTableViewPartForCommunity().getVisibility() == View.VISIBLE) {
            // Reverse swap for user mode. Calling twice with the same flag changes nothing,
            // because the second call finds the parts already in the wanted state.
            getTableViewPartForCommunity().setVisibility(View.INVISIBLE);
            getTableViewPartForUser().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the unit caption into the header of the table part that matches the mode. The caption
     * is skipped when the chosen header view is not found.
     */
    private void adaptHeaderTitleWithDataUnit(int power3Factor, boolean communityModeActivated) {
        TextView statisticsTableUnit;
        // Pick the header of the community table or of the user table:
        if (communityModeActivated) {
            statisticsTableUnit = getStatisticsTableHeaderTitleCommunity();
        } else {
            statisticsTableUnit = getStatisticsTableHeaderTitleUser();
        }

        // Adapt the title if available
        if (statisticsTableUnit != null) {
            // Create text:
            String per100KmString = "";
            // The suffix depends only on userData, even in community mode. For per-100 user data
            // the caption reads "<prefix> <power unit>/100 <distance unit>"; otherwise it has no
            // "/100" part.
            if (userData != null && userData.isPer100km()) {
                per100KmString = "/100 " + MeasurementUtils.getLargeDistanceUnitStringAbv(context);
            }
            // The unit prefix string, a space, the power abbreviation for the thousand factor and
            // the optional suffix are joined into one string.
            String percentString = getResources().getString(
                    R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_DATA_UNIT_PREFIX)
                    + " "
                    + MeasurementUtils.getPowerUnitAbbreviationForThousandFactor(power3Factor,
                            context)
                    + per100KmString;
            // Set text
            statisticsTableUnit.setText(percentString);
        }
    }

    /**
     * Each column is filled only when its data exists. The community column is written even in
     * user mode, so its hidden cells stay current for a later switch.
     */
    private void adaptTableContent(double baseValue, boolean communityModeActivated) {
        // Table values only changeable if they exist
        if (userData != null) {
            // The mode flag decides which set of cells receives the user values: the standalone
            // table or the "me" column of the community table.
            adaptUserColumn(userData, baseValue, communityModeActivated);
        }

        if (commData != null) {
            // The community column has only one set of cells, so no mode flag is passed.
            adaptCommunityColumn(commData, baseValue);
        }
    }

    /**
     * Fills five rows from infoTO, each formatted by StatisticsUtils.getStringForLabel with the
     * same baseValue and per-100 flag. The mode only chooses which TextView gets each value.
     */
    private void adaptUserColumn(EStatisticsInfoTO infoTO, double baseValue, boolean communityModeActivated) {
        TextView value;
        // *** Drive ***
        if (communityModeActivated) {
            value = getDriveUserInCommunity();
        } else {
            value = getDriveUser();
        }
        value.setText(StatisticsUtils.getStringForLabel(infoTO.getConsumptionDrive(), baseValue, infoTO.isPer100km()));

        // *** Comfort ***
        if (communityModeActivated) {
            value = getComfortUserInCommunity();
        } else {
            value = getComfortUser();
        }
        value.setText(StatisticsUtils.getStringForLabel(infoTO.getConsumptionComfort(), baseValue, infoTO
                .isPer100km()));

        // *** Total ***
        if (communityModeActivated) {
            value = getTotalUserInCommunity();
        } else {
            value = getTotalUser();
        }
        value.setText(StatisticsUtils.getStringForLabel(infoTO.getConsumptionTotal(), baseValue, infoTO.isPer100km()));

        // *** Recuperation ***
        if (communityModeActivated) {
            value = getRecuperationUserInCommunity();
        } else {
            value = getRecuperationUser();
        }
        value.setText(StatisticsUtils.getStringForLabel(infoTO.getRecuperation(), baseValue, infoTO.isPer100km()));

        // *** Effective consumption/output ***
        if (communityModeActivated) {
            value = getEffectiveConsUserInCommunity();
        } else {
            value = getEffectiveConsUser();
        }
        // If consumption is NULL
        if (infoTO.getEffectiveConsumption() == null) {
            // Refresh colors
            getEffectiveConsTitle().setTextColor(getResources().getColor(R.color.text_grey));
            // A null effective consumption shows "--" in grey. The title recoloured here is the
            // one returned by getEffectiveConsTitle, in both modes.
            value.setTextColor(getResources().getColor(R.color.text_grey));
            // Set text
            value.setText("--");
        } else {
            // Unboxing is done only after the null check above, so it cannot throw here.
            double effectiveCons = infoTO.getEffectiveConsumption();
            TextView text;
            // The title is picked per mode, so its wording can switch between effective
            // consumption and energy output.
            if (communityModeActivated) {
                text = getEffectiveConsCommunityTitle();
            } else {
                text = getEffectiveConsTitle();
            }
            if (infoTO.isPer100km()) {
                // Per-100 values are converted before the sign test, so both the test and the
                // shown number use the converted value.
                effectiveCons = MeasurementUtils.convertPowerPer100kmToUserUnits(effectiveCons);
            }

            // If effective consumption is negative or 0.0 (energy output)
            if (effectiveCons <= 0) {
                // Use the absolute value
                if (effectiveCons < 0) {
                    // Only the magnitude is kept, and the "+" prefix carries the sign. For
                    // example, -3.5 becomes 3.5, shown as "+" plus the formatted 3.5 in blue under
                    // the energy-output title.
                    effectiveCons = effectiveCons * (-1);
                }
                // Refresh text color
                text.setTextColor(getResources().getColor(R.color.text_blue));
                // set text
                text.setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_TABULAR_ENERGY_OUTPUT);
                // Set value & color
                value.setText("+"
                        + StatisticsUtils.getStringForLabel(effectiveCons, baseValue, infoTO.isPer100km()));
                // Both title and value are recoloured in each branch, so a cell that switched from
                // output back to consumption does not keep the blue.
                value.setTextColor(getResources().getColor(R.color.text_blue));

            } else {// If effective consumption is positive
                // Refresh text color
                text.setTextColor(getResources().getColor(R.color.text_grey));
                // set text
                text.setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_TABULAR_EFFECTIVE_CONSUMPTION);
                // Set value & color

                value.setText(StatisticsUtils.getStringForLabel(effectiveCons, baseValue, infoTO.isPer100km()));
                // Positive values reset the title and value to grey with the effective-consumption
                // wording.
                value.setTextColor(getResources().getColor(R.color.text_grey));
            }

        }
    }

    /**
     * Same per-row formatting as the user column, but there is no title to toggle, and the cells
     * are always the community column of the community table.
     */
    private void adaptCommunityColumn(EStatisticsInfoTO infoTO, double baseValue) {
        // *** Drive ***
        getDriveCommunity().setText(
                StatisticsUtils.getStringForLabel(infoTO.getConsumptionDrive(), baseValue, infoTO.isPer100km()));

        // *** Comfort ***
        getComfortCommunity().setText(
                StatisticsUtils.getStringForLabel(infoTO.getConsumptionComfort(), baseValue, infoTO.isPer100km()));

        // *** Total ***
        getTotalCommunity().setText(
                StatisticsUtils.getStringForLabel(infoTO.getConsumptionTotal(), baseValue, infoTO.isPer100km()));

        // *** Recuperation ***
        getRecuperationCommunity().setText(
                StatisticsUtils.getStringForLabel(infoTO.getRecuperation(), baseValue, infoTO.isPer100km()));

        // *** Effective consumption ***
        // If consumption is NULL
        if (infoTO.getEffectiveConsumption() == null) {
            // Refresh color
            getEffectiveConsCommunity().setTextColor(getResources().getColor(R.color.text_grey));
            // Set text
            getEffectiveConsCommunity().setText("--");
        } else {
            // Unboxing is done only after the null check.
            double effectiveCons = infoTO.getEffectiveConsumption();
            if (infoTO.isPer100km()) {
                // As in the user column, the conversion happens before the sign test.
                effectiveCons = MeasurementUtils.convertPowerPer100kmToUserUnits(effectiveCons);
            }
            // If effective consumption is negative or 0.0 (energy output)
            if (effectiveCons <= 0) {
                // Negating gives the magnitude. For example, -2.0 becomes 2.0, shown with a
                // leading "+" in blue.
                effectiveCons = -1 * effectiveCons;
                // Set text & color
                getEffectiveConsCommunity().setText(
                        "+" + StatisticsUtils.getStringForLabel(effectiveCons, baseValue, infoTO.isPer100km()));
                getEffectiveConsCommunity().setTextColor(getResources().getColor(R.color.text_blue));

            } else {// If effective consumption is positive
                // Set text & color
                getEffectiveConsCommunity().setText(
                        StatisticsUtils.getStringForLabel(effectiveCons, baseValue, infoTO.isPer100km()));
                // Grey marks ordinary consumption, matching the user column.
                getEffectiveConsCommunity().setTextColor(getResources().getColor(R.color.text_grey));
            }
        }

    }

    // ************************************************************************************************************
    // ***** Setter
    // ************************************************************************************************************

    public void setUserData(EStatisticsInfoTO data) {
        // Only stores the data. Nothing on screen changes until adaptView runs.
        this.userData = data;
    }

    public void setCommunityData(EStatisticsInfoTO data) {
        // Only stores the data, like setUserData. The community cells update at the next
        // adaptView.
        this.commData = data;
    }

    // ************************************************************************************************************
    // ***** Inner views (findViewById)
    // ************************************************************************************************************

    private RelativeLayout getTableViewPartForUser() {
        // Table part used when community mode is off.
        return (RelativeLayout) findViewById(R.id.activity_statistics_table_part_comm_off);
    }

    private RelativeLayout getTableViewPartForCommunity() {
        // Table part used when community mode is on. Its visibility is what adaptTableMode tests.
        return (RelativeLayout) findViewById(R.id.activity_statistics_table_part_comm_on);
    }

    /**
     * Cell in the user-only table.
     */
    private TextView getDriveUser() {
        return (TextView) findViewById(R.id.activity_statistics_row_drive_value_user);
    }

    /**
     * "me" cell in the community table, holding the user's own value next to the community value.
     */
    private TextView getDriveUserInCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_drive_value_community_me);
    }

    /**
     * Community value cell, filled by adaptCommunityColumn.
     */
    private TextView getDriveCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_drive_value_community_comm);
    }

    private TextView getComfortUser() {
        return (TextView) findViewById(R.id.activity_statistics_row_comfort_value_user);
    }

    private TextView getComfortUserInCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_comfort_value_community_me);
    }

    private TextView getComfortCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_comfort_value_community_comm);
    }

    private TextView getTotalUser() {
        return (TextView) findViewById(R.id.activity_statistics_row_total_value_user);
    }

    private TextView getTotalUserInCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_total_value_community_me);
    }

    private TextView getTotalCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_total_value_community_comm);
    }

    private TextView getRecuperationUser() {
        return (TextView) findViewById(R.id.activity_statistics_row_recuperation_value_user);
    }

    private TextView getRecuperationUserInCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_recuperation_value_community_me);
    }

    private TextView getRecuperationCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_recuperation_value_community_comm);
    }

    private TextView getEffectiveConsUser() {
        return (TextView) findViewById(R.id.activity_statistics_row_effective_cons_value_user);
    }

    private TextView getEffectiveConsUserInCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_effective_cons_value_community_me);
    }

    /**
     * Title of the user effective-consumption row, recoloured and reworded by adaptUserColumn.
     */
    private TextView getEffectiveConsTitle() {
        return (TextView) findViewById(R.id.activity_statistics_row_effective_cons_title_user);
    }

    /**
     * Title of the effective-consumption row in the community table.
     */
    private TextView getEffectiveConsCommunityTitle() {
        return (TextView) findViewById(R.id.activity_statistics_row_effective_cons_title_comm);
    }

    private TextView getEffectiveConsCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_row_effective_cons_value_community_comm);
    }

    /**
     * May return null when the id is not in the inflated layout, which
     * adaptHeaderTitleWithDataUnit checks before use.
     */
    private TextView getStatisticsTableHeaderTitleCommunity() {
        return (TextView) findViewById(R.id.activity_statistics_table_header_title_comm);
    }

    private TextView getStatisticsTableHeaderTitleUser() {
        return (TextView) findViewById(R.id.activity_statistics_table_header_title_user);
    }
}
