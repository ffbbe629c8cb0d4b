package com.valtarel.remote.data.transfer;

import android.app.Activity;

import com.torvatec.b2v.cdalib.common.Question;
import com.valtarel.remote.R;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A serializable copy of a CDA security question, so that it can pass between Android components.
 */
public class QuestionTO implements Serializable{
	private static final long serialVersionUID = 5603405963632397573L;
	private final Integer id;
	private final String question;
	private String answer;
	
	/**
	 * Copies id, text and answer as they are; question must be non-null.
	 */
	public QuestionTO(final Question question){
		this.id = question.getId();
		this.question = question.getQuestion();
		this.answer = question.getAnswer();
	}
	
	/**
	 * Replaces the stored text with the localized string from getQuestion, so the copy holds that
	 * resource text, not the original question.
	 */
	public QuestionTO(final Activity context, final QuestionTO question){
		this.id = question.getId();
		this.question = question.getQuestion(context);
		this.answer = question.getAnswer();
	}
	
	public Integer getId(){
		return id;
	}
	/**
	 * Gets already translated question text based on application language
	 * 
	 * @return already translated question text based on application language
	 */
	public String getQuestion(final Activity context){
		// Returns the same fixed resource string for every question, whatever id or stored text it
		// has.
		return context.getResources().getString(R.string.SID_MYBMW_ANDROID_PLEASE_ENTER_YOUR_PIN_AGAIN);
	}
	
	/**
	 * Gets the answer
	 * 
	 * @return the answer
	 */
	public String getAnswer(){
		return answer;
	}
	
	/**
	 * Sets the answer
	 * 
	 * @param answer the answer
	 */
	public void setAnswer(final String answer){
		this.answer = answer;
	}
	
	/**
	 * Converts this object to corresponding object from CDA.
	 * 
	 * @return the matching {@link Question}.
	 */
	public Question toQuestion() {
		// Uses the stored text, not the localized one, and unboxes id, which therefore must be
		// non-null.
		return new Question(id.intValue(), question, answer);
	}
	
	/**
	 * Converts Set of {@link QuestionTO} to Set of {@link Question}.
	 * 
	 * @param questions the questions of type {@link QuestionTO} to be converted
	 * @return Set of {@link Question} or <code>null</code> if questions was <code>null</code>
	 */
	public static Set<Question> toQuestionSet(final Set<QuestionTO> questions) {
		// A null input yields null rather than an empty set; a null element causes a
		// NullPointerException.
		Set<Question> retval;
		if (questions == null) {
			retval = null;
		} else {
			// A HashSet relies on Question's equals and hashCode, so equal questions collapse into
			// a single element.
			retval = new HashSet<Question>();
			for (QuestionTO question : questions) {
				retval.add(question.toQuestion());
			}
		}
		return retval;
	}
	
	/**
	 * Converts Set of {@link Question} from CDA to {@link Set} of {@link QuestionTO}.
	 * 
	 * @param questions the questions to be converted
	 * @return {@link Set} of {@link QuestionTO} or <code>null</code> if questions was <code>null</code>
	 */
	public static Set<QuestionTO> toQuestionImplSet(final Set<Question> questions) {
		Set<QuestionTO> retval;
		if (questions == null) {
			retval = null;
		} else {
			// QuestionTO does not override equals, so each converted element stays distinct in the
			// set.
			retval = new HashSet<QuestionTO>();
			for (Question question : questions) {
				retval.add(new QuestionTO(question));
			}
		}
		return retval;
	}
	
}
