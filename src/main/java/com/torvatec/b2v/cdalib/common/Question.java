package com.torvatec.b2v.cdalib.common;

/**
 * A security question of the backend, identified by its id, with the user's answer if any.
 */
public final class Question {

    private final int id;

    private final String question;

    private final String answer;

    /**
     * The answer is null here; two unanswered questions with the same id and text are equal.
     */
    public Question(int id, String question) {
        this(id, question, null);
    }

    public Question(int id, String question, String answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Two questions are equal when id, text and answer are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Question)) {
            return false;
        }
        Question other = (Question) o;
        return id == other.id && java.util.Objects.equals(question, other.question)
                && java.util.Objects.equals(answer, other.answer);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal questions hash alike.
        return java.util.Objects.hash(id, question, answer);
    }

    @Override
    public String toString() {
        // The answer is left out of the text, though equals and hashCode use it.
        return String.format("Question {id = %d, question = %s}", id, question);
    }
}
