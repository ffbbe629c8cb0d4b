package com.valtarel.remote.ui.statistics.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;
import com.valtarel.remote.utils.MeasurementUtils;
import com.valtarel.remote.utils.Utils;

/**
 * This view displays the statistics relative data; containing bottom panel & pie chart.
 * 
 */
public class RelativeView extends RelativeLayout {

    private final Context context;

    private final String tag = Utils.getTag(this);

    private EStatisticsInfoTO beginData;

    public RelativeView(Context context) {
        super(context);
        this.context = context;
    }

    public RelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RelativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // ************************************************************************************************************
    // ***** "Override" methods
    // ************************************************************************************************************

    @Override
    protected void onFinishInflate() {
        // The layout is inflated into this view only after inflation from XML completes, so the
        // child views below exist only for instances created from XML; the cast assumes the
        // context is an Activity and throws ClassCastException otherwise.
        super.onFinishInflate();
        ((Activity) context).getLayoutInflater().inflate(R.layout.statistics_relative_view, this);
    }

    /**
     * The panel position depends on measured sizes, which are known only once layout has run, so
     * it is adjusted here rather than in onFinishInflate.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // If the layout has changed, readjust the position of panel below pie chart:
        if (changed) {
            // Setting new layout params requests another layout pass; that pass normally reports
            // changed as false, which keeps this from looping.
            changePositionOfPanelBelowPieChart();
        }
    }

    // ************************************************************************************************************
    // ***** "Publishing" methods
    // ************************************************************************************************************

    /**
     * Set begin data to start animation from here to the current data...
     * 
     * @param data
     */
    public void setBeginData(EStatisticsInfoTO data) {
        // The next adaptView call animates from this value; null makes both gauges start at 0
        // degrees.
        this.beginData = data;
    }

    /**
     * Adapt full view
     * 
     * @param baseValue
     * @param power3Factor
     * @param data
     */
    public void adaptView(double baseValue, int power3Factor, EStatisticsInfoTO data) {
        // Creation of unit string:
        String per100KmString = "";
        if (data != null && data.isPer100km()) {
            per100KmString = "/100 " + MeasurementUtils.getLargeDistanceUnitStringAbv(context);
        }
        String unit = MeasurementUtils.getPowerUnitAbbreviationForThousandFactor(power3Factor, context) + per100KmString;
        // The bottom panel is filled before the gauges animate; with null data the panel keeps its
        // old text and only a log line is written.
        adaptBottomPanle(baseValue, data);
        PieChart chart = getPieChart();
        // Both gauges start from beginData, which is the previous call's data, so consecutive
        // calls chain the animation smoothly.
        float begin = calculateDegreeForRecuperation(beginData);
        float end = calculateDegreeForRecuperation(data);
        chart.startAnimation(begin, end, chart.getRecuperationGauge(), unit);
        begin = calculateDegreeForConsumption(beginData);
        end = calculateDegreeForConsumption(data);
        chart.startAnimation(begin, end, chart.getConsumptionGauge(), unit);
        // Stored as the start point for the next call, so each animation continues from the last
        // shown state.
        beginData = data;
    }

    // ************************************************************************************************************
    // ***** Private methods
    // ************************************************************************************************************

    /**
     * Calculates the angle/degree for the recuperation part. This is dependent of the amount of used energy.
     * 
     * @param data
     */
    private float calculateDegreeForRecuperation(EStatisticsInfoTO data) {
        // Maps recuperation onto a half circle of 180 degrees. Example: recuperation 20 and
        // effective consumption 60 give 20 * 180 / 80 = 45 degrees.
        float newDeg;
        // Null data yields 0 degrees, which makes a null beginData animate up from an empty gauge.
        if (data == null || data.getEffectiveConsumption() == null) {
            newDeg = 0f;
        } else if (data.getEffectiveConsumption() <= 0) {
            // If the car has more saved than used, the recuperation should take the whole gauge:
            newDeg = 180f;
        } else {
            // ... else it should be the relative percentage
            double amount = data.getRecuperation() + data.getEffectiveConsumption();
            // The earlier branch guarantees effective consumption is positive here, but a negative
            // recuperation can still make the result negative or exceed 180.
            newDeg = (float) ((data.getRecuperation() * 180) / amount);
        }
        return newDeg;
    }

    /**
     * Calculates the angle/degree for the consumption part, relative to the sum of drive and comfort consumption.
     * 
     * @param data
     */
    private float calculateDegreeForConsumption(EStatisticsInfoTO data) {
        // Maps drive consumption onto 180 degrees relative to drive plus comfort. Example: drive
        // 30 and comfort 10 give 30 * 180 / 40 = 135 degrees.
        float newDeg;
        if (data == null) {
            newDeg = 0f;
        } else {
            double amount = data.getConsumptionDrive() + data.getConsumptionComfort();
            // When drive plus comfort is 0, the double division yields NaN or infinity, not an
            // exception, and that value is passed to the chart.
            newDeg = (float) ((data.getConsumptionDrive() * 180) / amount);
        }
        return newDeg;
    }

    /**
     * Readjusts the position and size of the panel right below the pie chart, based on the measured sizes of the pie
     * chart and its background image.
     */
    private void changePositionOfPanelBelowPieChart() {
        // Get panel and chart and readjust width & top margin:
        LinearLayout panel = getPanelBelowPieChart();

        // The panel is null until the layout from onFinishInflate has been inflated, so layout
        // passes before then are skipped.
        if (panel != null) {
            Log.i(tag, "Setting position for panel below pie chart.");
            PieChart pieChart = getPieChart();
            // Measured sizes are read here, so this must run after measuring, as it does from
            // onLayout.
            ImageView chartBgScale = (ImageView) pieChart.findViewById(R.id.pie_chart_bg);

            // Set width to the width of the pie chart background image
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(chartBgScale.getMeasuredWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Set height to the difference between pie chart height & the pie chart background image
            params.height = pieChart.getMeasuredHeight() - chartBgScale.getMeasuredHeight();

            // Set top margin to the height of the pie chart background image
            params.topMargin = chartBgScale.getMeasuredHeight();

            // These params replace any margins or rules defined for the panel in the layout XML.
            panel.setLayoutParams(params);
        }
    }

    /**
     * This method adapts the panel below the pie chart (so this is only the text).<br />
     * <br />
     * The adaption mostly contains changing the text and images of the user data.
     * 
     * @param baseValue for consumption unit
     * @param data data to use for adaption
     */
    private void adaptBottomPanle(double baseValue, EStatisticsInfoTO data) {
        // If data is empty -> only log
        if (data == null) {
            Log.i(tag, "Data for initialization is empty! ");
        } else {
            // *** Recuperation ***
            // Labels
            getRecuperationTitle().setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_PIE_RECUPERATION);
            // Value
            getRecuperationValue().setText(
                    StatisticsUtils.getStringForLabel(data.getRecuperation(), baseValue, data.isPer100km()));
            // Image
            getRecuperationIndicator().setImageResource(R.drawable.statistics_indicatorarrow_recuperation);

            // *** Driving consumption ***
            // Labels
            getDriveTitle().setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_PIE_DRIVE);
            // Value
            getDriveValue().setText(
                    StatisticsUtils.getStringForLabel(data.getConsumptionDrive(), baseValue, data.isPer100km()));

            // *** Total consumption ***
            // Labels
            getTotalTitle().setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_PIE_TOTAL);
            // Value
            getTotalValue().setText(
                    StatisticsUtils.getStringForLabel(data.getConsumptionTotal(), baseValue, data.isPer100km()));

            // *** Comfort ***
            // Labels
            getComfortTitle().setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_PIE_COMFORT);
            // Value
            getComfortValue().setText(
                    StatisticsUtils.getStringForLabel(data.getConsumptionComfort(), baseValue, data.isPer100km()));

            // *** Effective consumption OR energy output ***
            if (data.getEffectiveConsumption() != null && data.getEffectiveConsumption() <= 0) {

                // If the car has more saved than spend, the "effective consumption" items should be replaced with an
                // "energy output" info:
                // This is done by setting strings and color.

                // Image
                getConsumptionIndicator().setImageResource(R.drawable.statistics_indicatorarrow_recuperation_positive);

                // Value
                getConsumptionValue().setText(
                        "+"
                                + StatisticsUtils.getStringForLabel(Math.abs(data.getEffectiveConsumption()),
                                        baseValue, data.isPer100km()));
                // The colour is set in both branches because views are reused across calls and
                // would otherwise keep the colour from the previous state.
                getConsumptionValue().setTextColor(context.getResources().getColor(R.color.text_blue));

                // Labels
                getConsumptionTitle().setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_PIE_ENERGY_OUTPUT_SHORT);
                getConsumptionTitle().setTextColor(context.getResources().getColor(R.color.text_blue));
            } else {
                // Image
                getConsumptionIndicator().setImageResource(R.drawable.statistics_indicatorarrow_consumption);
                // Value
                getConsumptionValue().setText(
                        StatisticsUtils.getStringForLabel(data.getEffectiveConsumption(), baseValue, data
                                .isPer100km()));
                // Resets the grey explicitly, undoing the blue from a previous energy-output
                // state.
                getConsumptionValue().setTextColor(context.getResources().getColor(R.color.text_grey));

                // Labels
                getConsumptionTitle()
                        .setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_PIE_EFFECTIVE_CONSUMPTION_SHORT);
                getConsumptionTitle().setTextColor(context.getResources().getColor(R.color.text_grey));
            }
        }
    }

    // ************************************************************************************************************
    // ***** Inner views (findViewById)
    // ************************************************************************************************************

    private LinearLayout getPanelBelowPieChart() {
        // The finders look up views on every call instead of caching them, so each call reflects
        // the current view tree.
        return (LinearLayout) findViewById(R.id.panel_below_pie_chart);
    }

    private PieChart getPieChart() {
        return (PieChart) findViewById(R.id.pie_chart);
    }

    private ImageView getRecuperationIndicator() {
        return (ImageView) findViewById(R.id.ind_recuperation_img);
    }

    private TextView getRecuperationTitle() {
        return (TextView) findViewById(R.id.ind_recuperation_title);
    }

    private TextView getRecuperationValue() {
        return (TextView) findViewById(R.id.ind_recuperation_value);
    }

    private TextView getDriveTitle() {
        return (TextView) findViewById(R.id.ind_driving_title);
    }

    private TextView getDriveValue() {
        return (TextView) findViewById(R.id.ind_driving_value);
    }

    private TextView getComfortTitle() {
        return (TextView) findViewById(R.id.ind_comfort_title);
    }

    private TextView getComfortValue() {
        return (TextView) findViewById(R.id.ind_comfort_value);
    }

    private ImageView getConsumptionIndicator() {
        return (ImageView) findViewById(R.id.ind_consumption_img);
    }

    private TextView getConsumptionTitle() {
        return (TextView) findViewById(R.id.ind_consumption_title);
    }

    private TextView getConsumptionValue() {
        return (TextView) findViewById(R.id.ind_consumption_value);
    }

    private TextView getTotalValue() {
        return (TextView) findViewById(R.id.ind_total_value);
    }

    private TextView getTotalTitle() {
        return (TextView) findViewById(R.id.ind_total_title);
    }
}
