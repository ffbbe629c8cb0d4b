/*
 * Describes one connector of a charging station: its name, phase, loading performance and an
 * abstractPerformance code.
 */
package com.valtarel.remote.data.transfer;

import java.io.Serializable;

public class EConnectorTO implements Serializable{
	
	/**
	 * Codes 1 to 5 that abstractPerformance can hold.
	 */
	public static final int AbstractPerformanceTypeStandardLoading =1;
	public static final int AbstractPerformanceTypeComfortLoading =2;
	public static final int AbstractPerformanceTypeFastLoadingS1 =3;
	public static final int AbstractPerformanceTypeFastLoadingS2 =4;
	public static final int AbstractPerformanceTypeFastLoadingS3 =5;
	
	private static final long serialVersionUID = 3596595554256979967L;

	
	public String name=null;
	public int abstractPerformance;
	public String phase=null;
	public String loadingPerformance=null;
	
	
}
