/*
 * Mutable holder for the outcome of token creation: a TokenResult, the token string, and two long
 * timestamps for entry and expiration, all filled through setters.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.TokenResult;

public class CreateTokenResponse {

    protected TokenResult tokenResult;

    public TokenResult getTokenResult() {
        return tokenResult;
    }

    public void setTokenResult(TokenResult tokenResult) {
        this.tokenResult = tokenResult;
    }

    protected String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Primitive long, so it reads 0 until set rather than null.
     */
    protected long entryTime;

    public long getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(long entryTime) {
        this.entryTime = entryTime;
    }

    protected long expirationTime;

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }


}
