/*
 * Turns a backend JSON reply into a set of Vehicle objects and a map from each vehicle's VIN to
 * its raw image data. Gson calls the nested Deserializer, which walks every member of the
 * "vehicles" object and requires a "vin" in each. It copies the optional fields into a
 * Vehicle.Builder and, when a "vehicleImage" object is present, stores its image and type under
 * that VIN. Both collections are created fresh on each call and passed in through the two setters,
 * so a reply without "vehicles" yields an empty set and an empty map rather than nulls.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Vehicle;
import com.torvatec.b2v.cdalib.common.VehicleImage;
import com.torvatec.b2v.cdalib.util.StringUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Response to a get vehicles request. It contains a Set of {@link Vehicle}
 * object and the relation between VIN17 and VehicleImageRaw objects
 *
 */
public final class GetVehiclesResponse {
	private Set<Vehicle> vehicles;
	/**
	 * Keyed by VIN, with entries only for vehicles whose JSON carries a "vehicleImage" object;
	 * HashMap.put means a later vehicle member with the same VIN replaces an earlier one's entry.
	 */
	private Map<String,VehicleImageRaw> vehicleImages;
	/**
	 * Return a Set of VEX vehicles
	 *
	 * @return a Set of VEX vehicles
	 */
	public Set<Vehicle> getVehicles() {
		// Returns the held set itself, not a copy, so changes a caller makes show in this
		// response.
		return vehicles;
	}

	/**
	 * Set a Set of VEX vehicles
	 *
	 */
	public void setVehicles(Set<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	/**
	 * Set the map between the vehicle images and the VIN17
	 *
	 */
	public void setVehicleImages(Map<String,VehicleImageRaw> vehicleImages) {
		this.vehicleImages = vehicleImages;
	}

	/**
	 * Getter method for the map between vehicle images and VIN17
	 *
	 * @return the map between the vehicle images and the VIN17
	 */
	public Map<String, VehicleImageRaw> getVehicleImages() {
		return vehicleImages;
	}

	/**
	 * A custom deserializer of GetVehiclesResponse
	 *
	 */
	static public class Deserializer implements JsonDeserializer<GetVehiclesResponse> {
		/**
		 * JSON member names matched by deserialize; changing any of these changes which backend
		 * field is read.
		 */
		private static final String VEHICLES = "vehicles";
		private static final String VIN = "vin";
		private static final String COLOR = "color";
		private static final String COM_UNIT_TYPE = "comUnitType";
		private static final String DEVICE_TYPE = "deviceType";
		private static final String FULL_SA_LIST = "fullSAList";
		private static final String NSC = "nsc";
		private static final String VEHICLE_IMAGE = "vehicleImage";
		private static final String IMAGE = "image";
		private static final String TYPE = "type";
		private static final String MODEL = "model";
		private static final String MODEL_KEY = "modelKey";
		private static final String MODEL_RANGE = "modelRange";
		private static final String PLATE = "plate";
		private static final String YEAR_OF_CONSTRUCTION = "yearOfConstruction";

		/**
		 * Any RuntimeException raised while reading, such as a member of the wrong JSON type or a
		 * non-numeric year, is caught below and rethrown as a JsonParseException, so callers see
		 * one exception type.
		 */
		@Override
		public GetVehiclesResponse deserialize(JsonElement json, Type srcType,
		                                       JsonDeserializationContext context)
				throws JsonParseException {
			Set<Vehicle> vehicles = new HashSet<>();
			Map<String,VehicleImageRaw> vehicleImages = new HashMap<>();
			try {
				JsonObject jsonObject = json.getAsJsonObject();
				if (jsonObject.has(VEHICLES)) {
					// The outer object is replaced by the "vehicles" object; each of its members
					// is one vehicle, and the member names themselves are never read, only their
					// values.
					jsonObject = jsonObject.getAsJsonObject(VEHICLES);
					Set<Entry<String, JsonElement>> vehicleObjects = jsonObject.entrySet();
					for (Entry<String, JsonElement> vehicleEntry : vehicleObjects) {
						JsonObject vehicleObject = vehicleEntry.getValue().getAsJsonObject();
						// vin is the only mandatory member, because the builder cannot be created
						// without it.
						if (!vehicleObject.has(VIN)) {
							throw new JsonParseException("member with name " + VIN +
									" not found in object " + vehicleObject);
						}
						String vin = vehicleObject.get(VIN).getAsString();
						Vehicle.Builder builder = new Vehicle.Builder(vin);
						if (vehicleObject.has(COLOR)) {
							String color = vehicleObject.get(COLOR).getAsString();
							builder.color(color);
						}
						if (vehicleObject.has(COM_UNIT_TYPE)) {
							String comUnitType = vehicleObject.get(COM_UNIT_TYPE).getAsString();
							builder.comUnitType(comUnitType);
						}
						if (vehicleObject.has(DEVICE_TYPE)) {
							String deviceType = vehicleObject.get(DEVICE_TYPE).getAsString();
							builder.deviceType(deviceType);
						}
						if (vehicleObject.has(NSC)) {
							String nsc = vehicleObject.get(NSC).getAsString();
							builder.nsc(nsc);
						}
						// The full SA list arrives as one string and is parsed by
						// StringUtils.fullSAListFromString before it reaches the builder.
						if (vehicleObject.has(FULL_SA_LIST)) {
							builder.fullSAList(StringUtils.fullSAListFromString(
									vehicleObject.get(FULL_SA_LIST).getAsString()));
						}
						// Raw image data goes into the separate map, not into the Vehicle; image
						// and type stay null when absent, so an empty "vehicleImage" object still
						// creates a map entry holding two nulls.
						if (vehicleObject.has(VEHICLE_IMAGE)) {
							JsonObject vehicleImageObject = vehicleObject
									.getAsJsonObject(VEHICLE_IMAGE);
							String image = null;
							if (vehicleImageObject.has(IMAGE)) {
								image = vehicleImageObject.get(IMAGE).getAsString();
							}
							String type = null;
							if (vehicleImageObject.has(TYPE)) {
								type = vehicleImageObject.get(TYPE).getAsString();
							}
							VehicleImageRaw vehicleImage = new VehicleImageRaw();
							vehicleImage.setImage(image);
							vehicleImage.setType(type);
							vehicleImages.put(vin,vehicleImage);

						}
						// Every vehicle gets a VehicleImage built from its VIN, whether or not raw
						// image data was present.
						VehicleImage vehicleImage = new VehicleImage(vin);
						builder.image(vehicleImage);
						if (vehicleObject.has(MODEL)) {
							String model = vehicleObject.get(MODEL).getAsString();
							builder.model(model);
						}
						if (vehicleObject.has(MODEL_KEY)) {
							String modelKey = vehicleObject.get(MODEL_KEY).getAsString();
							builder.modelKey(modelKey);
						}
						if (vehicleObject.has(MODEL_RANGE)) {
							String modelRange = vehicleObject.get(MODEL_RANGE).getAsString();
							builder.modelRange(modelRange);
						}
						if (vehicleObject.has(PLATE)) {
							String plate = vehicleObject.get(PLATE).getAsString();
							builder.plate(plate);
						}
						if (vehicleObject.has(YEAR_OF_CONSTRUCTION)) {
							// A non-numeric value makes getAsShort throw NumberFormatException,
							// which the catch below turns into a JsonParseException.
							short yearOfConstruction = vehicleObject.get(YEAR_OF_CONSTRUCTION).getAsShort();
							builder.yearOfConstruction(yearOfConstruction);
						}
						Vehicle vehicle = builder.build();
						vehicles.add(vehicle);
					}
				}
			} catch (RuntimeException e) {
				throw new JsonParseException("an exception occurred during the deserialization: ", e);
			}

			// Reached only when every vehicle parsed; a failure part-way produces no partial
			// response.
			GetVehiclesResponse response = new GetVehiclesResponse();
			response.setVehicles(vehicles);
			response.setVehicleImages(vehicleImages);
			return response;
		}
	}
}
