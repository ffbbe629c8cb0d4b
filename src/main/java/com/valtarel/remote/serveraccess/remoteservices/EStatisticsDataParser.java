/*
 * Turns a statistics JSON response into an EStatisticsDataTO. parse reads the statisticData object
 * and takes an optional lastTimeStamp through getDateFromJsonObject. It then maps seven required
 * sub-objects with a Gson instance whose Double adapter multiplies string numbers by 1000, and it
 * divides range back by 1000. The three charge sections get per100km false and the four
 * consumption sections get true. A missing section or malformed JSON gives null for the whole
 * result.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EStatisticsDataTO;
import com.valtarel.remote.data.transfer.EStatisticsInfoTO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EStatisticsDataParser {

    /**
     * The log tag is Class.toString, so it includes the "class " prefix before the fully qualified
     * name.
     */
    private static String getTag() {
        return EStatisticsDataParser.class.toString();
    }

    public static final String JSON_KEY_STATISTICS_DATA = "statisticData";
    public static final String JSON_KEY_STATISTICS_LAST_TIME_STAMP = "lastTimeStamp";

    public static final String JSON_KEY_LAST_CHARGE = "lastCharge";
    public static final String JSON_KEY_LAST_FIVE_CHARGE = "lastFiveCharges";
    public static final String JSON_KEY_TOTAL_CHARGE = "totalCharges";
    public static final String JSON_KEY_BEST_CONSUMPTION = "bestConsumptionVin";
    public static final String JSON_KEY_BEST_CONSUMPTION_COMMUNITY = "bestConsumptionCommunity";
    public static final String JSON_KEY_AVERAGE_CONSUMPTION = "averageConsumptionVin";
    public static final String JSON_KEY_AVERAGE_CONSUMPTION_COMMUNITY = "averageConsumptionCommunity";

    // reads numbers sent as strings and scales them by 1000
    private static class StringToDoubleDeserializer implements JsonDeserializer<Double> {

        /**
         * Reads the element as text, so both "1.5" and 1.5 give 1500.0; non-numeric text makes
         * Double.valueOf throw NumberFormatException, which parse does not catch.
         */
        @Override
        public Double deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext ctx) throws JsonParseException {
            return 1000 * Double.valueOf(json.getAsString());
        }
    }

    public static EStatisticsDataTO parse(String result) {
        EStatisticsDataTO to = null;
        Log.d(getTag(), "Parsing statistics data");

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registered for Double.class, so every Double field of EStatisticsInfoTO arrives scaled
        // by 1000; range is the only field scaled back below.
        gsonBuilder.registerTypeAdapter(Double.class, new EStatisticsDataParser.StringToDoubleDeserializer());
        Gson gson = gsonBuilder.create();

        try {
            // The result object is created before any parsing, and a JSONException replaces it
            // with null, so callers get either every section or nothing.
            to = new EStatisticsDataTO();
            EStatisticsInfoTO statInfo;

            // A missing or non-object statisticData throws JSONException here.
            JSONObject resultJSON = new JSONObject(result)
                    .getJSONObject(JSON_KEY_STATISTICS_DATA);

            // The time stamp is optional; if it is present but unreadable, getDateFromJsonObject
            // returns null and that null is stored.
            if (resultJSON.has(JSON_KEY_STATISTICS_LAST_TIME_STAMP)) {
                Date lastTimeStamp = getDateFromJsonObject(resultJSON
                        .get(JSON_KEY_STATISTICS_LAST_TIME_STAMP));
                to.setLastTimeStamp(lastTimeStamp);
            }

            JSONObject statistcsInfo = resultJSON.getJSONObject(JSON_KEY_LAST_CHARGE);
            String jsonString = statistcsInfo.toString();
            statInfo = gson.fromJson(jsonString, EStatisticsInfoTO.class);
            // Charge sections are marked per100km false; the consumption sections further down set
            // true.
            statInfo.setPer100km(false);
            // Undoes the deserializer's scaling for range only, e.g. "250" becomes 250000.0 and
            // then 250.0; the null check skips sections without a range and avoids an unboxing
            // NullPointerException.
            if (statInfo.getRange() != null) {
                statInfo.setRange(statInfo.getRange() / 1000);
            }
            to.setLastChargeSingleUserView(statInfo);

            jsonString = resultJSON.getJSONObject(JSON_KEY_LAST_FIVE_CHARGE)
                    .toString();
            statInfo = gson.fromJson(jsonString, EStatisticsInfoTO.class);
            if (statInfo.getRange() != null) {
                statInfo.setRange(statInfo.getRange() / 1000);
            }
            statInfo.setPer100km(false);
            to.setLast5ChargesSingleUserView(statInfo);

            jsonString = resultJSON.getJSONObject(JSON_KEY_TOTAL_CHARGE)
                    .toString();
            statInfo = gson.fromJson(jsonString, EStatisticsInfoTO.class);
            if (statInfo.getRange() != null) {
                statInfo.setRange(statInfo.getRange() / 1000);
            }
            statInfo.setPer100km(false);
            to.setTotalChargesSingleUserView(statInfo);

            // The four consumption sections from here on follow the same steps but with per100km
            // true.
            jsonString = resultJSON.getJSONObject(
                    JSON_KEY_BEST_CONSUMPTION).toString();
            statInfo = gson.fromJson(jsonString, EStatisticsInfoTO.class);
            if (statInfo.getRange() != null) {
                statInfo.setRange(statInfo.getRange() / 1000);
            }
            statInfo.setPer100km(true);
            to.setBestChargeSingleUserView(statInfo);

            jsonString = resultJSON.getJSONObject(
                    JSON_KEY_BEST_CONSUMPTION_COMMUNITY).toString();
            statInfo = gson.fromJson(jsonString, EStatisticsInfoTO.class);
            if (statInfo.getRange() != null) {
                statInfo.setRange(statInfo.getRange() / 1000);
            }
            statInfo.setPer100km(true);
            to.setBestChargeCommunityView(statInfo);

            jsonString = resultJSON.getJSONObject(
                    JSON_KEY_AVERAGE_CONSUMPTION).toString();
            statInfo = gson.fromJson(jsonString, EStatisticsInfoTO.class);
            if (statInfo.getRange() != null) {
                statInfo.setRange(statInfo.getRange() / 1000);
            }
            statInfo.setPer100km(true);
            to.setAverageChargeSingleUserView(statInfo);

            jsonString = resultJSON.getJSONObject(
                    JSON_KEY_AVERAGE_CONSUMPTION_COMMUNITY).toString();
            statInfo = gson.fromJson(jsonString, EStatisticsInfoTO.class);
            if (statInfo.getRange() != null) {
                statInfo.setRange(statInfo.getRange() / 1000);
            }
            statInfo.setPer100km(true);
            to.setAverageChargeCommunityView(statInfo);

        } catch (JSONException e) {
            // Only org.json errors land here; exceptions thrown by Gson or during number parsing
            // propagate to the caller.
            e.printStackTrace();
            to = null;
        }
        return to;
    }

    /**
     * Accepts epoch milliseconds as a number or a numeric string: "1500" becomes Long 1500 and
     * then a Date 1.5 seconds after the epoch. Null, non-numeric strings and any other type give
     * null, and a fractional number is truncated by longValue.
     */
    private static Date getDateFromJsonObject(Object jsonValue) {
        Date result = null;
        if (jsonValue != null) {
            Long longValue = null;
            try {
                if (jsonValue instanceof String) {
                    longValue = Long.valueOf((String) jsonValue);
                    // Replacing the value with the parsed Long lets the Number branch below handle
                    // both input forms.
                    jsonValue = longValue;
                }

                if (jsonValue instanceof Number) {
                    result = new Date(((Number) jsonValue).longValue());
                }
            } catch (NumberFormatException e) {
                return result;
            }
        }
        return result;
    }
}
