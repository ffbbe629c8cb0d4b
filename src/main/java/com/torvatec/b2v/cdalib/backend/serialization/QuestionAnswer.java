/*
 * Holds answered questions and, through the nested Serializer, writes them as a flat JSON object
 * that maps each question id to its answer. For example, ids 1 and 4 answered "yes" and "no" give
 * {"1":"yes","4":"no"}. A null holder, a null set or an empty set all serialize to null.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Question;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * Question answer object intended to be serialised as it is to the backend by
 * GSON.
 *
 */
public class QuestionAnswer {
	private Set<Question> questionAnswers;

	@SuppressWarnings("javadoc")
	public void setQuestionAnswers(Set<Question> questionAnswers) {
		this.questionAnswers = questionAnswers;
	}

	@SuppressWarnings("javadoc")
	public Set<Question> getQuestionAnswers() {
		return questionAnswers;
	}

	/**
	 * A custom JsonSerializer for QuestionAnswer.
	 *
	 */
	static public class Serializer implements JsonSerializer<QuestionAnswer> {
		@Override
		public JsonElement serialize(QuestionAnswer src, Type typeOfSrc,
		                             JsonSerializationContext context) {
			JsonObject questionAnswersObject = null;
			if (src != null && src.questionAnswers != null && !src.questionAnswers.isEmpty()) {
				questionAnswersObject = new JsonObject();
				// Ids become member names, so if two questions share an id only one answer
				// remains, and HashSet-style iteration does not fix which.
				for (Question question : src.questionAnswers) {
					questionAnswersObject.addProperty(String.valueOf(question.getId())
							, question.getAnswer());
				}
			}
			return questionAnswersObject;
		}
	}
}
