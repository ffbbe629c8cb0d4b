/*
 * Reads the backend's reply to a token change into a ModifyTokenResponse, which adds a deleted
 * flag to the token fields inherited from CreateTokenResponse. The nested Deserializer chooses
 * between two shapes. A "tokenResult" object means success and carries either a deleted flag or
 * the token with its entry and expiration times. Otherwise a "questions" object must be present,
 * and its locale-keyed questions are collected into an unsuccessful TokenResult. A reply with
 * neither member is rejected with a JsonParseException.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.TokenResult;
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
 * Modify token response de/serialised from the backend. Contains the result
 * after modifying a token. If token modification cannot be done, {@link Question}s may be
 * returned, which need to be answered to modify the token.
 *
 */
public class ModifyTokenResponse extends CreateTokenResponse {
	/**
	 * Set only when the tokenResult carries a "deleted" member; it stays false otherwise,
	 * including on the questions path.
	 */
	private boolean deleted;

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Custom deserializer for ModifyTokenResponse.
	 *
	 */
	static public class Deserializer implements JsonDeserializer<ModifyTokenResponse> {
		private static final String QUESTIONS = "questions";
		private static final String TOKEN = "token";
		private static final String ENTRY_TIME = "entryTime";
		private static final String EXPIRATION_TIME = "expirationTime";
		private static final String TOKEN_RESULT = "tokenResult";
		private static final String DELETED = "deleted";

		@Override
		public ModifyTokenResponse deserialize(JsonElement json, Type srcType,
		                                       JsonDeserializationContext context)
				throws JsonParseException {
			JsonObject jsonObject = json.getAsJsonObject();
			ModifyTokenResponse response = new ModifyTokenResponse();
			if (jsonObject.has(TOKEN_RESULT)) {
				jsonObject = jsonObject.getAsJsonObject(TOKEN_RESULT);
				// The deleted flag and the token fields exclude each other: when "deleted" is
				// present, token, entryTime and expirationTime are not read even if sent.
				if (jsonObject.has(DELETED)){
					boolean deleted = jsonObject.get(DELETED).getAsBoolean();
					response.setDeleted(deleted);
				}
				else {
					if (jsonObject.has(TOKEN)) {
						String token = jsonObject.get(TOKEN).getAsString();
						response.setToken(token);
					}
					if (jsonObject.has(ENTRY_TIME)) {
						long entryTime = jsonObject.get(ENTRY_TIME).getAsLong();
						response.setEntryTime(entryTime);
					}
					if (jsonObject.has(EXPIRATION_TIME)) {
						long expirationTime = jsonObject.get(EXPIRATION_TIME).getAsLong();
						response.setExpirationTime(expirationTime);
					}
				}
				// Success is recorded with a null question map whichever branch above ran.
				TokenResult tokenResult = new TokenResult(true, null);
				response.setTokenResult(tokenResult);
			}
			else {
				if (!jsonObject.has(QUESTIONS)) {
					throw new JsonParseException("neither member with name " + TOKEN_RESULT +
							" nor with name " + QUESTIONS + " found in object " + jsonObject);
				}
				// The outer "questions" object must itself hold a "questions" object; for example
				// {"questions":{"questions":{"de":{"3":"Text"}}}} gives a map with key "de"
				// holding one Question with id 3 and text "Text". If the inner member is missing,
				// the result carries an empty map, not null.
				jsonObject = jsonObject.getAsJsonObject(QUESTIONS);
				Map<String, Set<Question>> questions = new HashMap<>();
				if (jsonObject.has(QUESTIONS)) {
					Set<Entry<String, JsonElement>> localizedQuestionsEntries = jsonObject
							.getAsJsonObject(QUESTIONS).entrySet();
					for (Entry<String, JsonElement> localizedQuestionsEntry :
							localizedQuestionsEntries) {
						String locale = localizedQuestionsEntry.getKey();
						Set<Entry<String, JsonElement>> localalizedQuestionsEntries
								= localizedQuestionsEntry.getValue().getAsJsonObject().entrySet();
						Set<Question> questionsSet = new HashSet<>();
						for (Entry<String, JsonElement> localizedQuestion :
								localalizedQuestionsEntries) {
							// Question ids come from the member names, so a non-numeric name
							// throws NumberFormatException, which this deserializer does not wrap.
							int id = Integer.valueOf(localizedQuestion.getKey());
							String question = localizedQuestion.getValue().getAsString();
							questionsSet.add(new Question(id, question));
						}
						questions.put(locale, questionsSet);
					}
				}
				TokenResult tokenResult = new TokenResult(false, questions);
				response.setTokenResult(tokenResult);
			}
			return response;
		}

	}
}
