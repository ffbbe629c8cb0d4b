/*
 * Holds the charging statistics for one vin and the time stamp of that data. There are five
 * single-user views and two community views, each an EStatisticsInfoTO. The accessors only store
 * and return references, so a view stays null until it is set. isStatusOutdated compares the
 * stored time stamp with the current time.
 */
package com.valtarel.remote.data.transfer;

import com.valtarel.remote.utils.DateUtils;

import java.util.Date;

public class EStatisticsDataTO {
	private String vin;
	/**
	 * The single-user views are independent of one another. Setting one neither fills nor checks
	 * the others.
	 */
	private EStatisticsInfoTO lastChargeSingleUserView;
	private EStatisticsInfoTO last5ChargesSingleUserView;
	private EStatisticsInfoTO totalChargesSingleUserView;
	private EStatisticsInfoTO bestChargeSingleUserView;
	private EStatisticsInfoTO averageChargeSingleUserView;

	/**
	 * The community views are set and read the same way as the single-user views.
	 */
	private EStatisticsInfoTO bestChargeCommunityView;
	private EStatisticsInfoTO averageChargeCommunityView;

	/**
	 * While this is null, isStatusOutdated reports true.
	 */
	private Date lastTimeStamp;
	

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getVin() {
		return vin;
	}

	public void setLastTimeStamp(Date lastTimeStamp) {
		this.lastTimeStamp = lastTimeStamp;
	}

	public Date getLastTimeStamp() {
		return lastTimeStamp;
	}

	public void setLastChargeSingleUserView(
			EStatisticsInfoTO lastChargeSingleUserView) {
		this.lastChargeSingleUserView = lastChargeSingleUserView;
	}

	public EStatisticsInfoTO getLastChargeSingleUserView() {
		return lastChargeSingleUserView;
	}

	public void setLast5ChargesSingleUserView(
			EStatisticsInfoTO last5ChargesSingleUserView) {
		this.last5ChargesSingleUserView = last5ChargesSingleUserView;
	}

	public EStatisticsInfoTO getLast5ChargesSingleUserView() {
		return last5ChargesSingleUserView;
	}

	public void setTotalChargesSingleUserView(
			EStatisticsInfoTO totalChargesSingleUserView) {
		this.totalChargesSingleUserView = totalChargesSingleUserView;
	}

	public EStatisticsInfoTO getTotalChargesSingleUserView() {
		return totalChargesSingleUserView;
	}

	public void setBestChargeSingleUserView(
			EStatisticsInfoTO bestChargeSingleUserView) {
		this.bestChargeSingleUserView = bestChargeSingleUserView;
	}

	public EStatisticsInfoTO getBestChargeSingleUserView() {
		return bestChargeSingleUserView;
	}

	public void setAverageChargeSingleUserView(
			EStatisticsInfoTO averageChargeSingleUserView) {
		this.averageChargeSingleUserView = averageChargeSingleUserView;
	}

	public EStatisticsInfoTO getAverageChargeSingleUserView() {
		return averageChargeSingleUserView;
	}

	public void setBestChargeCommunityView(
			EStatisticsInfoTO bestChargeCommunityView) {
		this.bestChargeCommunityView = bestChargeCommunityView;
	}

	public EStatisticsInfoTO getBestChargeCommunityView() {
		return bestChargeCommunityView;
	}

	public void setAverageChargeCommunityView(
			EStatisticsInfoTO averageChargeCommunityView) {
		this.averageChargeCommunityView = averageChargeCommunityView;
	}

	public EStatisticsInfoTO getAverageChargeCommunityView() {
		return averageChargeCommunityView;
	}
	
	/**
	 * 
	 * Check whether the status is out-dated
	 * if the last time stamp is less than 24 hours of now, the status 
	 * is still OK which means the result is false. 
	 * 
	 * @return true if there is no last time stamp or it is at least 24 hours old
	 */
	public boolean isStatusOutdated() {
		// Starts as outdated, so a null time stamp falls straight through to return true.
		boolean temp = true;
		Date old = this.getLastTimeStamp();

		if (old!=null) {
		    // DateUtils gives the elapsed seconds between the stored time stamp and now.
		    long seconds = DateUtils.getNumberOfSecondsFromDateTillNow(old);
		    // A time stamp 3600 seconds old gives false. One exactly 86400 seconds old fails the
		    // strict comparison and stays true.
		    if(seconds < 86400) //one day in seconds
		    	temp = false;
        }
		return temp;
	}
	
}
