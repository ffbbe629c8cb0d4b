/*
 * Implements DataMapper with one Gson instance that has custom adapters for several backend types.
 * encode produces JSON text, and decode parses it back, turning any Gson parse failure into a
 * TechnicalException. The reported MIME type declares JSON in UTF-8 for the encoded bodies.
 */
package com.torvatec.b2v.cdalib.backend;

import com.torvatec.b2v.cdalib.backend.serialization.CreateTokenResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetServicesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.GetVehiclesResponse;
import com.torvatec.b2v.cdalib.backend.serialization.ModifyTokenResponse;
import com.torvatec.b2v.cdalib.backend.serialization.PhoneSerializer;
import com.torvatec.b2v.cdalib.backend.serialization.QuestionAnswer;
import com.torvatec.b2v.cdalib.common.Phone;
import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

/**
 * JSON serialization of backend data.
 */
public final class JSONDataMapper implements DataMapper {

    private static final String MIME_TYPE = "application/json; charset=utf-8";

    /**
     * Built once in the constructor and then reused. Gson instances are thread-safe, so one mapper
     * can serve concurrent calls.
     */
    private final Gson gson;

    public JSONDataMapper() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(GetVehiclesResponse.class, new GetVehiclesResponse.Deserializer());
        builder.registerTypeAdapter(GetServicesResponse.class, new GetServicesResponse.Deserializer());
        builder.registerTypeAdapter(QuestionAnswer.class, new QuestionAnswer.Serializer());
        // CreateTokenResponse is decoded with the same deserializer as ModifyTokenResponse.
        builder.registerTypeAdapter(CreateTokenResponse.class, new ModifyTokenResponse.Deserializer());
        builder.registerTypeAdapter(ModifyTokenResponse.class, new ModifyTokenResponse.Deserializer());
        builder.registerTypeAdapter(Phone.class, new PhoneSerializer());
        gson = builder.create();
    }

    @Override
    public String encode(Object toEncode) {
        return gson.toJson(toEncode);
    }

    @Override
    public <T> T decode(String toDecode, Class<T> classOfT) throws TechnicalException {
        try {
            // A null input string yields null rather than an exception.
            return gson.fromJson(toDecode, classOfT);
        } catch (JsonSyntaxException cause) {
            throw new TechnicalException(TechnicalException.Reason.JSON_DECODING_FAILED, cause);
        } catch (JsonParseException cause) {
            throw new TechnicalException(TechnicalException.Reason.JSON_DECODING_FAILED, cause);
        }
    }

    @Override
    public String getMimeType() {
        return MIME_TYPE;
    }

}
