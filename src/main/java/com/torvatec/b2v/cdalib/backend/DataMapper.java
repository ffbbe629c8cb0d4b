/*
 * Contract for turning objects into text and back, and naming that text's MIME type.
 */
package com.torvatec.b2v.cdalib.backend;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * See {@link JSONDataMapper}
 */
public interface DataMapper {
    String encode(Object toEncode);
    <T> T decode(String toDecode, Class<T> classOfT) throws TechnicalException;
    String getMimeType();
}
