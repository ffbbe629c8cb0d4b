/*
 * Callback contract for code that reacts to changed statistics data.
 */
package com.valtarel.remote.application;

public interface StatisticsDataChangeListener {

   void onStatisticsDataChanged();

}
