/*
 * Android screen that shows charging statistics as a table, a relative view or an absolute view,
 * using data and the selected data mode held by a StatisticsController. onCreate sets the table
 * view mode and the layout, then hands over to the base activity, whose bindViews hook here draws
 * the user (non-community) view. Every refresh runs through adaptStatisticsView: it sets the
 * coordinate panel and derives one power-of-thousand factor and base value from the current user
 * and community data. It then fills the subtitle, info and range panels and the content view
 * chosen by viewMode. Click handlers from the layout only forward to the controller, and all views
 * are looked up by id on each use.
 */
package com.valtarel.remote.ui.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;
import com.valtarel.remote.ui.statistics.StatisticsController.StatisticsDataMode;
import com.valtarel.remote.ui.statistics.StatisticsController.StatisticsViewMode;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;
import com.valtarel.remote.ui.statistics.views.AbsoluteView;
import com.valtarel.remote.ui.statistics.views.RelativeView;
import com.valtarel.remote.ui.statistics.views.TableView;
import com.valtarel.remote.utils.MeasurementUtils;

public class StatisticsActivity extends TemplateActivity {

	/**
	 * Chooses the subtitle text, whether the info panel shows, which content view is filled and
	 * whether the community toggle shows. It is set to TableView in onCreate and changed only
	 * through setViewMode.
	 */
	private StatisticsViewMode viewMode;

	/**
	 * viewMode and the layout are set before super.onCreate, so anything the base creation runs
	 * already finds them; switching on a still-null viewMode in adaptStatisticsView would throw a
	 * NullPointerException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Default view.
		viewMode = StatisticsViewMode.TableView;

		// Set layout.
		this.setContentView(R.layout.activity_statistics);

		// Continue creation.
		super.onCreate(savedInstanceState);

		// Stop if the activity is finishing.
		if (isFinishing()) {
			return;
		}

	}

	@Override
	protected StatisticsController createController() {
		return new StatisticsController();
	}

	/**
	 * Actually NOT part of activity's LCM but the Controller is accessed pretty
	 * often. This will also be used by some other private methods so we create
	 * this few lines of code.
	 * 
	 * @return Typed controller as StatisticsController
	 */
	@Override
	public StatisticsController getController() {
		// The cast holds because createController returns a StatisticsController, assuming the
		// base class keeps the instance it created.
		return (StatisticsController) super.getController();
	}

	@Override
	protected void bindViews() {
		// The first draw always uses the user selection, so the community radio group is hidden
		// and the toggle unchecked.
		adaptStatisticsView(false);
	}

	@Override
	protected void bindActions() {
	}

	@Override
	protected void adaptTopPanel() {

		// Set Title for the Top Bar
		TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);

		if (topPanel != null) {
			// Set Top Panel Title Text.
			topPanel.setTitle(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_TITLE);

			// Set Top Panel Title Icon.
			topPanel
					.setIcon(R.drawable.btn_statistics_menubar);

			// Change Icon of the Refresh button to "Info" button.
			topPanel.changeIconOfRefreshButton(R.drawable.btn_info);

			// Add Event Listener to the Refresh button for the "Info" button.
			topPanel.setOnClickListenerForRefreshButton(this.getController());
		}
	}

	@Override
	protected void adaptStatus() {
		TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);
		
		// Without statistics data the status line is hidden entirely instead of showing stale
		// text.
		if (this.getController().getStatisticsData() == null) {
			topPanel.setStatusVisibility(View.GONE);
			Log.i(this.getTag(),
					"There is no statistics data to be presented!");
		} else {

			// Status colour.
			topPanel.setStatusVisibility(View.VISIBLE);
			// Both the colour and the text are derived from the whole statistics data, not just
			// from the currently selected data mode.
			topPanel.setStatusTextColour(StatisticsUtils.getStatusTextColour(this.getController()
					.getStatisticsData()));
			String status = StatisticsUtils.getStatus(this.getController()
					.getStatisticsData(), this);
			topPanel.setStatus(status);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The public void (View) signature is the form Android needs for android:onClick handlers
	 * declared in layout XML; this and the next three methods only forward the clicked view to the
	 * controller.
	 */
	public void changeView(View v) {
		this.getController().changeView(v);
	}
	
	public void switchView(View v) {
		this.getController().switchView(v);
	}
	
	public void switchSingeCommunity(View v) {
		this.getController().switchSingeCommunity(v);
	}
	
	public void showRange(View v) {
		this.getController().showRange(v);
	}

	/**
	 * Fills the subtitle for the view mode, then the info panel, then the range panel; the same
	 * baseValue and power3Factor reach the info panel and the content views.
	 */
	protected void adaptStatisticsViewInfoPanels(double baseValue, int power3Factor) {
		// Adapts statistics view subtitle.
		this.setHeaderSubtitle();
		this.adaptInfoPanel(baseValue, power3Factor);
		this.adaptRangePanel();
	}

	/**
	 * communityOn picks the visible radio group and the toggle state and is passed to the table
	 * and absolute views; the relative view does not use it.
	 */
	protected void adaptStatisticsView(boolean communityOn) {
		// Adapts statistics coordinate panel.
		this.adaptDataModeCoordinatePanel(communityOn);
		
		if (this.getController().getStatisticsData() == null) {
			Log.i(this.getTag(), "There is no statistics data to be presented!");
		} else {
			// Resolve the statistics data correspondent to current selected data mode.
			EStatisticsInfoTO userData = this.getController().getCurrentUserData();
			EStatisticsInfoTO commData = this.getController().getCurrentCommunityData();
			
			// Calculate statistics view graphs constants.
			int power3Factor = StatisticsUtils.calculatePower3Factor(userData, commData); 
			double baseValue = StatisticsUtils.calculateBaseValue(power3Factor);
			
			// Adapts statistics view info panels.
			this.adaptStatisticsViewInfoPanels(baseValue, power3Factor);
			
			// Adapts statistics view content.
			switch (viewMode) {
				case TableView:
					this.adaptStatisticsTableView(baseValue, communityOn, power3Factor);
					break;
				case RelativewView:
					this.adaptStatisticsRelativeView(baseValue, power3Factor);
					break;
				case AbsoluteView:
					this.adaptStatisticsAbsoluteView(baseValue, communityOn, power3Factor);
					break;
				// Any other mode leaves the content views as they were.
				default:
					break;
			}	
		} 
	}
	

	private void setHeaderSubtitle() {
		// Get the TextView.
		TextView subtitle = this.getSubtitleTextView();

		// If the layout lacks the subtitle view, the subtitle is skipped silently.
		if (subtitle != null) {
			switch (viewMode) {
				case TableView:
					subtitle.setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_SUBTITLE_TABLE_VIEW);
					break;
				case RelativewView:
					subtitle.setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_SUBTITLE_RELATIVE_VIEW);
					break;
				case AbsoluteView:
					subtitle.setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_SUBTITLE_ABSOLUTE_VIEW);
					break;
				default:
					break;
			}
		}
	}



	/**
	 * The title and subtitle depend only on the data mode, while the right-hand value also needs
	 * current user data.
	 */
	private void adaptRangePanel() {
		Log.i(this.getTag(), "Adapting range bottom bar for data mode: "
				+ this.getController().getDataMode());

		if (this.getController().getStatisticsData() == null) {
			Log.i(this.getTag(), "Statistics data is null!");
		} else {

			// Get the TextViews.
			TextView rangeSubtitle = this.getRangeSubtitleTextView();
			TextView rangeTitle = this.getRangeTitleTextView();

			// Adapt range panel.
			rangeTitle.setText(StatisticsUtils.getTitleForRange(this
					.getController().getDataMode(), this));
			rangeSubtitle.setText(StatisticsUtils.getSubtitleForRange(this
					.getController().getDataMode(), this));

			EStatisticsInfoTO statInfo = this.getController()
					.getCurrentUserData();
			// Without user data the range value keeps whatever text it showed before.
			if (statInfo != null) {
				TextView rangeValue = this.getRangeValueTextView();
				rangeValue.setText(StatisticsUtils.getRightLableForRange(
						statInfo, this.getController().getDataMode(), this));
			}
			
			// There is no range subtitle for total charges.
			if (this.getController().getDataMode() == StatisticsDataMode.TotalChargesSingle) {
				// INVISIBLE rather than GONE keeps the subtitle's space, so the range panel layout
				// does not shift between modes.
				rangeSubtitle.setVisibility(View.INVISIBLE);
			} else {
				rangeSubtitle.setVisibility(View.VISIBLE);
			}
		}
	}

	private void adaptInfoPanel(double baseValue, int power3Factor) {
		RelativeLayout panel = this.getInfoPanel();

		// Only the table view hides the info panel; the relative and absolute views both show and
		// fill it.
		if (viewMode == StatisticsViewMode.TableView) {
			panel.setVisibility(View.GONE);
		} else {
			panel.setVisibility(View.VISIBLE);
			adaptInfoPanelContent(baseValue, power3Factor);
		}
	}

	private void adaptInfoPanelContent(double baseValue, int power3Factor) {
		// Get the TextViews.
		TextView title = (TextView) this
				.findViewById(R.id.activity_statistics_info_title);
		TextView value = (TextView) this
				.findViewById(R.id.activity_statistics_info_value);

		// Set effective consumption.
		if (this.getController().isSingeMode()) {
			// setTextSize(float) takes scaled pixels, so 16 here scales with the user's font
			// setting.
			title.setTextSize(16);

			// Without current user data the title and value keep whatever they showed before.
			EStatisticsInfoTO udata = this.getController().getCurrentUserData();
			if (udata == null) {
				return;
			}

			String valueStr = "";
			// A negative effective consumption is shown as energy output: the title changes, the
			// value turns blue, and a "+" precedes the absolute amount. For example, -2.5 becomes
			// "+", then 2.5 formatted against baseValue, then a space and the unit.
			if (udata.getEffectiveConsumption() < 0) {
				title.setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_COMMUNITY_ENERGY_OUTPUT_LONG);
				value.setTextColor(getResources().getColor(R.color.text_blue));

				valueStr = "+";
			} else {
				title.setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_COMMUNITY_EFFECTIVE_CONSUMPTION_LONG);
				value.setTextColor(getResources().getColor(R.color.text_white));
			}

			// Effective consumption.
			valueStr += StatisticsUtils.getStringForLabel(Math.abs(udata.getEffectiveConsumption()), baseValue,
					false);
			// Single mode puts a space between number and unit, whereas the community branch joins
			// them directly and adds a per-100 distance suffix.
			valueStr += " " + MeasurementUtils.getPowerUnitAbbreviationForThousandFactor(power3Factor, this);

			value.setText(valueStr);
		} else {
			title.setTextSize(16);

			title.setText(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_COMMUNITY_EFFECTIVE_CONSUMPTION_LONG);
			value.setTextColor(getResources().getColor(R.color.text_white));

			EStatisticsInfoTO cdata = this.getController()
					.getCurrentCommunityData();
			// Without community data the title and colour are still reset, but the value keeps its
			// previous text.
			if (cdata != null) {
				String valueText = StatisticsUtils.getStringForLabel(cdata.getEffectiveConsumption(), baseValue,true);
				valueText += MeasurementUtils.getPowerUnitAbbreviationForThousandFactor(power3Factor, this);
				// Produces text shaped as value, unit, "/100 " and the large distance unit
				// abbreviation, that is, consumption per 100 distance units.
				valueText += "/100 " + MeasurementUtils.getLargeDistanceUnitStringAbv(this);
				value.setText(valueText);
			}
		}
	}

	protected void adaptDataModeCoordinatePanel(boolean communityOn) {
		Log.i(this.getTag(), "adapt coordinate panel");

		// Get radiobuttonsgroup.
		RadioGroup rgUser = this.getUserRadioGroup();
		RadioGroup rgComm = this.getCommunityRadioGroup();
		
		ToggleButton tgBtn = this.getSwitchButton();
		// Adapt selection.
		if (communityOn) {
			rgUser.setVisibility(View.GONE);
			rgComm.setVisibility(View.VISIBLE);

			// Check toggle button.
			tgBtn.setChecked(true);
		} else {
			rgUser.setVisibility(View.VISIBLE);
			rgComm.setVisibility(View.GONE);

			// Uncheck toggle button.
			tgBtn.setChecked(false);
		}
		
		// Hide community switch for relative view.
		if (this.getViewMode() == StatisticsViewMode.RelativewView) {
			tgBtn.setVisibility(View.GONE);
			this.getSwitchButtonSeparator().setVisibility(View.GONE);
		} else {
			tgBtn.setVisibility(View.VISIBLE);
			this.getSwitchButtonSeparator().setVisibility(View.VISIBLE);
		}
		

	}

	private void adaptStatisticsRelativeView(double baseValue, int power3Factor) {
		Log.i(this.getTag(), "adaptStatisticsRelativeView for data mode: "
				+ this.getController().getDataMode());
		RelativeView relativeView = this.getRelativeView();
		// Only user data is passed; community data is not shown in this view.
		relativeView.adaptView(baseValue, power3Factor, this.getController().getCurrentUserData());
	}

	private void adaptStatisticsAbsoluteView(double baseValue, boolean communityOn, int power3Factor) {
		Log.i(this.getTag(), "adaptStatisticsAbsoluteView for data mode: "
				+ this.getController().getDataMode());
		AbsoluteView absoluteView = this.getAbsoluteView();
		
		EStatisticsInfoTO cData = this.getController().getCurrentCommunityData();
		EStatisticsInfoTO uData = this.getController().getCurrentUserData();

		// The community flag is set on the view before changeView, which also receives it together
		// with both data sets.
		absoluteView.setCommunity(communityOn);
		absoluteView.changeView(uData, cData, baseValue, communityOn, power3Factor);
	}

	private void adaptStatisticsTableView(double baseValue, boolean communityOn, int power3Factor) {
		Log.i(this.getTag(), "adaptStatisticsTableView for data mode: "
				+ this.getController().getDataMode());
		TableView tableView = this.getTableView();
		
		// The three single modes set community data to null, replacing any set by an earlier
		// community mode; the best and average community modes supply both user and community
		// rows. Any other mode keeps the previous data.
		switch (this.getController().getDataMode()) {
		case LastChargeSingle:
			tableView.setUserData(this.getController().getStatisticsData().getLastChargeSingleUserView());
			tableView.setCommunityData(null);
			break;
		case LastFiveChargesSingle:
				tableView.setUserData(this.getController().getStatisticsData().getLast5ChargesSingleUserView());
				tableView.setCommunityData(null);
				break;
		case TotalChargesSingle:
			tableView.setUserData(this.getController().getStatisticsData().getTotalChargesSingleUserView());
			tableView.setCommunityData(null);
			break;
		case BestCommunity:
			tableView.setUserData(this.getController().getStatisticsData().getBestChargeSingleUserView());
			tableView.setCommunityData(this.getController().getStatisticsData().getBestChargeCommunityView());
			break;
		case AverageCommunity:
			tableView.setUserData(this.getController().getStatisticsData().getAverageChargeSingleUserView());
			tableView.setCommunityData(this.getController().getStatisticsData().getAverageChargeCommunityView());
			break;
		default:
			break;
		}

		// Adapt the content.
		tableView.adaptView(communityOn, baseValue, power3Factor);

		// Force invalidation.
		tableView.invalidate();

	}

	/**
	 * @return the viewMode
	 */
	protected StatisticsViewMode getViewMode() {
		return viewMode;
	}

	/**
	 * @param viewMode the viewMode to set
	 */
	protected void setViewMode(StatisticsViewMode viewMode) {
		// Only stores the mode; nothing is redrawn until adaptStatisticsView runs again.
		this.viewMode = viewMode;
	}


	/* GETTER */
	private TextView getSubtitleTextView() {
		// Each getter below calls findViewById on every use without caching, and returns null when
		// the id is absent from the current layout.
		TextView subtitle = (TextView) this
				.findViewById(R.id.activity_statistics_subtitle);
		return subtitle;
	}

	private TextView getRangeTitleTextView() {
		TextView rangeTitle = (TextView) this
				.findViewById(R.id.activity_statistics_range_title);
		return rangeTitle;
	}

	private TextView getRangeSubtitleTextView() {
		TextView rangeSubtitle = (TextView) this
				.findViewById(R.id.activity_statistics_range_subtitle);
		return rangeSubtitle;
	}

	private TextView getRangeValueTextView() {
		TextView rangeValue = (TextView) this
				.findViewById(R.id.activity_statistics_range_value);
		return rangeValue;
	}

	private RelativeView getRelativeView() {
		RelativeView relativeView = (RelativeView) this
				.findViewById(R.id.activity_statistics_relative_part);
		return relativeView;
	}

	public AbsoluteView getAbsoluteView() {
		AbsoluteView absoluteView = (AbsoluteView) this
				.findViewById(R.id.activity_statistics_absolute_part);
		return absoluteView;
	}

	public TableView getTableView() {
		TableView absoluteView = (TableView) this
				.findViewById(R.id.activity_statistics_table_part);
		return absoluteView;
	}
	
	public ToggleButton getSwitchButton() {
		ToggleButton observed = (ToggleButton) this
				.findViewById(R.id.activity_statistics_switch_comm_user);
		return observed;
	}
	
	public ImageView getSwitchButtonSeparator() {
		ImageView separator = (ImageView) this
				.findViewById(R.id.activity_statistics_switch_comm_user_separator);
		return separator;
	}

	private RelativeLayout getInfoPanel() {
		RelativeLayout infoPanel = (RelativeLayout) this
				.findViewById(R.id.activity_statistics_info);
		return infoPanel;
	}

	protected RadioGroup getUserRadioGroup() {
		RadioGroup rgUser = (RadioGroup) this
				.findViewById(R.id.activity_statistics_group);
		return rgUser;
	}

	protected RadioGroup getCommunityRadioGroup() {
		RadioGroup rgComm = (RadioGroup) this
				.findViewById(R.id.activity_statistics_group_comm);
		return rgComm;
	}

}
