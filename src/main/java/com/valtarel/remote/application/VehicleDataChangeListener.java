/*
 * Callback contract for code that reacts to changed vehicle data.
 */
package com.valtarel.remote.application;

public interface VehicleDataChangeListener {

   void onVehicleDataChanged();

}
