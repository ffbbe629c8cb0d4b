/*
 * Converts a Phone into a JSON object holding its number and the string form of its type; a null
 * Phone serializes to null.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Phone;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Custom serializer for {@link Phone} objects.
 *
 */
public class PhoneSerializer implements JsonSerializer<Phone> {
	private static final String NUMBER = "number";
	private static final String TYPE = "type";

	@Override
	public JsonElement serialize(Phone src, Type typeOfSrc,
	                             JsonSerializationContext context) {
		JsonObject phoneObject = null;
		if (src != null) {
			phoneObject = new JsonObject();
			phoneObject.addProperty(NUMBER, src.getNumber());
			// The Phone must have a type, because a null type throws NullPointerException on
			// toString here.
			phoneObject.addProperty(TYPE, src.getType().toString());
		}
		return phoneObject;
	}
}
