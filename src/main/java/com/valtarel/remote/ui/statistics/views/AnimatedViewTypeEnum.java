/*
 * Maps the integers used in the view's XML type attribute to typed constants. findByAbbr does a
 * linear scan over values() and returns undfined for any number that is not listed, so a lookup
 * never returns null.
 */
package com.valtarel.remote.ui.statistics.views;

public enum AnimatedViewTypeEnum {
	undfined(0),
	drive(1),
	driveComm(2),
	comfort(3),
	comfortComm(4),
	recuperation(5),
	recuperationComm(6),
	maxConsumption(7),
	maxConsumptionComm(8),
	effectiveConsumption(9),
	effectiveConsumptionComm(10),
	gradientConsumer(11),
	gradientRecuperation(12),
	gradientConsumerComm(13),
	gradientRecuperationComm(14);
	
	private final int value;

	private AnimatedViewTypeEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public static AnimatedViewTypeEnum findByAbbr(int value) {
		for (AnimatedViewTypeEnum avtes : AnimatedViewTypeEnum.values() ) {
			if (avtes.value == value) {
				return avtes;
			}
		}
		return AnimatedViewTypeEnum.undfined;
	}
	
}
