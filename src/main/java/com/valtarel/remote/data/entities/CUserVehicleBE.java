/*
 * Extends the persisted user vehicle with cooler temperature, battery check and fuel amount
 * readings, plus a lazily loaded collection of climate timers. It reports itself as not electric,
 * not plugged in, not charging and with no active preconditioning, yet able to start
 * preconditioning. Timer lookups walk the foreign collection in its iteration order.
 * getPrecondTimers instead returns a copy sorted by time of day.
 */
package com.valtarel.remote.data.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "CUserVehicle")
public class CUserVehicleBE extends UserVehicleBE {

   @SuppressWarnings("unused")
   private static final long serialVersionUID = 3438736666067131939L;

   @DatabaseField
   private Float temperatureCooler;

   @DatabaseField
   private Float batteryCheck;

   @DatabaseField
   private Float fuelAmount;

   /**
    * Because the collection is not eager, its rows are read from the database when it is iterated
    * rather than when the vehicle is loaded.
    */
   @ForeignCollectionField(eager = false)
   private ForeignCollection<CClimaVehicleTimerBE> precondTimers;

   // for OrmLite
   protected CUserVehicleBE() {
   }

   public CUserVehicleBE(String vehicleVin) {
      super(vehicleVin);
   }

   public void setTemperatureCooler(Float currentCoolerTemp) {
      this.temperatureCooler = currentCoolerTemp;
   }

   public Float getTemperatureCooler() {
      return temperatureCooler;
   }

   public void setBatteryCheck(Float currentBatteryCheck) {
      this.batteryCheck = currentBatteryCheck;
   }

   public Float getBatteryCheck() {
      return batteryCheck;
   }

   public void setFuelAmount(Float currentFuelAmount) {
      this.fuelAmount = currentFuelAmount;
   }

   public Float getFuelAmount() {
      return fuelAmount;
   }

   @Override
   public String toString() {
      // A missing battery value prints as "null", while a missing fuel amount or cooler
      // temperature prints as an empty string.
      return super.toString()
            + "CUserVehicle ["
            + "battery voltage = " + (getBatteryCheck() != null ? getBatteryCheck().toString() : "null")
            + ", fuel amount = " + (getFuelAmount() != null ? getFuelAmount().toString() : "")
            + ", cooler temperature = " + (getTemperatureCooler() != null ? getTemperatureCooler().toString() : "")
            + "]";
   }

   @Override
   public void copyContent(UserVehicleBE destinationObj) {
      // The destination must be a CUserVehicleBE, since the cast on the following lines fails for
      // any other subclass.
      super.copyContent(destinationObj);
      ((CUserVehicleBE) destinationObj).setBatteryCheck(getBatteryCheck());
      ((CUserVehicleBE) destinationObj).setFuelAmount(getFuelAmount());
      ((CUserVehicleBE) destinationObj).setTemperatureCooler(getTemperatureCooler());
   }

   @Override
   public boolean isElectric() {
      return false;
   }

   @Override
   public boolean isCurrentlyPluggedIn() {
      return false;
   }

   @Override
   public boolean isCurrentlyCharging() {
      return false;
   }

   @Override
   public boolean isPreconditionActive() {
      return false;
   }

   @Override
   public boolean canStartPreconditioning() {
      return true;
   }

   public List<CClimaVehicleTimerBE> getPrecondTimers() {
      // Sorting a copy leaves the collection itself unchanged; the order comes from the timers'
      // hour-and-minute compareTo.
      List<CClimaVehicleTimerBE> result = new ArrayList<CClimaVehicleTimerBE>(precondTimers);
      Collections.sort(result);
      return result;
   }

   public CClimaVehicleTimerBE getPrecondTimer(Integer timerId) {
      // Returns the first timer whose id equals timerId, or null when none matches.
      CClimaVehicleTimerBE result = null;
      Iterator<CClimaVehicleTimerBE> itr = precondTimers.iterator();
      while (itr.hasNext()) {
         CClimaVehicleTimerBE obj = itr.next();
         if (obj.getId() == timerId) {
            result = obj;
            break;
         }
      }
      return result;
   }

   public CClimaVehicleTimerBE getActivePrecondTimer() {
      // Picks the first active timer in collection order, not the earliest by time; null when no
      // timer is active.
      CClimaVehicleTimerBE result = null;
      Iterator<CClimaVehicleTimerBE> itr = precondTimers.iterator();
      while (itr.hasNext()) {
         CClimaVehicleTimerBE obj = itr.next();
         if (obj.isActive()) {
            result = obj;
            break;
         }
      }
      return result;
   }

   public void addPrecondTimer(CClimaVehicleTimerBE timer) {
      // Adding through an OrmLite foreign collection also inserts the timer into its table.
      precondTimers.add(timer);
   }

}
