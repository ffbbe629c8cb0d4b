/*
 * Parses the server's vehicle status response into an ESOCInfoBE. The "vehicleStatus" object under
 * "result" is turned into an EUserVehicleBE by a Gson instance with custom adapters for the enums,
 * Double, Date and GeoPoint. The same object is then read again through org.json for the two
 * timers, the GPS position and the status time. Home and work positions come from "settings", and
 * any JSONException makes parse return null.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.LoadingDispositionEnum;
import com.valtarel.remote.data.entities.PreconditioningStatusEnum;
import com.valtarel.remote.data.entities.VehicleChargingStateEnum;
import com.valtarel.remote.data.entities.VehicleTimerBE;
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

/**
 * Reads the Json from the server and converts it into a Business Entity. <br>
 */
public class EUserVehicleParser {
    /**
     * Returns this class's tag.
     * 
     * @return the tag.
     */
    private static String getTag() {
        // Class.toString() yields "class " followed by the fully qualified name, and that string
        // is used as the log tag.
        return EUserVehicleParser.class.toString();
    }

    /**
     * The response must nest the vehicle data as result → vehicleStatus and the settings as result
     * → settings.
     */
    public static final String JSON_KEY_RESULT = "result";
    public static final String JSON_KEY_VEHICLE_STATUS = "vehicleStatus";
    /**
     * All six timer keys are required, because parseVehicleTimer reads them with getInt, which
     * throws JSONException when a key is missing.
     */
    public static final String JSON_KEY_VEHICLE_PRECOND_TIMER_HOUR = "preconTimerHour";
    public static final String JSON_KEY_VEHICLE_PRECOND_TIMER_MINUTE = "preconTimerMinute";
    public static final String JSON_KEY_VEHICLE_PRECOND_TIMER_ACTIVITY = "preconTimerActive";
    public static final String JSON_KEY_VEHICLE_CHARGE_TIMER_HOUR = "chargeTimerHour";
    public static final String JSON_KEY_VEHICLE_CHARGE_TIMER_MINUTE = "chargeTimerMinute";
    public static final String JSON_KEY_VEHICLE_CHARGE_TIMER_ACTIVITY = "chargeTimerActive";

    /**
     * These keys are read both by setLocation in parse and by GeoPointDeserializer.
     */
    public static final String JSON_KEY_VEHICLE_POSITION_LAT = "gpsPositionLatitude";
    public static final String JSON_KEY_VEHICLE_POSITION_LNG = "gpsPositionLongitude";
    public static final String JSON_KEY_VEHICLE_STATUS_TIME = "statusTime";

    /**
     * The home and work keys are optional, unlike the timer keys.
     */
    public static final String JSON_KEY_SETTINGS = "settings";
    public static final String JSON_KEY_HOME_POSITION_LAT = "homeLocationGpsLatitude";
    public static final String JSON_KEY_HOME_POSITION_LNG = "homeLocationGpsLongitude";
    public static final String JSON_KEY_WORK_POSITION_LAT = "workLocationGpsLatitude";
    public static final String JSON_KEY_WORK_POSITION_LNG = "workLocationGpsLongitude";

    /**
     * Parser from Json (gotten from a server request) to an BusinessEntity
     * 
     * @param jsonObjectString
     *            Json in a string representation
     * @return the converted BusinessEntity
     */
    public static ESOCInfoBE parse(String jsonObjectString) {
        // Set up Gson with own type adapters for the conversion from Json to a BusinessEntity
        Log.d(getTag(), "Parsing a vehicle");
        // A new Gson is built on every call, and each adapter applies to the exact class it is
        // registered for.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(PreconditioningStatusEnum.class, new PreconditioningStatusDeserializer());
        gsonBuilder.registerTypeAdapter(VehicleChargingStateEnum.class, new VehicleChargingStateDeserializer());
        gsonBuilder.registerTypeAdapter(LoadingDispositionEnum.class, new LoadingDispositionDeserializer());
        // Accepts quoted or plain numbers, since the adapter reads the value as text before
        // calling Double.valueOf.
        gsonBuilder.registerTypeAdapter(Double.class, new StringToDoubleDeserializer());
        // Dates are expected as epoch milliseconds, either quoted or plain.
        gsonBuilder.registerTypeAdapter(Date.class, new StringAsLongToDateDeserializer());
        gsonBuilder.registerTypeAdapter(GeoPoint.class, new GeoPointDeserializer());
        Gson gson = gsonBuilder.create();
        EUserVehicleBE vehicle;
        ESOCInfoBE socInfo;

        try {
            // A missing "result" or "vehicleStatus" throws JSONException, which is caught below
            // and yields null.
            JSONObject jsonObject = new JSONObject(jsonObjectString);
            JSONObject result = jsonObject.getJSONObject(JSON_KEY_RESULT);

            JSONObject jsonLeaveses = result.getJSONObject(JSON_KEY_VEHICLE_STATUS);
            // The object is serialized back to text because Gson parses JSON text here, not
            // org.json objects.
            String vehicleAsJSONString = jsonLeaveses.toString();

            // Conversion via Gson into Business Entity vehicle

            vehicle = gson.fromJson(vehicleAsJSONString, EUserVehicleBE.class);
            // Gson errors such as JsonParseException or NumberFormatException are not
            // JSONException, so they propagate out of parse instead of producing null.
            VehicleTimerBE timer;

            timer = parsePreconVehicleTimer(jsonLeaveses);
            vehicle.setPrecondTimer(timer);
            timer = parseChargeVehicleTimer(jsonLeaveses);
            vehicle.setChargeTimer(timer);

            // org.json getDouble accepts a number or a numeric string. get throws when the key is
            // absent, but a present value that cannot be read as a date becomes a null Date.
            vehicle.setLocation(jsonLeaveses.getDouble(JSON_KEY_VEHICLE_POSITION_LAT),
                    jsonLeaveses.getDouble(JSON_KEY_VEHICLE_POSITION_LNG),
                    getDateFromJsonObject(jsonLeaveses.get(JSON_KEY_VEHICLE_STATUS_TIME)));

            // process settings JSON data:
            JSONObject settings = result.getJSONObject(JSON_KEY_SETTINGS);
            // A position stays null when its settings keys are absent.
            GeoPoint homePosition = null;
            GeoPoint workPosition = null;

            // Both keys must exist; if only the latitude is present, the position stays null.
            if (settings.has(JSON_KEY_HOME_POSITION_LAT) && settings.has(JSON_KEY_HOME_POSITION_LNG)) {
                double homePositionLat = settings.getDouble(JSON_KEY_HOME_POSITION_LAT);
                double homePositionLng = settings.getDouble(JSON_KEY_HOME_POSITION_LNG);
                // Degrees are scaled to integer microdegrees, and the cast truncates toward zero,
                // so 48.1371549 becomes 48137154.
                homePosition = new GeoPoint((int) (homePositionLat * 1e6), (int) (homePositionLng * 1e6));
            }

            if (settings.has(JSON_KEY_WORK_POSITION_LAT) && settings.has(JSON_KEY_WORK_POSITION_LNG)) {
                double workPositionLat = settings.getDouble(JSON_KEY_WORK_POSITION_LAT);
                double workPositionLng = settings.getDouble(JSON_KEY_WORK_POSITION_LNG);
                workPosition = new GeoPoint((int) (workPositionLat * 1e6), (int) (workPositionLng * 1e6));
            }

            socInfo = new ESOCInfoBE(vehicle, homePosition, workPosition);
        } catch (JSONException e) {
            // A JSONException discards everything parsed so far, including a vehicle that Gson
            // already built.
            socInfo = null;
            e.printStackTrace();
            // Any information which was not gotten from the server is returned as null
        }
        return socInfo;

    }

    // Converts a server response (number or numeric string) to a Date value
    // Returns null if the value is missing or cannot be parsed
    private static Date getDateFromJsonObject(Object jsonObject) {
        // null is returned for a null input, a non-numeric string, or any type other than String
        // or Number.
        Date executionTime = null;

        if (jsonObject != null) {
            // Numeric strings are normalized to Long first, so "1400000000000" and 1400000000000
            // give the same Date.
            if (jsonObject instanceof String) {
                try {
                    Long value = Long.valueOf((String) jsonObject);
                    jsonObject = value;
                } catch (NumberFormatException e) {
                    // For example, "abc" or "1.5" fails Long.valueOf and yields null.
                    return executionTime;
                }
            }

            // A Double value passes this check, and longValue drops its fraction.
            if (jsonObject instanceof Number) {
                executionTime = new Date(((Number) jsonObject).longValue());
            }
        }
        return executionTime;
    }

    private static VehicleTimerBE parsePreconVehicleTimer(JSONObject jsonLeaveses) throws JSONException {
        // The keys are passed as activity, minute, hour to match the parameter order of
        // parseVehicleTimer.
        return parseVehicleTimer(jsonLeaveses, JSON_KEY_VEHICLE_PRECOND_TIMER_ACTIVITY,
                JSON_KEY_VEHICLE_PRECOND_TIMER_MINUTE, JSON_KEY_VEHICLE_PRECOND_TIMER_HOUR);

    }

    private static VehicleTimerBE parseChargeVehicleTimer(JSONObject jsonLeaveses) throws JSONException {
        return parseVehicleTimer(jsonLeaveses, JSON_KEY_VEHICLE_CHARGE_TIMER_ACTIVITY,
                JSON_KEY_VEHICLE_CHARGE_TIMER_MINUTE, JSON_KEY_VEHICLE_CHARGE_TIMER_HOUR);

    }

    private static VehicleTimerBE parseVehicleTimer(JSONObject jsonObj, String activeName, String minuteName,
            String hourName) throws JSONException {
        int timerActiveInt = jsonObj.getInt(activeName);
        // The timer date starts from the current moment, and only the hour and minute are
        // replaced. At 15:12:45 with hour 7 and minute 30, the result is today at 07:30:45 in the
        // default time zone.
        Date timerDate = new Date();
        int timerHour = jsonObj.getInt(hourName);
        int timerMinute = jsonObj.getInt(minuteName);

        // Set the time for the timerDate variable
        timerDate.setHours(timerHour);
        timerDate.setMinutes(timerMinute);

        // Only the value 1 counts as active, so 0 or 2 both give an inactive timer.
        VehicleTimerBE vehicleTimer = new VehicleTimerBE(timerActiveInt == 1, timerDate);
        return vehicleTimer;
    }

    // Converts a server response to a Preconditioning Status
    private static class PreconditioningStatusDeserializer implements JsonDeserializer<PreconditioningStatusEnum> {

        @Override
        public PreconditioningStatusEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            // getAsInt throws when the element is not numeric. The mapping of the code to a
            // constant is left entirely to findByAbbr.
            int preconditioningStatusEnumInt = json.getAsInt();

            return PreconditioningStatusEnum.findByAbbr(preconditioningStatusEnumInt);

        }
    }

    // Converts a server response to a Vehicle Charging State
    private static class VehicleChargingStateDeserializer implements JsonDeserializer<VehicleChargingStateEnum> {

        @Override
        public VehicleChargingStateEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            // The numeric server code is mapped through findByAbbr, in the same way as the
            // preconditioning status.
            int vehicleChargingStateEnumInt = json.getAsInt();

            return VehicleChargingStateEnum.findByAbbr(vehicleChargingStateEnumInt);

        }
    }

    // Converts a server response to a Loading Disposition State
    private static class LoadingDispositionDeserializer implements JsonDeserializer<LoadingDispositionEnum> {

        @Override
        public LoadingDispositionEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            // The same integer-code lookup is used for the loading disposition.
            int loadingDispositionEnumInt = json.getAsInt();

            return LoadingDispositionEnum.findByAbbr(loadingDispositionEnumInt);

        }
    }

    /**
     * Expects an object holding the same latitude and longitude keys as the vehicle status. If a
     * key is missing, Gson's get returns null and getAsDouble throws a NullPointerException.
     */
    private static class GeoPointDeserializer implements JsonDeserializer<GeoPoint> {

        @Override
        public GeoPoint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            double lat = json.getAsJsonObject().get(JSON_KEY_VEHICLE_POSITION_LAT).getAsDouble();
            double lng = json.getAsJsonObject().get(JSON_KEY_VEHICLE_POSITION_LNG).getAsDouble();

            // Uses the same microdegree scaling and truncation as the home and work positions in
            // parse.
            GeoPoint position = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));

            return position;

        }
    }

    // Converts a server response string to a double value
    private static class StringToDoubleDeserializer implements JsonDeserializer<Double> {

        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            // getAsString returns the text of a numeric primitive, so 12.5 and "12.5" both parse.
            // A value like "n/a" throws NumberFormatException.
            String valueStr = json.getAsString();

            return Double.valueOf(valueStr);
        }
    }

    // Converts a server response string to a long value
    private static class StringToLongDeserializer implements JsonDeserializer<Long> {

        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
            // Long.valueOf rejects fractional text such as "1.5" with a NumberFormatException.
            String valueStr = json.getAsString();

            return Long.valueOf(valueStr);
        }
    }

    // Converts a server response string to a Date value
    private static class StringAsLongToDateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
            // For example, "1400000000000" becomes a Date that many milliseconds after the epoch.
            String valueStr = json.getAsString();
            Long valueLong = Long.valueOf(valueStr);
            Date valueDate = new Date(valueLong);

            return valueDate;
        }
    }

}
