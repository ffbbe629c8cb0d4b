/*
 * Stores a climate timer row linked to its owning vehicle, together with a flag marking it for
 * deletion, and orders timers by time of day alone.
 */
package com.valtarel.remote.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.Date;

/**
 * Vehicle timers for the Climatronic.
 */
@DatabaseTable(tableName = "CClimaVehicleTimerBE")
public class CClimaVehicleTimerBE extends VehicleTimerBE implements Comparable<CClimaVehicleTimerBE> {

   @SuppressWarnings("unused")
   private static final long serialVersionUID = -5599198310810259844L;

   /**
    * With foreignAutoRefresh, OrmLite loads the referenced vehicle's fields whenever this timer is
    * read.
    */
   @DatabaseField(foreign = true, foreignAutoRefresh = true)
   private final CUserVehicleBE vehicle;

   /**
    * True if the item is marked so that it will be deleted. 
    */
   @DatabaseField
   private boolean markedToBeDeleted;

   /**
    * Constructor.
    */
   public CClimaVehicleTimerBE() {
      this.active = false;
      this.vehicle = null;
      this.markedToBeDeleted = false;
   }

   /**
    * Constructor.
    */
   public CClimaVehicleTimerBE(boolean active, Date date, CUserVehicleBE vehicle) {
      this.active = active;
      this.date = date;
      this.vehicle = vehicle;
      this.markedToBeDeleted = false;
   }

   @Override
   public int compareTo(CClimaVehicleTimerBE obj) {
      // Only the hour and minute of each date are copied onto the same cleared calendar date, so
      // the day and the seconds are ignored; 07:30 on any day sorts before 08:05 on an earlier
      // day.
      Calendar cal1 = Calendar.getInstance();
      Calendar cal2 = Calendar.getInstance();

      // Clearing zeroes the milliseconds and other fields that getInstance fills with the current
      // time, so two timers with equal hour and minute compare as 0.
      cal1.clear(); cal2.clear();

      cal1.set(0, 0, 0, this.date.getHours(), this.date.getMinutes(), 0);
      cal2.set(0, 0, 0, obj.getDate().getHours(), obj.getDate().getMinutes(), 0);

      return cal1.getTime().compareTo(cal2.getTime());
   }

   public boolean isMarkedToBeDeleted() {
      return markedToBeDeleted;
   }

   public void setMarkedToBeDeleted(boolean checked) {
      this.markedToBeDeleted = checked;
   }
}
