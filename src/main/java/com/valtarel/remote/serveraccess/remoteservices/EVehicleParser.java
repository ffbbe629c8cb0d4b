package com.valtarel.remote.serveraccess.remoteservices;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.LoadingDispositionEnum;
import com.valtarel.remote.data.entities.PreconditioningStatusEnum;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Json from the server and converts it into a Business Entity. <br>
 */
public class EVehicleParser {
    /**
     * Returns this class's tag.
     * 
     * @return the tag.
     */
    private static String getTag() {
        return EVehicleParser.class.toString();
    }

    public static final String JSON_KEY_RESULT = "result";
    public static final String JSON_KEY_VEHICLE_STATUS = "vehicleStatus";
    public static final String JSON_KEY_SETTINGS = "settings";

    /**
     * Parser from Json (gotten from a server request) to an BusinessEntity.
     * 
     * @param jsonObjectString
     *            Json in a string representation.
     * @return the converted BusinessEntity.
     */
    public static EUserVehicleBE parse(String jsonObjectString) {
        // Set up Gson with own type adapters for the conversion from Json to a BusinessEntity
        Log.d(getTag(), "Parsing e vehicle");
        // Stays null when the JSON cannot be read or the result or vehicle-status object is
        // missing, so callers must check for null.
        EUserVehicleBE vehicle = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(PreconditioningStatusEnum.class, new PreconditioningStatusDeserializer());
        gsonBuilder.registerTypeAdapter(LoadingDispositionEnum.class, new LoadingDispositionDeserializer());
        // Only the enum adapters are registered here, so Double and Date fields use Gson's default
        // conversion, unlike in the SOC parser.
        Gson gson = gsonBuilder.create();

        try {
            JSONObject jsonObject = new JSONObject(jsonObjectString);
            JSONObject result = jsonObject.getJSONObject(JSON_KEY_RESULT);
            JSONObject jsonEVehicle = result.getJSONObject(JSON_KEY_VEHICLE_STATUS);
            String vehicleAsJSONString = jsonEVehicle.toString();

            // Conversion via Gson into Business Entity vehicle
            vehicle = gson.fromJson(vehicleAsJSONString, EUserVehicleBE.class);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any information which was not gotten from the server is returned as null
        }

        return vehicle;

    }

    private static class LoadingDispositionDeserializer implements JsonDeserializer<LoadingDispositionEnum> {
        @Override
        public LoadingDispositionEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            int loadingDispositionEnumInt = json.getAsInt();
            return LoadingDispositionEnum.findByAbbr(loadingDispositionEnumInt);

        }
    }

    private static class PreconditioningStatusDeserializer implements JsonDeserializer<PreconditioningStatusEnum> {
        @Override
        public PreconditioningStatusEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
            int preconditioningStatusEnumInt = json.getAsInt();
            return PreconditioningStatusEnum.findByAbbr(preconditioningStatusEnumInt);

        }
    }
}
