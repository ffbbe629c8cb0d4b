/*
 * Outcome of a token operation: either success with no question map, or failure with a non-empty
 * map of question sets, an invariant the constructor enforces.
 */
package com.torvatec.b2v.cdalib.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Instances of this class carry the result of a token operation
 */
public final class TokenResult {

    private final boolean success;

    private final Map<String, Set<Question>> questions;

    public TokenResult(boolean success, Map<String, Set<Question>> questions) throws IllegalArgumentException {
        this.success = success;
        if (questions != null) {
            this.questions = new HashMap<String, Set<Question>>(questions);
        } else {
            this.questions = null;
        }
        // On success even an empty map is rejected; on failure a null or an empty map both throw.
        if (this.success && this.questions != null) {
            throw new IllegalArgumentException("if success is true, there must not be any questions");
        }
        if (!this.success && (this.questions == null || this.questions.isEmpty())) {
            throw new IllegalArgumentException("if success is false, there must be questions");
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public Map<String, Set<Question>> getQuestions() {
        // The copy is shallow: the map is new but its Set values are shared with the stored ones.
        return questions != null ? new HashMap<String, Set<Question>>(questions) : null;
    }

    @Override
    public String toString() {
        return String.format("TokenResult {success = %b, questions = %s}", success, questions);
    }
}
