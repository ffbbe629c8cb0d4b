package com.torvatec.b2v.cdalib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class gives access to some IO relevant methods.
 */
public final class IOUtils {

    /**
     * gzips the passed byte array.
     * @param byteArrayToGZip byte array which should be gzipped
     * @return gzipped byte array
     * @throws IOException if IO fails
     */
    public static byte[] gzip(byte[] byteArrayToGZip) throws IOException {
        // A null input returns null instead of throwing, so callers must handle a null result.
        byte[] gZippedByteArray = null;
        if (byteArrayToGZip != null) {
            // The initial capacity is only a sizing hint of half the input length (1000 bytes
            // start a 500-byte buffer). The buffer grows as needed.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayToGZip.length / 2);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(byteArrayToGZip);
            // Closing the gzip stream writes the remaining compressed data and the trailer. It
            // must come before toByteArray, or the result is incomplete.
            org.apache.commons.io.IOUtils.closeQuietly(gzipOutputStream);
            gZippedByteArray = byteArrayOutputStream.toByteArray();
        }
        return gZippedByteArray;
    }

    /**
     * Gets an inputStream from an asset file which is contained in the assets folder of the consuming project.
     * @param assetFileName the name of the file which should be opened
     * @param context the application context, which is needed in order to access an asset
     * @return the opened inputStream
     * @throws IOException in case the specified file cannot be found
     */
    public static InputStream openAssetFile(String assetFileName, Context context) throws IOException {
        // A null file name returns null without checking the context. A non-null name with a null
        // context throws TechnicalException.
        InputStream retInputStream = null;
        if (assetFileName != null) {
            if (context != null) {
                Resources resources = context.getResources();
                AssetManager assetManager = resources.getAssets();
                retInputStream = assetManager.open(assetFileName);
            } else {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }
        }
        return retInputStream;
    }

}
