package com.valtarel.remote.data.transfer;

import java.util.ArrayList;

/**
 * One statistics view; each value is a nullable Double so that an absent value can be told apart
 * from zero.
 */
public class EStatisticsInfoTO {
	private Double  drive, comfort, consumptionTotal, recuperation, consumptionEffective, range;
	/**
	 * Marks whether the values are per 100 km; it is not otherwise used in this class.
	 */
	private boolean isPer100km;
	
	public void setConsumptionDrive(Double consumptionDrive) {
		this.drive = consumptionDrive;
	}
	
	
	public Double getConsumptionDrive() {
		return drive;
	}

	/**
	 * @param consumptionComfort the consumptionComfort to set
	 */
	public void setConsumptionComfort(Double consumptionComfort) {
		this.comfort = consumptionComfort;
	}

	/**
	 * @return the consumptionComfort
	 */
	public Double getConsumptionComfort() {
		return comfort;
	}

	/**
	 * @param consumptionTotal the consumptionTotal to set
	 */
	public void setConsumptionTotal(Double consumptionTotal) {
		this.consumptionTotal = consumptionTotal;
	}

	/**
	 * @return the consumptionTotal
	 */
	public Double getConsumptionTotal() {
		return consumptionTotal;
	}

	/**
	 * @param recuperation the recuperation to set
	 */
	public void setRecuperation(Double recuperation) {
		this.recuperation = recuperation;
	}

	/**
	 * @return the recuperation
	 */
	public Double getRecuperation() {
		return recuperation;
	}

	/**
	 * @param effectiveConsumption the effectiveConsumption to set
	 */
	public void setEffectiveConsumption(Double effectiveConsumption) {
		this.consumptionEffective = effectiveConsumption;
	}

	/**
	 * @return the effectiveConsumption
	 */
	public Double getEffectiveConsumption() {
		return consumptionEffective;
	}

	/**
	 * @param range the range to set
	 */
	public void setRange(Double range) {
		this.range = range;
	}
	
	/**
	 * @return the range
	 */
	public Double getRange() {
		return range;
	}
	
	
	/**
	 * @param isPer100km the isPer100km to set
	 */
	public void setPer100km(boolean isPer100km) {
		this.isPer100km = isPer100km;
	}

	/**
	 * @return the isPer100km
	 */
	public boolean isPer100km() {
		return isPer100km;
	}

	
	/**
	 * 
	 * Filter those is not null power value
	 * 
	 * @return the power value array list
	 */
	public ArrayList<Double> getAllPowerValues() {

		// Order is fixed as drive, comfort, total, recuperation, effective, but null values are
		// skipped, so positions do not map to fields; range is never included. With only comfort
		// and total set, the result is a two-element list.
		ArrayList<Double> values = new ArrayList<Double>();

		if (this.drive != null) {
			values.add(this.drive);
		}
		if (this.comfort != null) {
			values.add(this.comfort);
		}
		if (this.consumptionTotal != null) {
			values.add(this.consumptionTotal);
		}
		if (this.recuperation != null) {
			values.add(this.recuperation);
		}
		if (this.consumptionEffective != null) {
			values.add(this.consumptionEffective);
		}
		return values;
	}
	
}
