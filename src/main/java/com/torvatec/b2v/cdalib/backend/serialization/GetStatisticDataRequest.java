/*
 * Immutable request for statistic data holding just a language and a token, the same shape as
 * GetSOCRequest.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

public class GetStatisticDataRequest {

    private final String language;
    private final String token;

    public GetStatisticDataRequest(String language, String token) {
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
