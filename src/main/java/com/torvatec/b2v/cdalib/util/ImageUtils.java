package com.torvatec.b2v.cdalib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvatec.b2v.cdalib.Configurator;
import com.torvatec.b2v.cdalib.ContextHolder;
import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class takes care of passed images which are maybe available as byte arrays
 * and brings them into a form which can be used to be displayed.
 * It also loads the default vehicle image from the assets.
 */
public class ImageUtils {

    /**
     * Returns a decoded Bitmap instance from the transmitted byte array.
     * @param imageAsByteArray is the byte array of an image
     * @return a decoded Bitmap instance, or null if no byte array was passed
     */
    public static Bitmap decodeBitmapFromByteArray(byte[] imageAsByteArray) {
        // A null array returns null. decodeStream also returns null when the bytes are not a
        // decodable image, so null covers both cases.
        Bitmap retDecodedBitmap = null;
        if (imageAsByteArray != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(imageAsByteArray);
            retDecodedBitmap = BitmapFactory.decodeStream(byteArrayInputStream);
            // Closing a ByteArrayInputStream releases nothing; closeQuietly never throws here.
            org.apache.commons.io.IOUtils.closeQuietly(byteArrayInputStream);
        }
        return retDecodedBitmap;
    }

    /**
     * accesses the default image location, retrieves the default image and returns it as a bitmap
     */
    public static Bitmap loadDefaultVehicleImage() {
        Configurator configurator = Configurator.getInstance();
        String assetFileName = configurator.getStringPropertyOrThrow("Image.DefaultImageFile");
        Bitmap retBitmap;
        InputStream inputStream = null;
        try {
            inputStream = IOUtils.openAssetFile(assetFileName, ContextHolder.getContext());
            retBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            throw new TechnicalException(TechnicalException.Reason.DEFAULT_VEHICLE_IMAGE_NOT_LOADED);
        } finally {
            // closeQuietly accepts null, so this also runs when opening the asset failed before a
            // stream existed.
            org.apache.commons.io.IOUtils.closeQuietly(inputStream);
        }
        return retBitmap;
    }

}
