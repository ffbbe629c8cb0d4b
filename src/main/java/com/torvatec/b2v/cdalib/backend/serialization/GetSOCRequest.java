/*
 * Immutable GetSOC request holding only a language and a token string; no VIN is carried.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetSOCRequest {

    private final String language;
    private final String token;

    public GetSOCRequest(String language, String token) {
        this.language = language;
        this.token = token;
    }

    public String getLanguage() {
        return language;
    }

    public String getToken() {
        return token;
    }
}
