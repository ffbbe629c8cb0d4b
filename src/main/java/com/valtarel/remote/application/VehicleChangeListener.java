/*
 * Callback contract for vehicle switches and vehicle position changes.
 */
package com.valtarel.remote.application;

public interface VehicleChangeListener {
   
   void onVehicleChanged();
   
   void onVehiclePositionChanged();

}
