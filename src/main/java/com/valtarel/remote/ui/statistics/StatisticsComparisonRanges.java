/*
 * Shows a user range bar and a community range bar, each scaled against a shared maximum, and lets
 * the view switch between best and average charge ranges. After inflation the four range values
 * are read once from the application's statistics data and the maximum for the best view is
 * computed and shown as a label. The first changed layout pass animates both bars from zero, and
 * changeView animates them from their old scale to the new one. The animation callbacks hide each
 * bar's value label while its bar moves, then size and show it when the bar stops.
 */
package com.valtarel.remote.ui.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.transfer.EStatisticsDataTO;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;
import com.valtarel.remote.utils.MeasurementUtils;

public class StatisticsComparisonRanges extends LinearLayout implements Animation.AnimationListener {

	/**
	 * Extra pixels added when a value label is widened to fit its text and icon.
	 */
	private final int	SPACE_SIZE			= 10;	// margin for text and icon in pixels
	private final Context context;
	/**
	 * Which ranges are shown; onAnimationEnd reads it to pick the value it prints, so it must be
	 * set before the animations start.
	 */
	private boolean bestView = true;
	/**
	 * Range values stay null when the statistics data or its matching view is missing, and a null
	 * value gives a bar fraction of zero.
	 */
	private Double bestRangeUser;
	private Double bestRangeCommunity;
	private Double averageRangeUser;
	private Double averageRangeCommunity;
	/**
	 * Scale used by every fraction; never null once computed, because calculateMaxRange turns null
	 * into zero.
	 */
	private Double maxRange;

	public StatisticsComparisonRanges(Context context) {
		super(context);
		this.context = context;
	}

	public StatisticsComparisonRanges(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) context).getLayoutInflater().inflate(R.layout.buildingblock_statistics_comparison_ranges, this);
		initData();
		maxRange = calculateMaxRange(true);
		adaptMaxRangeValueTextView(maxRange);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Animating only on a changed layout keeps repeated layout passes of the same size from
		// restarting the bars.
		if (changed) {
			startInitAnimation();
		}
	}

	public void changeView(boolean showBest) {
		this.bestView = showBest;

		Double oldMaxRange = maxRange;
		maxRange = calculateMaxRange(showBest);

		adaptMaxRangeValueTextView(maxRange);

		// The start fractions use the mode opposite to showBest with the old maximum, so each bar
		// starts where the previous view left it.
		float userFromX = this.bestView ? getPrecentageOfWidthForUserRange(false, oldMaxRange) : getPrecentageOfWidthForUserRange(true,
				oldMaxRange);
		float userToX = this.bestView ? getPrecentageOfWidthForUserRange(true, maxRange) : getPrecentageOfWidthForUserRange(false, maxRange);
		float communityFromX = this.bestView ? getPrecentageOfWidthForCommunityRange(false, oldMaxRange) : getPrecentageOfWidthForCommunityRange(
				true, oldMaxRange);
		float communityToX = this.bestView ? getPrecentageOfWidthForCommunityRange(true, maxRange) : getPrecentageOfWidthForCommunityRange(
				false, maxRange);

		statAnimation(userFromX, userToX, getUserRangeBar());
		statAnimation(communityFromX, communityToX, getCommunityRangeBar());
	}

	private void startInitAnimation() {
		float userFromX = 0;
		float userToX = getPrecentageOfWidthForUserRange(this.bestView, maxRange);
		float communityFromX = 0;
		float communityToX = getPrecentageOfWidthForCommunityRange(this.bestView, maxRange);

		statAnimation(userFromX, userToX, getUserRangeBar());
		statAnimation(communityFromX, communityToX, getCommunityRangeBar());
	}

	private void statAnimation(float fromX, float toX, ImageView img) {
		// Only the X axis scales, from a fraction of the bar's full width; the Y factor stays at
		// 1.
		ScaleAnimation scale = new ScaleAnimation(fromX, toX, 1.0f, 1.0f);
		// Keeps the bar at its final scale after the second-long animation instead of snapping
		// back.
		scale.setFillAfter(true);
		scale.setDuration(1000);
		scale.setAnimationListener(this);
		img.startAnimation(scale);
	}

	private float getPrecentageOfWidthForUserRange(boolean calculateBest, Double maximumRange) {
		return getPrecentageOfRangeWidth(calculateBest ? bestRangeUser : averageRangeUser, maximumRange);
	}

	private float getPrecentageOfWidthForCommunityRange(boolean calculateBest, Double maximumRange) {
		return getPrecentageOfRangeWidth(calculateBest ? bestRangeCommunity : averageRangeCommunity, maximumRange);
	}

	/**
	 * Divides the value by the maximum, so 150 against a maximum of 200 gives 0.75; a null value
	 * gives 0.
	 */
	private float getPrecentageOfRangeWidth(Double rangeValue, Double maximumRange) {
		float percentage = 0;
		if (rangeValue != null) {
			percentage = (float) (rangeValue / maximumRange);
		}

		return percentage;
	}

	private void initData() {

		// Assumes the context is an Activity whose application object provides the statistics data
		// manager.
		EStatisticsDataTO data = ((MyBmwRemoteApp)((Activity) this.context).getApplication()).getStatisticsDataManager().getStatisticsData();

		if (data != null) {

			if (data.getBestChargeSingleUserView() != null)
				bestRangeUser = data.getBestChargeSingleUserView().getRange();

			if (data.getBestChargeCommunityView() != null)
				bestRangeCommunity = data.getBestChargeCommunityView().getRange();

			if (data.getAverageChargeSingleUserView() != null)
				averageRangeUser = data.getAverageChargeSingleUserView().getRange();

			if (data.getAverageChargeCommunityView() != null)
				averageRangeCommunity = data.getAverageChargeCommunityView().getRange();

		}

	}

	private Double calculateMaxRange(boolean isBest) {
		Double mRange = Double.valueOf(0);

		if (isBest) {
			mRange = calculateMaxRange(bestRangeUser, bestRangeCommunity);
		} else {
			mRange = calculateMaxRange(averageRangeUser, averageRangeCommunity);
		}

		if (mRange == null) {
			mRange = Double.valueOf(0);
		}

		return mRange;
	}

	/**
	 * Takes the larger of the two values through StatisticsUtils.getMaxValue and passes it to
	 * StatisticsUtils.getNextScaleValue to get the scale maximum.
	 */
	private Double calculateMaxRange(Double rangeUser, Double rangeCommunity) {
		Double[] rangeValues = { rangeUser, rangeCommunity };

		Double maxValue = StatisticsUtils.getMaxValue(rangeValues);

		return StatisticsUtils.getNextScaleValue(maxValue);
	}

	private int getRangeBarsMaxLength() {
		LinearLayout table = getComparisonRangesTable();

		// Full bar length in pixels is the width of the comparison table, or 0 when the table is
		// not found.
		return (table == null ? 0 : table.getWidth());
	}

	private void adaptMaxRangeValueTextView(Double range) {
		TextView textView = getMaxRangeValueTextView();

		String text = "";
		if (range != null) {
			// intValue truncates, so a maximum of 249.7 is printed as 249 in the user's distance
			// unit.
			text = MeasurementUtils.getDistanceStringInUserUnitsForKm(Integer.valueOf(range.intValue()), this.context);
		}

		textView.setText(text);
	}

	private ImageView getUserRangeBar() {
		return (ImageView) findViewById(R.id.statistics_comparision_ranges_range_user);
	}

	private ImageView getUserRangeBarIcon() {
		return (ImageView) findViewById(R.id.statistics_comparision_ranges_range_user_icon);
	}

	private TextView getUserRangeValueTextView() {
		return (TextView) findViewById(R.id.statistics_comparision_ranges_range_user_value);
	}

	private ImageView getCommunityRangeBar() {
		return (ImageView) findViewById(R.id.statistics_comparision_ranges_range_community);
	}

	private ImageView getCommunityRangeBarIcon() {
		return (ImageView) findViewById(R.id.statistics_comparision_ranges_range_community_icon);
	}

	private TextView getCommunityRangeValueTextView() {
		return (TextView) findViewById(R.id.statistics_comparision_ranges_range_community_value);
	}

	private LinearLayout getComparisonRangesTable() {
		return (LinearLayout) findViewById(R.id.statistics_comparision_ranges_table);
	}

	private TextView getMaxRangeValueTextView() {
		return (TextView) findViewById(R.id.statistics_comparision_ranges_max_range_title);
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		TextView rangeText = null;
		float percentageOfWidth = 0;
		Double rangeValue = Double.valueOf(0);
		int widthOfLeftIcon = 0;

		// Finds which bar finished by comparing the ended animation with the one currently set on
		// each bar.
		if (getUserRangeBar().getAnimation().equals(anim)) {
			rangeText = getUserRangeValueTextView();
			percentageOfWidth = getPrecentageOfWidthForUserRange(this.bestView, maxRange);
			rangeValue = this.bestView ? this.bestRangeUser : this.averageRangeUser;
			widthOfLeftIcon = getUserRangeBarIcon().getWidth();
		} else if (getCommunityRangeBar().getAnimation().equals(anim)) {
			rangeText = getCommunityRangeValueTextView();
			percentageOfWidth = getPrecentageOfWidthForCommunityRange(this.bestView, maxRange);
			rangeValue = this.bestView ? this.bestRangeCommunity : this.averageRangeCommunity;
			widthOfLeftIcon = getCommunityRangeBarIcon().getWidth();
		}

		if (rangeText != null && rangeValue != null) {
			int maxWidth = getRangeBarsMaxLength();

			// The label spans the same width as the scaled bar, for example 400 pixels times 0.25
			// gives 100.
			int newWidthOfTextView = (int) (maxWidth * percentageOfWidth);
			
			String text = MeasurementUtils.getDistanceStringInUserUnitsForKm(Integer.valueOf(rangeValue.intValue()), context);
			
			TextPaint paint = rangeText.getPaint();
			int widthOfText = (int) paint.measureText(text);

			// When the bar is too short for its text and icon, the label is widened past it: text
			// 60 and icon 20 against a bar of 40 gives 60 + 20 + 10 = 90.
			if (newWidthOfTextView < (widthOfText + widthOfLeftIcon)) {
				newWidthOfTextView = widthOfText + widthOfLeftIcon + SPACE_SIZE;
			}

			// RelativeLayout parameters are used here, so the label's parent in the inflated
			// layout has to be a RelativeLayout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidthOfTextView, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			rangeText.setText(text);
			rangeText.setLayoutParams(params);
			rangeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	public void onAnimationStart(Animation anim) {
		TextView rangeText = null;

		// Hides the moving bar's label so a stale value and width are not shown during the
		// animation; onAnimationEnd makes it visible again.
		if (getUserRangeBar().getAnimation().equals(anim)) {
			rangeText = getUserRangeValueTextView();
		} else if (getCommunityRangeBar().getAnimation().equals(anim)) {
			rangeText = getCommunityRangeValueTextView();
		}

		if (rangeText != null) {
			rangeText.setVisibility(View.INVISIBLE);
		}
	}

}
