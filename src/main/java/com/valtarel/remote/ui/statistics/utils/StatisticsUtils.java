package com.valtarel.remote.ui.statistics.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.TranslateAnimation;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EStatisticsDataTO;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.valtarel.remote.ui.statistics.StatisticsController;
import com.valtarel.remote.ui.statistics.views.AnimatedViewTypeEnum;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.MeasurementUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StatisticsUtils {
	
	private static final int MIN_THOUSANDS_FACTOR_FOR_WATT_DISPLAY = 1;
	
	public static final int HEIGHT_FOR_FLAGG = 10;
	
	public static final int ABSOLUTE_VIEW_MARGIN = 20;
	
	public static final int ABSOLUTE_VIEW_FLAGG_WIDTH = 60;
	
	public static final int ABSOLUTE_VIEW_FLAGG_MARGIN = 35;
	
	public static final int MINIMAL_HEIGHT = 1;
	
	public static final int ANIMATION_DURATION = 1000;

	//	================================================================================
	//	Public Methods
	//	================================================================================
	
	/**
	 * 
	 * @param dataList
	 * @return Double
	 */
	public static Double getMaxValue(Double[] dataList)
	{
		// Null elements are skipped. This returns null if the array is null, empty or holds only
		// nulls.
		Double maxValue = null;

		if (dataList != null && dataList.length != 0)
		{
			for (Double element : dataList)
			{
				if (element != null)	// can be null, translated to "--" in the views 
				{
					if (maxValue == null)
					{
						maxValue = element;
					}
					else if (maxValue < element)
					{
						maxValue = element;						
					}
				}
			}
		}

		return maxValue;
	}
	
	/**
	 * Based on a delivered max value, this method returns the smallest value
	 * of the defined scala, that is bigger than the max one.
	 * 
	 * Defined scala:	1,2 | 1,5 | 1,8 | 3 | 6 | 9 | 12
	 * 									(*10^i)
	 * 
	 * @param value
	 * @return Double
	 */
	public static Double getNextScaleValue(Double value)
	{
		Double retVal = null;
		
		if (value == null)
		{
			// do nothing => retVal = null
		}
		else if (value <= 0.0)
		{
			// Zero and negative input never reach the scaling branch and always get the smallest scale,
			// 0 to 1.
			retVal = 1.0;		// min. scala => 0 - 1
		}
		else /* value > 0.0 */
		{
			boolean isNegativeValue = value < 0.0;
			
			// The 10% margin keeps the largest bar below the top of the scale. For example, 50
			// becomes 55. The offset is then 10, the relative value 5.5 rounds up to 6, and the
			// result is 60.
			value = Math.abs(value*1.1);		// adding 10% buffer for the scala
			// The offset is the power of ten at or below the buffered value, so relValue always
			// lands in [1, 10) before it is rounded up to a scale step.
			double offset   = Math.pow(10.0, Math.floor(Math.log10(value)));
			double relValue = value / offset;

			// These steps are checked in ascending order, so the first bound above relValue wins.
			// Anything from 9 up to 10 maps to 12.
			if (relValue < 1.2)
			{
				relValue = 1.2;
			}
			else if (relValue < 1.5)
			{
				relValue = 1.5;
			}
			else if (relValue < 1.8)
			{
				relValue = 1.8;
			}
			else if (relValue < 3.0)
			{
				relValue = 3.0;
			}
			else if (relValue < 6.0)
			{
				relValue = 6.0;
			}
			else if (relValue < 9.0)
			{
				relValue = 9.0;
			}
			else
			{
				relValue = 12.0;
			}

			relValue *= offset;
			
			retVal = isNegativeValue ? -1.0 * relValue : relValue;
		}

		return retVal;
	}
	
	/**
	 * 
	 * 
	 * @param value
	 * @return String
	 */
	public static String getTitle(Double value)
	{
		// The cast truncates the fraction, so 1.8 becomes "1". A null value cannot be unboxed
		// here.
		Integer intValue = Integer.valueOf((int) value.doubleValue());
		return getTitle(intValue);
	}
	
	/* 
	 * shared method, encapsulating the title creation logic
	 */
	public static String getTitle(Integer intValue)
	{
		return String.format("%d", intValue);
	}
	
	/**
	 * Returns the label value for a baseValue (for table view, absolute bar & relative view)
	 * We have to calculate the user readable format and map it with the baseValue.
	 * 
	 * @param value
	 * @param baseValue
	 * @param isPerKm
	 * @return String
	 */
	public static String getStringForLabel(Double value, double baseValue, boolean isPerKm)
	{
		// A null value is shown as "--", the same placeholder the views use.
		String resultString = "--";
		
		if (value != null)
		{
			Double valueForLabel = getValueForLabel(value, baseValue, isPerKm);
			// The pattern keeps at most one decimal digit and drops a trailing zero.
			DecimalFormat decimalFormater = new DecimalFormat( "##.#" );
			resultString = decimalFormater.format(valueForLabel);
		}
		
		return resultString;
	}

	/**
	 * Returns the label value for a baseValue (for table view, absolute bar & relative view)
	 * We have to calculate the user readable format and map it with the baseValue.
	 * 
	 * @param value
	 * @param baseValue
	 * @param isPerKm
	 * @return double
	 */
	public static double getValueForLabel(Double value, double baseValue, boolean isPerKm)
	{
		Double valueForLabel = null;
		
		if (value == null)
		{
			valueForLabel = value;
		}
		else
		{	
			valueForLabel = value;
			if (isPerKm)
			{
				valueForLabel = MeasurementUtils.convertPowerPer100kmToUserUnits(valueForLabel);			
			}

			// baseValue comes from calculateBaseValue, so dividing by it turns the raw value into
			// the chosen thousands unit.
			valueForLabel = valueForLabel/baseValue;		
		}

		return valueForLabel;	
	}
	
	/**
	 * Gives a range tile text for each mode 
	 * 
	 * @param mode -- Statistics mode
	 * @param context -- Context
	 * @return String
	 */
	public static String getTitleForRange(StatisticsController.StatisticsDataMode mode, Context context)
	{
		// A mode without a case returns an empty title.
		String title = "";
		switch (mode)
		{
		case LastChargeSingle:
			title = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_RANGE);
			break;
		case LastFiveChargesSingle:
			title = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_RANGE);			
			break;
		case TotalChargesSingle:
			title = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_TOTAL_MILEAGE);
			break;
		case BestCommunity:
			title = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_RANGE);
			break;
		case AverageCommunity:
			title = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_RANGE);				
			break;
		}
		
		return title;
	}
	
	/**
	 * Gives a range tile subtitle text for each mode
	 * 
	 * @param mode -- Statistics mode
	 * @param context -- Context
	 * @return String
	 */
	public static String getSubtitleForRange(StatisticsController.StatisticsDataMode mode, Context context)
	{
		String subtitle = "";
		switch (mode)
		{
		case LastChargeSingle:
			subtitle = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_LAST_CHARGE_INTERVAL);
			break;
		case LastFiveChargesSingle:
			subtitle = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_LAST_5_CHARGES);			
			break;
		case TotalChargesSingle:
			subtitle = "";
			break;
		case BestCommunity:
			subtitle = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_RANGE_BEST);
			break;
		case AverageCommunity:
			subtitle = context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_RANGE_AVERAGE);				
			break;
		}
		
		return subtitle;
	}	
	
	/**
	 * Gives a right label text of the relative range tile for each mode.
	 * 
	 * @param data
	 * 		estatisticsinfoto
	 * @param mode
	 * 		StatisticsDataMode - The desired data visualisation mode.
	 * @param context 
	 * @return String
	 */
	public static String getRightLableForRange(EStatisticsInfoTO data, StatisticsController.StatisticsDataMode mode, Context context)
	{ 
		String rightLable = "--";
		// A missing range is shown as "--" rather than a converted distance.
		if (data.getRange() != null)
		{
			rightLable = MeasurementUtils.getLargeDistanceStringInUserUnitsForKm(context, data.getRange());
		}
		
		return rightLable;
	}
	
	/**
	 * Returns the height for animated view sections,
	 * the height value is calculated by the max. effective consumption 
	 * and the delivered value from the ViewType.
	 * The calculation is based on the delivered max view height
	 * 
	 * @param values -- All values needed to calculate the height 
	 * @param maxViewHeight -- Total view height to calculate the relative height
	 * @param type -- Type of view
	 * @return Integer
	 */
	public static int calculateHeightForType(EStatisticsInfoTO values, 
												AnimatedViewTypeEnum type, 
												Double maxEffectiveConsumption,
												Integer maxViewHeight) 
	{
		int height = 0;

		// A null data set yields height 0. createTranslateAnimation relies on this when only one
		// side has data.
		if (values == null)
		{
			height = 0; // set height to 0 (invisible) if values are null
		}
		else
		{
			switch (type) 
			{
				case drive: 
				case driveComm: 
					// A height equals the share of maxEffectiveConsumption scaled to
					// maxViewHeight. The cast to int truncates toward zero.
					height = (int) (maxViewHeight * values.getConsumptionDrive() / maxEffectiveConsumption);
					break;
				case comfort: 
				case comfortComm: 
					height = (int) (maxViewHeight * values.getConsumptionTotal() / maxEffectiveConsumption);
					break;
				case recuperation: 
				case recuperationComm: 
					height = (int) (maxViewHeight * Math.abs(values.getRecuperation()) / maxEffectiveConsumption);
					break;
				case maxConsumption: 
				case maxConsumptionComm:
					height = (int) (maxViewHeight * values.getConsumptionTotal() / maxEffectiveConsumption);
					break;
				case effectiveConsumption: 
				case effectiveConsumptionComm: 
	
					// handle height for recuperation
					
					// define the view height
					int recupViewHeight = 2 * maxViewHeight / 5;
					int consViewHeight  = 3 * maxViewHeight / 5;
					
					// define the scale (abs) per height
					// reason: always show some recuperation, if available
					// special: fixed ratio here relation between consumption / recuperation
					double maxScalaCons   = 2.0 * maxEffectiveConsumption / 3.0;
					double maxScalaRecup  = 1.0 * maxEffectiveConsumption / 3.0;
	
					// calculat relative height for available and required value
					int relativeHeight = 0;
					// For example, take maxViewHeight 100 and maxEffectiveConsumption 30. This
					// gives recup 40, cons 60, maxScalaCons 20 and maxScalaRecup 10. A value of 10
					// then gives 40 + 30 = 70, and a value of -5 gives 40 - 20 = 20.
					if (values.getEffectiveConsumption() > 0.0)
					{
						relativeHeight  = recupViewHeight + (int) (consViewHeight * values.getEffectiveConsumption() / maxScalaCons);
					}
					else
					{
						relativeHeight	= recupViewHeight - (int) (recupViewHeight * Math.abs(values.getEffectiveConsumption()) / maxScalaRecup);
					}
					
					height = relativeHeight;
					break;
				case gradientConsumer: 
				case gradientConsumerComm: 
					// Exactly one of the two gradient parts gets a real height. The other is held
					// at MINIMAL_HEIGHT, so it still draws a line.
					height = (values.getEffectiveConsumption() < 0.0) ? MINIMAL_HEIGHT : (int) (maxViewHeight * values.getEffectiveConsumption() / maxEffectiveConsumption); 
					break;
				case gradientRecuperation: 
				case gradientRecuperationComm: 
					height = (values.getEffectiveConsumption() < 0.0) ? (int) (maxViewHeight * Math.abs(values.getEffectiveConsumption()) / maxEffectiveConsumption) : MINIMAL_HEIGHT;
					break;
			}
		}

		return height;
	}
	
	/**
	 * Creates and initializes the translate animation for specific views. 
	 * 
	 * @param statusIn -- Values the animation starts from
	 * @param statusOut -- Values the animation ends at
	 * @param type -- Type of view to animate 
	 * @param maxViewHeight -- Maximum height of the view
	 * @return TranslateAnimation
	 */
	public static TranslateAnimation createTranslateAnimation
		(
			EStatisticsInfoTO statusIn,
			EStatisticsInfoTO statusOut,
			Double maxEffectiveConsumptionIn,
			Double maxEffectiveConsumptionOut,
			AnimatedViewTypeEnum type, 
			Integer maxViewHeight, 
			Integer additionalDistanceIn,
			Integer additionalDistanceOut
		)
	{
		// This returns null when both data sets are null. Callers must handle a missing animation.
		TranslateAnimation translate = null;

		/* start animation only, if at least one valid data set available. */
		if (statusIn != null || statusOut != null)
		{
			// Both end points are computed as heights. Each uses its own max, because in and out
			// data can have different scales.
			float maxValOut = (float) calculateHeightForType(statusOut, type, maxEffectiveConsumptionOut, maxViewHeight);
			float maxValIn  = (float) calculateHeightForType(statusIn,  type, maxEffectiveConsumptionIn, maxViewHeight);
			
			/* Supply final y translate value => relativeY of target - currentY of source */
			maxValOut += additionalDistanceOut;
			maxValIn  += additionalDistanceIn;
			
			// Recuperation bars grow downward. All other types move up, so their offsets are
			// negated to give a negative y translation.
			if (type != AnimatedViewTypeEnum.recuperation && type != AnimatedViewTypeEnum.recuperationComm)
			{
				maxValOut *= -1;
				maxValIn  *= -1;
			}
			
			/* animation: handle initial drawing (height = 0 => 1) - consistent with real image */  
			if (maxValIn == 0)
			{
				translate = new TranslateAnimation(0, 0, 1, maxValOut);
			}
			else
			{
				translate = new TranslateAnimation(0, 0, maxValIn, maxValOut);				
			}
			
			// Fill-after keeps the view at the end position once the animation finishes.
			translate.setFillAfter(true);
			translate.setDuration(ANIMATION_DURATION);
		}
		
		return translate;
	}
	
	/**
	 * Method creates the translate animation (standard impl. of the more complex method)
	 * 
	 * @param statusIn
	 * @param statusOut
	 * @param maxEffectiveConsumptionIn
	 * @param maxEffectiveConsumptionOut
	 * @param type
	 * @param maxViewHeight
	 * @return TranslateAnimation
	 */
	public static TranslateAnimation createTranslateAnimation(
			EStatisticsInfoTO statusIn,
			EStatisticsInfoTO statusOut,
			Double maxEffectiveConsumptionIn,
			Double maxEffectiveConsumptionOut,
			AnimatedViewTypeEnum type, 
			Integer maxViewHeight)
	{
		// This is the same as the full form with no extra distance on either end.
		return createTranslateAnimation(
				statusIn,
				statusOut,
				maxEffectiveConsumptionIn,
				maxEffectiveConsumptionOut,
				type,
				maxViewHeight,
				0,
				0);
	}
	
	/**
	 * Method calculates a minimal common 
	 * power3Factor for the user data and community data (if available). 
	 * 
	 * @param userData -- Mandatory parameter which contains the user statistics
	 * @param communityData -- Optional parameter which contains the community statistics
	 * 
	 * @return Int3 power3Factor (0 => 10^0, 1 => 10^3, -1 => 10^(-3)) and so on.
	 */
	public static int calculatePower3Factor(EStatisticsInfoTO userData, EStatisticsInfoTO communityData)
	{
		int power3Factor = 0;
		
		if (userData == null)
		{
			Log.i("StatisticsUtils", "User data can't be null!");
		}
		else
		{
			// Community values are added to the user list, so both views share one unit factor.
			ArrayList<Double> allValues = userData.getAllPowerValues();
			if (communityData != null)
			{
				allValues.addAll(communityData.getAllPowerValues());
			}
			
			// The per-100km flag comes only from the user data, and community values are converted
			// the same way.
			if (userData.isPer100km())
			{
				// Power values are in kw/100km - we have to convert it before we can
				// determine the best factor
				for (int i = 0; i < allValues.size(); i++)
				{
					double newValue = MeasurementUtils.convertPowerPer100kmToUserUnits(allValues.get(i));
					allValues.set(i, newValue);	
				}
			}
			
			power3Factor = MeasurementUtils.determineBestPower3FactorForValues(allValues);
			
			// We should display Watt only at the end (relative and bar view). That means that begin with min thousands, 
			// and if the value is still very small we will end up with kWh
			if (power3Factor < MIN_THOUSANDS_FACTOR_FOR_WATT_DISPLAY)
			{
				power3Factor = 1;	
			}
		}
		
		return power3Factor;
	}
	
	/**
	 * Method calculates a base value for relative view according to the power3Factor
	 * 
	 * @param power3Factor
	 * @return double
	 */
	public static double calculateBaseValue(int power3Factor)
	{
		// For example, factor 1 gives 10^3 = 1000, and factor 2 gives 1,000,000.
		return Math.pow(10, 3*power3Factor);
	}
	
	/**
	 * Get url of info box
	 * @param viewMode
	 * @return help url
	 */
	public static String getStatisticsHelpUrl(StatisticsController.StatisticsViewMode viewMode){
		
		String language = getLanguageString();
		String view = getNameForViewMode(viewMode);
		// The first argument is the language folder and the second is the view folder inside the
		// app assets.
		final String localizedInfoBoxUrl1 = "file:///android_asset/statisticsinfo/%1$s/%2$s/index.html";

		return String.format(localizedInfoBoxUrl1, language,view);
	}
	
	/**
	 * getLanguageString
	 * @return suffix of language
	 */
	private static String getLanguageString(){
		// Unmatched languages use the "default" asset folder.
		String language = "default";
		final Locale LOCALE_ES = new Locale("es", "ES");
		
		// Only the language is compared, so any region of these languages matches. Every English
		// locale selects en-rGB.
		if(Locale.getDefault().getLanguage().equals(Locale.GERMANY.getLanguage())){
			language = "de";
		} else if (Locale.getDefault().getLanguage().equals(Locale.UK.getLanguage())) {
			language = "en-rGB";
		} else if (Locale.getDefault().getLanguage().equals(Locale.FRANCE.getLanguage())) {
			language = "fr";
		} else if (Locale.getDefault().getLanguage().equals(Locale.ITALY.getLanguage())) {
			language = "it";
		} else if (Locale.getDefault().getLanguage().equals(LOCALE_ES.getLanguage())) {
			language = "es";
		} 
		return language;
	}
	
	/**
	 * getNameForViewMode
	 * @param viewMode mode for getting view name
	 * @return view name for file
	 */
	private static String getNameForViewMode(StatisticsController.StatisticsViewMode viewMode){
	
		// An enum value without a case leaves the name null, and it then appears in the URL as
		// "null".
		String viewName = null;
		
		switch (viewMode) {
			case TableView:
				viewName = "tabular";
				break;
			case RelativewView:
				viewName = "range";
				break;
			case AbsoluteView:
				viewName = "bars";
				break;
			case RangeView:
				viewName = "circles";
				break;
		}
		
		return viewName;
	}

	/**
	 * Method which creates 'Last refresh date' + 'Last refresh time'
	 * 
	 * @param pData
	 * @param context
	 * @return
	 */
	public static String getStatus(EStatisticsDataTO pData, Context context)
	{

		String lastRefreshText = (String) context.getText(R.string.SID_MYBMW_ANDROID_LS15_REFRESH_DATE);

		// Without a timestamp the label ends in " ---" instead of a date and time.
		if (pData.getLastTimeStamp() != null)
		{

			// Last refresh Date and time - From start
			Date lastRefreshTS = pData.getLastTimeStamp();
			lastRefreshText += " " + DateUtils.formatStatusDateToString(lastRefreshTS);
			lastRefreshText += " " + DateUtils.formatTimeToString(context, lastRefreshTS);

		}
		else
		{

			lastRefreshText += " ---";

		}

		return lastRefreshText;

	}

	public static int getStatusTextColour(EStatisticsDataTO pDataTO)
	{

		// Outdated data is drawn in dark gray, and current data in white.
		if (pDataTO.isStatusOutdated())
		{
			return Color.DKGRAY;
		}
		else
		{
			return Color.WHITE;
		}

	}

}
