package com.valtarel.remote.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provide utils for manipulating with {@link Date} objects.
 * 
 */
public abstract class DateUtils
{
    private static final String DEFAULT_TIME_FORMAT_AM_PM = "hh:mm a";
    private static final String DEFAULT_TIME_FORMAT_24_HOURS = "HH:mm";
    private static final String DATE_FORMAT_STATUS = "dd/MM/yyyy";
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm";
    
    public static String formatStatusDateToString(Date date) {
        // A new formatter is created on each call because SimpleDateFormat keeps internal state.
        // This pattern uses the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_STATUS);
        return df.format(date);
    }
    
    /**
     * Format the {@link Date} into the string in format yyyy-MM-dd HH:mm.
     * 
     * @param date
     *            {@link Date} to format
     *            
     * @return Returns {@link String} in format yyyy-MM-dd HH:mm
     */
    public static String formatDateToString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_FORMAT);
        return df.format(date);
    }
    
    /**
     * Format the {@link Date} object to String using the time format defined by {@link Context}.
     * <p>Use {@link DateFormat} to determine time format used by system.
     * 
     * @param context
     *            the {@link Context} object to determine device settings
     * @param time
     *            the {@link Date} object to format
     * 
     * @return Returns the formatted string of time.
     */
    public static String formatTimeToString(Context context, Date time) {
        SimpleDateFormat timeFormat = null;
        // The pattern follows the device's 12/24-hour setting. "hh:mm a" prints, for example,
        // "09:05 PM".
        if (isAmPmTimeFormat(context)) {
            // 12 am/pm format
            timeFormat = new SimpleDateFormat(DEFAULT_TIME_FORMAT_AM_PM);
        } else {
            // 24 hours format
            timeFormat = new SimpleDateFormat(DEFAULT_TIME_FORMAT_24_HOURS);
        }
        timeFormat.setLenient(true);
        return timeFormat.format(time);
    }
    
    /**
     * Calculates the number of seconds between {@link Date} and start of its day.
     *  
     * @param date
     *            {@link Date}
     *            
     * @return Returns the number of seconds from the start of the day of the date.
     */
    public static Integer getNumberOfSecondsFromStartOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
        long dateInSeconds = cal.getTimeInMillis();
        cal.clear();
        cal.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        long startOfDay = cal.getTimeInMillis();
        return (int) ((dateInSeconds - startOfDay) / 1000);
    }
    
    /**
     * Calculates the number of seconds between {@link Date} and current date.
     *  
     * @param date
     *            {@link Date}
     *            
     * @return Returns the number of seconds from the current date.
     */
    public static Integer getNumberOfSecondsFromDateTillNow(Date date) {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        // Positive when the date is in the past and negative when it is in the future. The int
        // cast overflows for spans beyond about 68 years.
        cal.set(now.getYear() + 1900, now.getMonth(), now.getDate(), now.getHours(), now.getMinutes(), now.getSeconds());
        long currentDate = cal.getTimeInMillis();
        cal.clear();
        cal.set(date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
        long selectedDate = cal.getTimeInMillis();
        return (int) ((currentDate - selectedDate) / 1000);
    }
    
    /**
     * Format number of minutes to the string in format HH:mm.
     *  
     * @param numberOfMinutes
     *            the number of minutes that should be formatted
     *            
     * @return Returns string formatted minutes.
     */
    public static String formatTimeFromNumberOfMinutes(int numberOfMinutes) {
        // Hours are not wrapped at 24. For example, 135 gives "02:15" and 1500 gives "25:00".
        // Negative input makes both parts negative.
        int numberOfHours = numberOfMinutes / 60;
        int restOfMinutes = numberOfMinutes % 60;
        // The "00" pattern pads each part to at least two digits, so 5 prints as "05" and 120 as
        // "120".
        NumberFormat nf = new DecimalFormat("00");
        StringBuilder sb = new StringBuilder();
        sb.append(nf.format(numberOfHours)).append(":").append(nf.format(restOfMinutes));
        return sb.toString();
    }

	 /**
	  * Check device settings for 12 hours time format (AM/PM mode), or 24 hours format.
	  * True if format is 12 hours AM/PM
	  * False if format is 24 Hours
	  */
	public static boolean isAmPmTimeFormat(Context context) {
		// Reads the device setting. The method returns true when the device does not use the
		// 24-hour format.
		boolean is24Hour = DateFormat.is24HourFormat(context);
		// invert value
		return !is24Hour;
	}
}
