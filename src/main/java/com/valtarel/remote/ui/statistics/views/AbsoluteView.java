/*
 * A statistics panel that shows user and, optionally, community energy figures as gauges, value
 * texts, flags and gradients. They sit in a consumption area above a separator and a recuperation
 * area below it. onFinishInflate inflates the child layout into this view; the first changed
 * onLayout splits the measured height between the two areas, looks up every child once and hides
 * them all. setCommunity should come before changeView, because changeView reads the isCommunity
 * field and the margin shift setCommunity leaves pending. changeView then computes shared top and
 * bottom scales, writes the axis labels and feeds each row, making the children visible.
 */
package com.valtarel.remote.ui.statistics.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.statistics.utils.StatisticsUtils;
import com.valtarel.remote.utils.Utils;

/**
 * Child views, the two scales and the per-area heights are cached here between layout and data
 * updates. A changeView call before the view has been measured does nothing, because the measured
 * height is still zero.
 */
public class AbsoluteView extends RelativeLayout{
	/**
	 * Kept to reach the Activity's layout inflater in onFinishInflate, so the view must be created
	 * with an Activity context or that cast fails.
	 */
	private final Context context;
	private final String TAG = Utils.getTag(this);
	
	private AVGuage driveGuage;
	private TextViewWithCounter driveText;
	private AVGuage comfortGuage;
	private TextViewWithCounter comfortText;
	
	private Flagg maxConsFlagg;
	private TextViewWithCounter maxConsText;
	
	private AVGuage recupGuage;
	private TextViewWithCounter recurpText;
	
	private AVGuage comfortCommGuage;
	private TextViewWithCounter comfortCommText;
	
	private AVGradient consGradient;
	private AVGradient gainGradient;
	
	private AVGuage driveCommGuage;
	private TextViewWithCounter driveCommText;
	
	private Flagg maxConsCommFlagg;
	private TextViewWithCounter maxConsCommText;
	
	private AVGuage recupCommGuage;
	private TextViewWithCounter recurpCommText;
	
	private AVGradient consCommGradient;
	private AVGradient gainCommGradient;
	
	private Flagg consEffectiveFlagg;
	private TextViewWithCounter consEffectiveText;
	private Flagg consEffectiveCommFlagg;
	private TextViewWithCounter consEffectiveCommText;
	
	/**
	 * Axis maximum for the consumption area, set by calculateScale; it stays null until changeView
	 * has run with user data, and code that adds it to scaleBottom unboxes it.
	 */
	private Double scaleTop;
	/**
	 * Axis maximum for the recuperation area, always two thirds of scaleTop.
	 */
	private Double scaleBottom;
	
	/**
	 * Pixel heights for the consumption and recuperation gauges, filled by adaptMeasuredValues
	 * after a changed layout.
	 */
	private int measuredHeightForCons = 0;
	private int measuredHeightForRecup = 0;
	
	/**
	 * Pending shift of the user value texts: +1 after community is switched on, -1 after it is
	 * switched off, 0 otherwise; adaptCommunityConsumption applies it as a quarter of a gauge
	 * width and then resets it.
	 */
	private int changeMargin = 0;
	
	/**
	 * Drives the scale inputs, the flag images and whether the community texts are filled or
	 * emptied.
	 */
	private boolean isCommunity = false;
	
	public AbsoluteView(Context context) {
		super(context);
		this.context = context;
	}
	
	public AbsoluteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public AbsoluteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		// The layout's children are inflated after this view's own XML inflation, so the
		// findViewById calls in initLayout can find them.
		super.onFinishInflate();
		((Activity)context).getLayoutInflater().inflate(R.layout.statistics_absolute_view, this);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only a changed layout recomputes the area heights; initLayout still looks children up
		// just once because of its null check.
		super.onLayout(changed, l, t, r, b);
		if (changed){
			adaptMeasuredValues();
			initLayout();
		}
	}
	
	private void initLayout(){
		// driveGuage doubles as the marker that children were already looked up, so later size
		// changes only move the separator and update the heights.
		if (driveGuage == null){
			driveGuage = getDriveGuage();
			driveGuage.initLayout();
			driveGuage.setVisibility(View.INVISIBLE);
			
			driveText	= getDriveText();
			// Each value text is sized from its gauge's measured width, so the gauge must be set
			// up first.
			driveText.initLayout(driveGuage.getMeasuredWidth());
			driveText.setVisibility(View.INVISIBLE);
			
			comfortGuage = getComfortGuage();
			comfortGuage.initLayout();
			comfortGuage.setVisibility(View.INVISIBLE);
			
			comfortText = getComfortText();
			comfortText.initLayout(comfortGuage.getMeasuredWidth());
			comfortText.setVisibility(View.INVISIBLE);
			
			recupGuage = getRecuperationGuage();
			recupGuage.initLayout();
			recupGuage.setVisibility(View.INVISIBLE);
			
			recurpText = getRecurperationText();
			recurpText.initLayout(recupGuage.getMeasuredWidth());
			recurpText.setVisibility(View.INVISIBLE);
			
			comfortCommGuage = getComfortGuageCommunity();
			comfortCommGuage.initLayout();
			comfortCommGuage.setVisibility(View.INVISIBLE);
			
			comfortCommText = getComfortTextCommunity();
			comfortCommText.initLayout(comfortCommGuage.getMeasuredWidth());
			comfortCommText.setVisibility(View.INVISIBLE);
			
			driveCommGuage = getDriveGuageCommunity();
			driveCommGuage.initLayout();
			driveCommGuage.setVisibility(View.INVISIBLE);
			
			driveCommText = getDriveTextCommunity();
			driveCommText.initLayout(driveCommGuage.getMeasuredWidth());
			driveCommText.setVisibility(View.INVISIBLE);
			
			recupCommGuage = getRecuperationGuageCommunity();
			recupCommGuage.initLayout();
			recupCommGuage.setVisibility(View.INVISIBLE);
			
			recurpCommText = getRecurperationCommText();
			// The community recuperation text gets half of its gauge's measured width, unlike the
			// other gauge texts.
			recurpCommText.initLayout(recupCommGuage.getMeasuredWidth() / 2);
			recurpCommText.setVisibility(View.INVISIBLE);
			
			maxConsFlagg = getMaxConsFlagg();
			maxConsFlagg.setVisibility(View.INVISIBLE);
			
			maxConsCommFlagg = getMaxConsCommFlagg();
			maxConsCommFlagg.setVisibility(View.INVISIBLE);
			
			maxConsText = getMaxConsText();
			// Flag texts get a fixed width of 60 and the height of their flag, matching the
			// 60-wide text params built in adaptMaxConsumption.
			maxConsText.initLayout(60, maxConsFlagg.getMeasuredHeight());
			maxConsText.setVisibility(View.INVISIBLE);
			
			maxConsCommText = getMaxConsCommText();
			maxConsCommText.initLayout(60, maxConsCommFlagg .getMeasuredHeight());
			maxConsCommText.setVisibility(View.INVISIBLE);
			
			consGradient = getConsGradient();
			consGradient.setVisibility(View.INVISIBLE);
			
			gainGradient = getEnergyGainGradient();
			gainGradient.setVisibility(View.INVISIBLE);
			
			// gainCommGradient holds the recuperation community view and consCommGradient holds
			// the consumer community view.
			gainCommGradient = getEnergyGainCommGradient();
			gainCommGradient.setVisibility(View.INVISIBLE);
			
			consCommGradient = getConsCommGradient();
			consCommGradient.setVisibility(View.INVISIBLE);
			
			consEffectiveFlagg = getConsEffectiveFlagg();
			consEffectiveFlagg.setVisibility(View.INVISIBLE);
			
			consEffectiveText = getConsEffectiveValue();
			consEffectiveText.initLayout(60, consEffectiveFlagg.getMeasuredHeight());
			consEffectiveText.setVisibility(View.INVISIBLE);
			
			consEffectiveCommFlagg = getConsEffectiveCommFlagg();
			consEffectiveCommFlagg.setVisibility(View.INVISIBLE);
			
			consEffectiveCommText = getConsEffectiveCommValue();
			consEffectiveCommText.initLayout(60, consEffectiveCommFlagg.getMeasuredHeight());
			consEffectiveCommText.setVisibility(View.INVISIBLE);
		}
	}
	
	public void changeView(EStatisticsInfoTO userInfo, EStatisticsInfoTO communityInfo, double baseValue, boolean communityOn, int power3Factor){
		// Nothing changes without user data or before the view has been measured. With community
		// on, communityInfo must be non-null, because the flag selection reads its values
		// directly.
		if ((userInfo != null) && (getMeasuredHeight() !=0)){
			// Scales come first, since setScale and every row read scaleTop and scaleBottom.
			calculateScale(isCommunity, userInfo, communityInfo, baseValue);
			setScale(baseValue, isCommunity);
			
			adaptConsumptionRow(userInfo, communityInfo, baseValue);
			adaptRecuperationRow(userInfo, communityInfo, baseValue);
			adaptConsumptionEffective(userInfo, communityInfo, baseValue);
		}		
	}
	
	private void adaptMeasuredValues(){
		// Three fifths of the height go to consumption and two fifths to recuperation. A 500 px
		// view gives 300 and 200, the separator sits 300 px from the top, and after the 10 px
		// reserve the gauges get 290 and 190.
		measuredHeightForCons = getMeasuredHeight() * 3 / 5; 
		measuredHeightForRecup = getMeasuredHeight() * 2 / 5;

		ImageView separator = getSeparator();
		
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = measuredHeightForCons;
		
		separator.setLayoutParams(params);
		
		measuredHeightForCons -= 10;
		measuredHeightForRecup -= 10;
	} 
	
	private void adaptConsumptionRow(EStatisticsInfoTO userData, EStatisticsInfoTO communityData, double baseValue){
		// User comfort and drive gauges come first, then the community gauges, then the
		// maximum-consumption flags and the gradients, all against scaleTop.
		adaptUserConsumptionComfort(userData, baseValue);
		adaptUserConsumptionDrive(userData, baseValue);
		
		adaptCommunityConsumption(communityData, baseValue);
		
		adaptMaxConsumption(userData, communityData, baseValue);
		
		adaptEffectiveConsumption(userData, communityData);
	}
	
	private void adaptUserConsumptionDrive(EStatisticsInfoTO userData, double baseValue) {
		// A null user only logs, leaving these gauges as they were.
		if (userData == null){
			Log.i(TAG, "adaptUserConsumptionDrive - user data is null");
		}else{
			driveGuage.setMaximumHeight(measuredHeightForCons);
			driveGuage.changeView(userData, scaleTop);
			driveGuage.setVisibility(View.VISIBLE);
			
			driveText.setMaximumHeight(measuredHeightForCons);
			driveText.changeView(userData, scaleTop, baseValue);
			driveText.setVisibility(View.VISIBLE);
		}
	}

	private void adaptUserConsumptionComfort(EStatisticsInfoTO userData, double baseValue) {
		if (userData == null){
			Log.i(TAG, "adaptUserConsumptionComfort - user data is null");
		}else{
			comfortGuage.setMaximumHeight(measuredHeightForCons);
			comfortGuage.changeView(userData, scaleTop);
			comfortGuage.setVisibility(View.VISIBLE);
			
			comfortText.setMaximumHeight(measuredHeightForCons);
			comfortText.changeView(userData, scaleTop, baseValue);
			comfortText.setVisibility(View.VISIBLE);
		}
	}
	
	private void adaptCommunityConsumption(EStatisticsInfoTO communityData, double baseValue) {
		// The community gauges are updated and shown even when community is off; only their value
		// texts depend on isCommunity.
		comfortCommGuage.setMaximumHeight(measuredHeightForCons);
		comfortCommGuage.changeView(communityData, scaleTop);
		comfortCommGuage.setVisibility(View.VISIBLE);
		
		driveCommGuage.setMaximumHeight(measuredHeightForCons);
		driveCommGuage.changeView(communityData, scaleTop);
		driveCommGuage.setVisibility(View.VISIBLE);
		
		// Both branches shift the three user texts the same way; they differ only in whether the
		// community texts get values or are emptied.
		if (isCommunity){
			driveCommText.setMaximumHeight(measuredHeightForCons);
			driveCommText.changeView(communityData, scaleTop, baseValue);
			
			comfortCommText.setMaximumHeight(measuredHeightForCons);
			comfortCommText.changeView(communityData, scaleTop, baseValue);
			
			LayoutParams params = (LayoutParams) driveText.getLayoutParams();
				
			// The product is taken before the division. With a gauge width of 82, switching on
			// moves the text 20 px right, and switching off moves it back by 20, because int
			// division truncates -82/4 to -20.
			params.leftMargin += changeMargin * driveGuage.getMeasuredWidth()/4;
				
			driveText.setLayoutParams(params);
				
			params = (LayoutParams) comfortText.getLayoutParams();
			
			params.leftMargin += changeMargin * comfortGuage.getMeasuredWidth()/4;
			
			comfortText.setLayoutParams(params);
			
			params = (LayoutParams) recurpText.getLayoutParams();
			
			params.leftMargin += changeMargin * recupGuage.getMeasuredWidth()/4;
			
			recurpText.setLayoutParams(params);
			
			// Resetting makes the shift one-shot, so repeated changeView calls don't keep moving
			// the texts.
			changeMargin = 0;
		}
		else{
			comfortCommText.setText("");
			driveCommText.setText("");
			
			LayoutParams params = (LayoutParams) driveText.getLayoutParams();
			
			params.leftMargin += changeMargin * driveGuage.getMeasuredWidth()/4;
			
			driveText.setLayoutParams(params);
			
			params = (LayoutParams) comfortText.getLayoutParams();
			
			params.leftMargin += changeMargin * comfortGuage.getMeasuredWidth()/4;
			
			comfortText.setLayoutParams(params);
			
			params = (LayoutParams) recurpText.getLayoutParams();
			
			params.leftMargin += changeMargin * recupGuage.getMeasuredWidth()/4;
			
			recurpText.setLayoutParams(params);
			
			changeMargin = 0;
		} 
	} 
	
	private void adaptMaxConsumption(EStatisticsInfoTO userData, EStatisticsInfoTO communityData, double baseValue){
		maxConsText.setMaximumHeight(measuredHeightForCons);
		maxConsText.setVisibility(View.VISIBLE);
		maxConsFlagg.setMaximumHeight(measuredHeightForCons);
		maxConsFlagg.setVisibility(View.VISIBLE);
		
		// The image depends on how user and community consumption compare; see
		// getDrawableIdForFlag.
		int maxConsFlagImage = getDrawableIdForFlag(AnimatedViewTypeEnum.comfort, userData, communityData);
				
		maxConsFlagg.setImageView(maxConsFlagImage);
		
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, R.id.absolute_view_gauge_comfort);
				
		LayoutParams paramsText = new RelativeLayout.LayoutParams(60, LayoutParams.WRAP_CONTENT);
				
		paramsText.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.absolute_view_flagg_maxcons);
		paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	
		// With the bottom passive image, a -24 bottom margin makes the flag overlap the comfort
		// gauge's top by 24 px instead of sitting fully above it.
		if (maxConsFlagImage == R.drawable.statistics_absolute_flagg_maxcons_bottom_passive){
			params.bottomMargin = -24;
			paramsText.bottomMargin = -24;			
		}
	
		maxConsFlagg.setLayoutParams(params);
				
		if (isCommunity){
			maxConsCommFlagg.setVisibility(View.VISIBLE);
			maxConsCommFlagg.setMaximumHeight(measuredHeightForCons);
				
			maxConsFlagImage = getDrawableIdForFlag(AnimatedViewTypeEnum.comfortComm, userData, communityData);
			maxConsCommFlagg.setImageView(maxConsFlagImage);
				
			maxConsCommText.setMaximumHeight(measuredHeightForCons);
				
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ABOVE, R.id.absolute_view_gauge_comfort_comm);
			
			// The community flag gets the same 24 px overlap when it uses the bottom active image,
			// which happens when the user's total consumption is higher.
			if (maxConsFlagImage == R.drawable.statistics_absolute_flagg_maxcons_bottom_active){
				params.bottomMargin = -24;
			}
			
			maxConsCommFlagg.setLayoutParams(params);
				
			paramsText = new RelativeLayout.LayoutParams(60, LayoutParams.WRAP_CONTENT);
				
			paramsText.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.absolute_view_flagg_maxcons);
			paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			// Values go in after the image and layout params are set.
			maxConsCommFlagg.changeView(communityData, scaleTop);
			maxConsCommText.changeView(communityData, scaleTop, baseValue);
		} else{
			// With community off, the community flag and text are blanked rather than hidden.
			maxConsCommFlagg.setImageBitmap(null);
			maxConsCommText.setText("");
		}
		
		// A null user blanks the flag image and its text.
		if (userData != null){
			maxConsFlagg.changeView(userData, scaleTop);
			maxConsText.changeView(userData, scaleTop, baseValue);
		}else{
			maxConsFlagg.setImageBitmap(null);
			maxConsText.setText("");
		}
	}

	private void adaptEffectiveConsumption(EStatisticsInfoTO userData, EStatisticsInfoTO communityData){
		// Consumption gradients use the top scale and consumption height, and gain gradients the
		// bottom scale and recuperation height, so each reads the same axis as the gauges in its
		// area.
		consGradient.setMaximumHeight(measuredHeightForCons);
		consGradient.changeView(userData, scaleTop);
		consGradient.setVisibility(View.VISIBLE);

		gainGradient.setMaximumHeight(measuredHeightForRecup);
		gainGradient.changeView(userData, scaleBottom);
		gainGradient.setVisibility(View.VISIBLE);

		if(isCommunity){
			consCommGradient.setVisibility(View.VISIBLE);
			consCommGradient.adaptBackground();
			consCommGradient.setMaximumHeight(measuredHeightForCons);
			consCommGradient.changeView(communityData, scaleTop);

			gainCommGradient.setVisibility(View.VISIBLE);
			gainCommGradient.adaptBackground();
			gainCommGradient.setMaximumHeight(measuredHeightForRecup);
			gainCommGradient.changeView(communityData, scaleBottom);
		}else{
			// Turning community off clears the community gradients' background, while their
			// visibility stays as it was.
			consCommGradient.adaptBackground(null);
			gainCommGradient.adaptBackground(null);
		}
	}
	
	private void adaptRecuperationRow(EStatisticsInfoTO userData, EStatisticsInfoTO communityData, double baseValue){
		// The recuperation gauge uses scaleBottom and measuredHeightForRecup, the area below the
		// separator.
		recupGuage.setVisibility(View.VISIBLE);
		recupGuage.setMaximumHeight(measuredHeightForRecup);
		recupGuage.changeView(userData, scaleBottom);
			
		recurpText.setVisibility(View.VISIBLE);
		recurpText.setMaximumHeight(measuredHeightForRecup);
			
		recurpText.changeView(userData, scaleBottom, baseValue);
			
		adaptRecuperationForCommunity(communityData, baseValue);
	}
	
	private void adaptRecuperationForCommunity(EStatisticsInfoTO communityData, double baseValue){
		// The community recuperation gauge is always updated; only its text is emptied when
		// community is off.
		recupCommGuage.setVisibility(View.VISIBLE);
		recupCommGuage.setMaximumHeight(measuredHeightForRecup);
		recupCommGuage.changeView(communityData, scaleBottom);
			
		recurpCommText.setVisibility(View.VISIBLE);
		if(isCommunity){
			recurpCommText.setMaximumHeight(measuredHeightForRecup);
			recurpCommText.changeView(communityData, scaleBottom, baseValue);
		}
		else {
			recurpCommText.setText("");
		}
	}
	
	private void adaptConsumptionEffective(EStatisticsInfoTO userData, EStatisticsInfoTO communityData, double baseValue){
		// With community on, exactly one of the two effective-consumption flags gets true: the
		// community one when its value is higher, otherwise the user one. With community off, the
		// user flag always gets true.
		boolean uFlaggWithAddDistance = true;
			
		consEffectiveFlagg.setVisibility(View.VISIBLE);
		consEffectiveText.setVisibility(View.VISIBLE);
		consEffectiveCommFlagg.setVisibility(View.VISIBLE);
		consEffectiveCommText.setVisibility(View.VISIBLE);
			
		// Effective consumption spans both areas, so its height is the sum of both and its scale
		// is scaleTop + scaleBottom; scales of 15 and 10 give 25.
		consEffectiveFlagg.setMaximumHeight(measuredHeightForCons + measuredHeightForRecup);
			
		int userEffectiveConsumption = getDrawableIdForFlag(AnimatedViewTypeEnum.effectiveConsumption, userData, communityData);
		consEffectiveFlagg.setImageView(userEffectiveConsumption);
		consEffectiveText.setMaximumHeight(measuredHeightForCons + measuredHeightForRecup);
		if(isCommunity){
			consEffectiveCommFlagg.setVisibility(View.VISIBLE);
			consEffectiveCommFlagg.setMaximumHeight(measuredHeightForCons + measuredHeightForRecup);
			userEffectiveConsumption = getDrawableIdForFlag(AnimatedViewTypeEnum.effectiveConsumptionComm, userData, communityData);
			consEffectiveCommFlagg.setImageView(userEffectiveConsumption);
			consEffectiveCommText.setMaximumHeight(measuredHeightForCons + measuredHeightForRecup);
			// A tie counts as the user being at least as high, so the user flag keeps the extra
			// distance.
			if (communityData.getEffectiveConsumption() > userData.getEffectiveConsumption()){	
				uFlaggWithAddDistance = false; 
					
				consEffectiveCommFlagg.changeView(communityData, scaleTop + scaleBottom, true);
				consEffectiveCommText.changeView(communityData, scaleTop + scaleBottom, baseValue, true);
			} else {
				consEffectiveCommFlagg.changeView(communityData, scaleTop + scaleBottom, false);
				consEffectiveCommText.changeView(communityData, scaleTop + scaleBottom, baseValue, false);
			}
		}else{
			consEffectiveCommFlagg.setImageBitmap(null);
			consEffectiveCommText.setText("");
		}
			
		// The user flag and text are updated last, once uFlaggWithAddDistance is settled.
		consEffectiveFlagg.changeView(userData, scaleTop + scaleBottom, uFlaggWithAddDistance);
		consEffectiveText.changeView(userData, scaleTop + scaleBottom, baseValue, uFlaggWithAddDistance);
	}
	
	/**
	 * Each lookup below casts the child found by id, so the class declared in the layout must
	 * match the cast type.
	 */
	private AVGuage getComfortGuage() {
		return (AVGuage) findViewById(R.id.absolute_view_gauge_comfort);
	}
	
	private TextViewWithCounter getComfortText(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_gauge_comfort_value);
	}
	
	private AVGuage getDriveGuage() {
		return (AVGuage) findViewById(R.id.absolute_view_gauge_drive);
	}
	
	private TextViewWithCounter getDriveText(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_gauge_drive_value);
	}
	
	private Flagg getMaxConsFlagg(){
		return (Flagg) findViewById(R.id.absolute_view_flagg_maxcons);
	}
	
	private TextViewWithCounter getMaxConsText(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_gauge_maxcons_value);
	}
	
	private Flagg getMaxConsCommFlagg(){
		return (Flagg) findViewById(R.id.absolute_view_flagg_maxcons_comm);
	}
	
	private TextViewWithCounter getMaxConsCommText(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_gauge_maxcons_value_comm);
	}
	
	private AVGuage getComfortGuageCommunity() {
		return (AVGuage) findViewById(R.id.absolute_view_gauge_comfort_comm);
	}
	
	private TextViewWithCounter getComfortTextCommunity(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_gauge_comfort_comm_value);
	}
	
	private AVGuage getDriveGuageCommunity() {
		return (AVGuage) findViewById(R.id.absolute_view_gauge_drive_comm);
	}
	
	private TextViewWithCounter getDriveTextCommunity(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_gauge_drive_comm_value);
	}
	
	private AVGuage getRecuperationGuage(){
		return (AVGuage) findViewById(R.id.absolute_view_gauge_recurp);
	}
	
	private TextViewWithCounter getRecurperationText(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_gauge_recurp_value);
	}
	
	private AVGuage getRecuperationGuageCommunity(){
		return (AVGuage) findViewById(R.id.absolute_view_gauge_recurp_comm);
	}
	
	private TextViewWithCounter getRecurperationCommText(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_gauge_recurp_comm_value);
	}
	
	private Flagg getConsEffectiveFlagg(){
		return (Flagg) findViewById(R.id.absolute_view_flagg_effcons);
	}
	
	private TextViewWithCounter getConsEffectiveValue(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_flagg_effcons_value);
	}
	
	private Flagg getConsEffectiveCommFlagg(){
		return (Flagg) findViewById(R.id.absolute_view_flagg_effcons_comm);
	}
	
	private TextViewWithCounter getConsEffectiveCommValue(){
		return (TextViewWithCounter) findViewById(R.id.absolute_view_flagg_effcons_comm_value);
	}
	
	private ImageView getSeparator(){
		return (ImageView) findViewById(R.id.absolute_view_table_row_separator);
	}
	
	private TextView getScaleTop() {
		return (TextView) findViewById(R.id.absolute_view_scale_top);
	}
	
	private TextView getScaleBottom() {
		return (TextView) findViewById(R.id.absolute_view_scale_bottom);
	}
	
	private AVGradient getConsGradient() {
		return (AVGradient) findViewById(R.id.absolute_view_gradient_consumer);
	}
	
	private AVGradient getConsCommGradient() {
		return (AVGradient) findViewById(R.id.absolute_view_gradient_consumer_comm);
	}
	
	private AVGradient getEnergyGainGradient() {
		return (AVGradient) findViewById(R.id.absolute_view_gradient_recup);
	}
	
	private AVGradient getEnergyGainCommGradient() {
		return (AVGradient) findViewById(R.id.absolute_view_gradient_recup_comm);
	}
	
	private void calculateScale(boolean withCommunity, EStatisticsInfoTO userData, EStatisticsInfoTO communityData, double baseValue) {
		// Without user data, the previous scales are kept.
		if (userData != null){
		
			Double[] dataForMaxConsumer;
			Double[] dataForMaxRecuperation;
			
			// Community values join the maximum only when community is on and its data exists.
			if(withCommunity && (communityData != null)){
				dataForMaxConsumer = new Double[]{
						userData.getConsumptionTotal(),
						communityData.getConsumptionTotal()
				};
				dataForMaxRecuperation = new Double[]{
						userData.getRecuperation(),
						communityData.getRecuperation()
				};
			}else{
				dataForMaxConsumer = new Double[]{
						userData.getConsumptionTotal()
				};
				dataForMaxRecuperation = new Double[]{
						userData.getRecuperation()
				};
			}
			
			//we should show the energy at top 1.5 bigger then the one at recuperation
			Double maxValue = StatisticsUtils.getMaxValue(dataForMaxConsumer);
			Double minValue = StatisticsUtils.getMaxValue(dataForMaxRecuperation);
			
			// The top scale is at least 1.5 times the largest recuperation value. Consumption 10
			// and recuperation 8 give 12 > 10, so scaleTop comes from getNextScaleValue(12), and a
			// result of 15 would make scaleBottom 10.
			if (maxValue < 1.5 * minValue){
				scaleTop = StatisticsUtils.getNextScaleValue(1.5 * minValue);
			} else{
				scaleTop = StatisticsUtils.getNextScaleValue(maxValue);
			}
			scaleBottom = 2 * scaleTop / 3.0;
		}
	}
	
	private void setScale(double baseValue, boolean isPer100km){
		// Both axis labels are formatted from the scales just computed, with baseValue and the
		// boolean argument passed on to the formatter.
		TextView text = getScaleTop();
		text.setText(StatisticsUtils.getStringForLabel(scaleTop, baseValue, isPer100km));
		
		text = getScaleBottom();
		text.setText(StatisticsUtils.getStringForLabel(scaleBottom, baseValue, isPer100km));
	}
	
	public void setCommunity(boolean community){
		// Only a real switch arms a margin shift; setting the same value again leaves changeMargin
		// unchanged.
		if (isCommunity != community){
			changeMargin = (community) ? 1 : -1;
		}
		isCommunity = community;
	}
	
	// Picks the flag drawable depending on how user and community values compare
	private int getDrawableIdForFlag(AnimatedViewTypeEnum flagType, EStatisticsInfoTO userData, EStatisticsInfoTO communityData){
		// Top active is the default, kept for comfort without community and for comfortComm when
		// the user's total consumption isn't higher.
		int flagID = R.drawable.statistics_absolute_flagg_maxcons_top_active;
		
		switch (flagType) {
		case comfort:
			if (isCommunity){
				// The user's flag goes top passive when the user consumed more than the community,
				// otherwise bottom passive.
				flagID = (userData.getConsumptionTotal() > communityData.getConsumptionTotal()) ? 
						R.drawable.statistics_absolute_flagg_maxcons_top_passive :
							R.drawable.statistics_absolute_flagg_maxcons_bottom_passive;
			}
			break;

		case comfortComm:
				
			flagID = (userData.getConsumptionTotal() > communityData.getConsumptionTotal()) ? 
					R.drawable.statistics_absolute_flagg_maxcons_bottom_active : 
						flagID;
			
			break;
		case effectiveConsumption:
				
			// With community on, a higher user value gives recup top passive if the community
			// value is negative, else effcons top passive, and a lower or equal one gives effcons
			// bottom passive. With community off, a negative user value gives recup bottom active,
			// else effcons top active. For example, user 12 and community 10 with community on
			// give effcons top passive.
			flagID = (isCommunity) ? 
					(userData.getEffectiveConsumption() > communityData.getEffectiveConsumption()) ? 
							(communityData.getEffectiveConsumption() < 0) ? 
									R.drawable.statistics_absolute_flagg_recup_top_passive: R.drawable.statistics_absolute_flagg_effcons_top_passive : 
										R.drawable.statistics_absolute_flagg_effcons_bottom_passive : (userData.getEffectiveConsumption() < 0) ?
												R.drawable.statistics_absolute_flagg_recup_bottom_active : 
													R.drawable.statistics_absolute_flagg_effcons_top_active;
			break;
		case effectiveConsumptionComm:
				
			// A higher user value puts the community flag at the bottom: recup when community
			// recuperation is negative, else effcons. Otherwise it goes to the top: recup when
			// community effective consumption is negative, else effcons.
			flagID = (userData.getEffectiveConsumption() > communityData.getEffectiveConsumption()) ? 
					(communityData.getRecuperation() < 0) ? 
							R.drawable.statistics_absolute_flagg_recup_bottom_active : 
								R.drawable.statistics_absolute_flagg_effcons_bottom_active : (communityData.getEffectiveConsumption() < 0) ? 
										R.drawable.statistics_absolute_flagg_recup_top_active : 
											R.drawable.statistics_absolute_flagg_effcons_top_active;
			
			break;
		default:
			// Any other type yields 0, which is not a valid resource id.
			flagID = 0;
			break;
		}
		return flagID;
	}
	
}
