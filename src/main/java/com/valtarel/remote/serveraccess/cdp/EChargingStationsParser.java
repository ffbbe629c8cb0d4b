/*
 * Turns the JSON text of a charging-station search response into a list of station transfer
 * objects. parse reads localSearchResult and checks its status. It then maps each poi entry
 * through a Gson instance with the nested deserializer registered, so connector data given either
 * as one object or as an array becomes an EConnectorListTO. It returns null on a non-2xx status or
 * malformed JSON, and an empty list when a successful response has no usable poi.
 */
package com.valtarel.remote.serveraccess.cdp;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.EChargingStationPlacemarkTO;
import com.valtarel.remote.data.transfer.EConnectorListTO;
import com.valtarel.remote.data.transfer.EConnectorTO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EChargingStationsParser {

	public static final String JSON_KEY_LOCAL_SEARCH_RESULT = "localSearchResult";
	public static final String JSON_KEY_LOCAL_RESPONSE = "response";
	public static final String JSON_KEY_POI = "poi";
	public static final String JSON_KEY_DETAILS = "details";
	public static final String JSON_KEY_STATUS = "status";
	public static final String JSON_KEY_CONNECTORS = "connector";

	/**
	 * Normalises the connector field: a single object becomes a one-element list, an array is
	 * parsed by plain Gson, and any other kind of value yields null.
	 */
	private static class JSONObjectToEConnectorListDeserializer implements
			JsonDeserializer<EConnectorListTO> {

		@Override
		public EConnectorListTO deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext ctx) throws JsonParseException {
			JsonElement eConnectorJsonEl = json.getAsJsonObject().get(
					JSON_KEY_CONNECTORS);
			EConnectorListTO to;
			// A plain Gson without this deserializer registered, so parsing EConnectorListTO in
			// the array branch does not call back into this method.
			Gson gson = new Gson();
			if (eConnectorJsonEl.isJsonObject()) {
				EConnectorTO eConnector = gson.fromJson(eConnectorJsonEl,
						EConnectorTO.class);
				to = new EConnectorListTO();
				to.connectors.add(eConnector);
			} else if (eConnectorJsonEl.isJsonArray()) {
				// Parses the whole enclosing object, not just the array, so its connector field
				// fills the list.
				to = gson.fromJson(json, EConnectorListTO.class);
			} else {
				to = null;
			}
			return to;
		}

	}

	private static String getTag() {
		return EChargingStationsParser.class.toString();
	}

	public static List<EChargingStationPlacemarkTO> parse(String result) {
		Log.d(getTag(), "Parsing charging stations");
		List<EChargingStationPlacemarkTO> stations = new ArrayList<EChargingStationPlacemarkTO>();
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Registered so that each EConnectorListTO met while Gson maps a station goes through the
		// deserializer above.
		gsonBuilder.registerTypeAdapter(EConnectorListTO.class,
				new JSONObjectToEConnectorListDeserializer());
		Gson gson = gsonBuilder.create();
		try {
			JSONObject resultJSON = new JSONObject(result);
			JSONObject localSearchResult = resultJSON
					.getJSONObject(JSON_KEY_LOCAL_SEARCH_RESULT);
			// optInt gives 0 when status is absent or not numeric, which fails the check below and
			// is treated as a server error.
			int status = localSearchResult.optInt(JSON_KEY_STATUS);
			Log.i(getTag(), "Request status: " + status);
			// Integer division keeps the hundreds digit: 204 / 100 is 2 and passes, while 404 /
			// 100 is 4 and does not.
			if ((status / 100) == 2) {
				JSONObject response = localSearchResult
						.getJSONObject(JSON_KEY_LOCAL_RESPONSE);
				// "poi" is either an array of stations or a single station object
				JSONArray poi = response.optJSONArray(JSON_KEY_POI);
				if (poi != null) {
					stations = new ArrayList<EChargingStationPlacemarkTO>();
					int size = poi.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = poi.getJSONObject(i);
						EChargingStationPlacemarkTO tmpStation = gson
								.fromJson(jsonObject.toString(),
										EChargingStationPlacemarkTO.class);
						stations.add(tmpStation);
					}
				} else {
					// If "poi" is neither an array nor an object, jsonObject is null and no
					// station is added.
					JSONObject jsonObject = response
							.optJSONObject(JSON_KEY_POI);
					if (jsonObject != null) {
						EChargingStationPlacemarkTO tmpStation = gson.fromJson(
								jsonObject.toString(),
								EChargingStationPlacemarkTO.class);
						stations.add(tmpStation);
					}
				}
			} else {
				String errMsg = "Server error for charging stations request. ";
				String details = localSearchResult.optString(JSON_KEY_DETAILS);
				if (details != null) {
					errMsg = errMsg + details;
				}
				Log.e(getTag(), errMsg);
				// Returns null, unlike a successful response without stations, which yields an
				// empty list.
				return null;
			}
		} catch (JSONException e) {
			Log.e(getTag(),
					"Exception during parsing of server response for charging stations",
					e);
			// A missing localSearchResult or response object also lands here, since getJSONObject
			// throws JSONException for absent keys.
			return null;
		}
		return stations;
	}

}
