/*
 * Holds the set of services returned by the backend and is built by a custom Gson deserializer.
 * The deserializer reads an optional services array whose elements are objects. Every key-value
 * pair in each object becomes one Service of name and status, so one element may yield several
 * services. Any runtime failure while reading is rethrown as JsonParseException.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Service;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetServicesResponse {

    public static class Deserializer implements JsonDeserializer<GetServicesResponse> {
        private static final String SERVICES = "services";

        @Override
        public GetServicesResponse deserialize(JsonElement json, Type srcType, JsonDeserializationContext context)
                throws JsonParseException {
            // Created before parsing, so a missing services key still yields a response with an
            // empty set, not null.
            Set<Service> services = new HashSet<>();
            try {
                JsonObject jsonObject = json.getAsJsonObject();

                if (jsonObject.has(SERVICES)) {
                    JsonArray servicesArray = jsonObject.getAsJsonArray(SERVICES);
                    for (JsonElement serviceElement : servicesArray) {
                        JsonObject serviceObject = serviceElement.getAsJsonObject();
                        Set<Map.Entry<String, JsonElement>> serviceObjects = serviceObject.entrySet();
                        for (Map.Entry<String, JsonElement> serviceEntry : serviceObjects) {
                            String name = serviceEntry.getKey();
                            // getAsString fails for a value that is not a primitive, e.g. a nested
                            // object, and the catch below turns that failure into
                            // JsonParseException.
                            String status = serviceEntry.getValue().getAsString();
                            Service service = new Service(name, status);
                            // Added to a HashSet, so Service equality and hashing decide whether
                            // repeated name and status pairs collapse into one.
                            services.add(service);
                        }
                    }
                }
            } catch (RuntimeException e) {
                throw new JsonParseException("an exception occurred during the deserialization: ", e);
            }
            GetServicesResponse response = new GetServicesResponse();
            response.setServices(services);
            return response;
        }
    }

    private Set<Service> services;

    public Set<Service> getServices() {
        return services;
    }

    public void setServices(Set<Service> services){
        this.services = services;
    }
}
