package com.valtarel.remote.utils;

import android.content.Context;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Contains static methods that can be used all over the application for
 * different unit calculations like distance and temperature.
 */
public abstract class MeasurementUtils {
    /**
     * Returns the correct string for displaying the user a given distance value
     * in kilometers in his specific user unit settings, with one decimal. E.g.
     * 12 km -> 12.0 km or 7.5 miles
     * 
     * @param distansInKM
     *            The distance that you want to put display in string form Must
     *            be a Kilometer distance!
     * @param ctx
     *            The context that was passed to this method
     * @return The string of a distance with it's unit in km or miles (depending
     *         on the phone settings), e.g. 12.0 km
     */
    public static String getDistanceStringInUserUnitsForKm(
            final Double distansInKM, final Context ctx) {
        // A null distance yields an empty string rather than an exception.
        if (distansInKM == null) {
            return "";
        } else if (useKM()) {
            // String.format uses the default locale, so the decimal separator may be a comma. For
            // example, 12 becomes "12,0 km" in a German locale.
            return String.format("%.1f", distansInKM)
                    + " "
                    + ctx.getResources().getString(
                            R.string.SID_MYBMW_ANDROID_LS15_GENERAL_KM_ABBREVIATION);
        } else {
            return String
                    .format("%.1f", distansInKM / Constants.KILOMETERS_TO_MILES_FACTOR)
                    + " "
                    + ctx.getResources()
                            .getString(
                                    R.string.SID_MYBMW_ANDROID_LS15_GENERAL_MILES_ABBREVIATION);
        }
    }

    /**
     * Returns the correct string for displaying the user a given distance value
     * in kilometers in his specific user unit settings. E.g. 12 km -> 12 km or
     * 7 miles
     * 
     * @param distansInKM
     *            The distance that you want to put display in string form Must
     *            be a Kilometer distance!
     * @param ctx
     *            The context that was passed to this method
     * @return The string of a distance with it's unit in km or miles (depending
     *         on the phone settings), e.g. 12 km
     */
    public static String getDistanceStringInUserUnitsForKm(
            final Integer distansInKM, final Context ctx) {
        if (distansInKM == null) {
            return "";
        } else if (useKM()) {
            // In km the integer is printed unchanged. In miles it is rounded to a whole number by
            // "%.0f".
            return distansInKM
                    + " "
                    + ctx.getResources().getString(
                            R.string.SID_MYBMW_ANDROID_LS15_GENERAL_KM_ABBREVIATION);
        } else {
            return String
                    .format("%.0f", distansInKM / Constants.KILOMETERS_TO_MILES_FACTOR)
                    + " "
                    + ctx.getResources()
                            .getString(
                                    R.string.SID_MYBMW_ANDROID_LS15_GENERAL_MILES_ABBREVIATION);
        }
    }

    /**
     * Convert a given distance value in kilometers into the specific user unit
     * used on his device in kilometers or miles. E.g. 12 km -> 12 km or 7.456
     * miles
     * 
     * @param distanceInKM
     *            The distance in Kilometers that was passed to this method
     * @return The converted distance in the users unit
     */
    public static double getDistanceUserUnitsForKm(final Double distanceInKM) {
        // Unboxing a null Double here throws a NullPointerException, unlike the string variants,
        // which return "".
        if (useKM()) {
            return distanceInKM;
        } else {
            return Double.valueOf(distanceInKM) / Constants.KILOMETERS_TO_MILES_FACTOR;
        }
    }

    /**
     * Returns the correct string for displaying the user a given volume value
     * in liters in his specific user unit settings. E.g. 10.456 liters ->
     * 10.456 liters or 2.7623279 gallons
     * 
     * @param volumeInLiters
     *            The volume that you want to put display in string form It has
     *            to be a Liter volume!
     * @param ctx
     *            The context that was passed to this method
     * @return The string of a volume with it's unit in liters or gallons
     *         (depending on the phone settings), e.g. 10.456 liters
     */
    public static String getVolumeStringInUserUnitsForLitesr(
            final Float volumeInLiters, final Context ctx) {
        if (volumeInLiters == null) {
            return "";
        } else if (useLiters()) {
            // Concatenating a Float prints its full toString with no rounding. For example,
            // 10.456f prints as "10.456".
            return volumeInLiters
                    + " "
                    + ctx.getResources().getString(
                            R.string.SID_MYBMW_ANDROID_LS20_GENERAL_LITERS_ABBREVIATION);
        } else {
            final double volumeInGallons = volumeInLiters * Constants.LITERS_TO_GALLONS_FACTOR;
            return volumeInGallons
                    + " "
                    + ctx.getResources()
                            .getString(
                                    R.string.SID_MYBMW_ANDROID_LS20_GENERAL_GALLON_ABBREVIATION);
        }
    }

    /**
     * Returns the correct string for displaying the user a given temperature
     * value in celsius in his specific user unit settings. E.g. 16 degrees
     * celsius -> 16.0 c or 61 f
     * 
     * @param temperatureInCelsius
     *            The temperature that you want to put display in string form It
     *            has to be a degrees celsius!
     * @param ctx
     *            The context that was passed to this method
     * @return The string of a temperature with it's unit in celsius or
     *         fahrenheit (depending on the phone settings), e.g. 16.0 degrees
     *         celsius
     */
    public static String getTemperatureStringInUserUnitsForCelsius(
            final Float temperatureInCelsius, final Context ctx) {
        if (temperatureInCelsius == null) {
            return "";
        } else if (useCelsius()) {
            return String.format("%.1f", temperatureInCelsius)
                    + ctx.getResources()
                            .getString(
                                    R.string.SID_MYBMW_ANDROID_LS15_GENERAL_DEGREE_CELSIUS);
        } else {
            // For example, 16 °C gives 60.8 °F, which "%.0f" shows as "61". Celsius keeps one
            // decimal instead.
            final float tempInFahrenheit = convertCelsiusToFahrenheit(temperatureInCelsius);

            return String.format("%.0f", tempInFahrenheit)
                    + ctx.getResources()
                            .getString(
                                    R.string.SID_MYBMW_ANDROID_LS15_GENERAL_DEGREE_FAHRENHEIT);
        }
    }

    /**
     * Miles are used only when the default locale's country is US or UK. The locale is read on
     * every call, so a settings change takes effect immediately.
     */
    private static boolean useKM() {
        return !((Locale.getDefault().getCountry()
                .equals(Locale.US.getCountry())) || (Locale.getDefault()
                .getCountry().equals(Locale.UK.getCountry())));
    }

    /**
     * Only the US country switches to Fahrenheit. The UK keeps Celsius, unlike the distance rule.
     */
    private static boolean useCelsius() {
        return !(Locale.getDefault().getCountry()
                .equals(Locale.US.getCountry()));
    }

    /**
     * Only the US country switches to gallons.
     */
    private static boolean useLiters() {
        return !(Locale.getDefault().getCountry()
                .equals(Locale.US.getCountry()));
    }

    private static float convertCelsiusToFahrenheit(final float tempInCelsius) {
        // For example, 0 °C gives 32 °F and 100 °C gives 212 °F.
        return tempInCelsius * 1.8f + 32;
    }

    public static String getLargeDistanceUnitStringAbv(final Context ctx) {
        return useKM() ? ctx.getResources().getString(
                R.string.SID_MYBMW_ANDROID_LS15_GENERAL_KM_ABBREVIATION) : ctx
                .getResources().getString(
                        R.string.SID_MYBMW_ANDROID_LS15_GENERAL_MILES_ABBREVIATION);
    }

    public static String getLargeDistanceStringInUserUnitsForKm(
            final Context ctx, final double distanceInKM) {
        // "###" shows no decimals and uses DecimalFormat's default HALF_EVEN rounding, so 12.5
        // gives "12" and 13.5 gives "14". The value is converted to the user's unit first.
        final DecimalFormat format = new DecimalFormat("###");
        return format.format(getDistanceUserUnitsForKm(distanceInKM)) + " "
                + getLargeDistanceUnitStringAbv(ctx);
    }

    /**
     * Determines the power of 1000 that brings the given value into the range
     * [1, 1000), e.g. 111346 -> 1 (111.346 * 1000^1).
     * 
     * @param value
     *            The value of which to determine the best 3 factor
     * @return The exponent n so that value / 10^(3 * n) lies in [1, 1000)
     */
    public static int determineBestPower3FactorForValue(final double value) {
        // Expects a positive value, because log10 of 0 is -Infinity and of a negative value is
        // NaN. For example, 111346 has a log10 of about 5.05, and floor(5.05 / 3) = 1, giving
        // 111.346 × 1000^1.
        final double maxLog10 = Math.log10(value);
        double power3Factor = Math.floor(maxLog10 / 3.0);

        // Correct rounding errors of log10 at the range boundaries
        final double baseFactor = Math.pow(10, 3 * power3Factor);
        // log10 can land just below a whole number at exact powers. For example, if log10(1000)
        // came out as 2.9999, the factor would be 0 and 1000 / 1 >= 1000 would raise it to 1.
        if ((value / baseFactor) >= 1000) {
            power3Factor = power3Factor + 1;
        } else if ((value / baseFactor) < 1) {
            power3Factor = power3Factor - 1;
        }

        return (int) power3Factor;
    }

    /**
     * Determines the best power of 1000 for the largest of the given values.
     * 
     * @param values
     *            The values of which to determine the best 3 factor
     * @return The result of determineBestPower3FactorForValue(...) for the
     *         maximum value (at least 0.0)
     */
    public static int determineBestPower3FactorForValues(
            final ArrayList<Double> values) {
        // Starting at 0.0 means an empty list, or one with only non-positive values, leaves 0,
        // which yields the exponent 0. A null element throws while unboxing.
        double maxValue = 0.0;
        for (final double value : values) {
            if (value > maxValue) {
                maxValue = value;
            }
        }

        if (maxValue <= 0.0) {
            return 0;
        }

        return determineBestPower3FactorForValue(maxValue);
    }

    public static double convertPowerPer100kmToUserUnits(
            final double power100km) {
        if (!useKM()) {
            // When miles are in use, the per-100 km value is multiplied by the km-to-miles factor.
            return Constants.KILOMETERS_TO_MILES_FACTOR * power100km;
        } else {
            return power100km;
        }
    }

    public  static String getPowerUnitAbbreviationForThousandFactor(
            final int thousandFactor, final Context context) {
        // Switch through step with corrosponding text
        switch (thousandFactor) {
        // 0 through 4 map to Wh, kWh, MWh, GWh and TWh. Any other value, including negative or
        // larger ones, falls back to Wh.
        case 0:
            return context
                    .getResources()
                    .getString(
                            R.string.SID_MYBMW_ANDROID_LS20_POWER_UNIT_ONE_WATT_HOUR_ABBR);
        case 1:
            return context
                    .getResources()
                    .getString(
                            R.string.SID_MYBMW_ANDROID_LS20_POWER_UNIT_KILO_WATT_HOUR_ABBR);
        case 2:
            return context
                    .getResources()
                    .getString(
                            R.string.SID_MYBMW_ANDROID_LS20_POWER_UNIT_MEGA_WATT_HOUR_ABBR);
        case 3:
            return context
                    .getResources()
                    .getString(
                            R.string.SID_MYBMW_ANDROID_LS20_POWER_UNIT_GIGA_WATT_HOUR_ABBR);
        case 4:
            return context
                    .getResources()
                    .getString(
                            R.string.SID_MYBMW_ANDROID_LS20_POWER_UNIT_TERA_WATT_HOUR_ABBR);
        default:
            return context
                    .getResources()
                    .getString(
                            R.string.SID_MYBMW_ANDROID_LS20_POWER_UNIT_ONE_WATT_HOUR_ABBR);
        }
    }
}
