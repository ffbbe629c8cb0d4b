package com.valtarel.remote.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Utils for manipulating with {@link Bitmap}. 
 *
 */
public class BitmapUtils
{

	private static String getTag()
	{
		return Utils.getTag(Utils.class);
	}

	public static String getTag(Object o)
	{
		return Utils.getTag(o.getClass());
	}

	/**
	 * Returns bitmap from file.
	 * 
	 * @param filePath
	 *            the name of the file
	 * 
	 * @return the bitmap
	 */
	public static Bitmap getBitmap(String filePath) 
	{
		// Returns null when the file is missing or cannot be decoded as an image.
		return BitmapFactory.decodeFile(filePath); 
	}

	/**
	 * Returns bitmap from the url.
	 * 
	 * @param url
	 *            the URL of the file
	 * 
	 * @return the bitmap
	 */
	public static Bitmap getBitmap(URL url)
	{
		InputStream inputStream = null;
		Bitmap bitmap = null;

		try
		{
			// If the URL's content is not an InputStream, the ClassCastException is caught by the
			// generic handler below and null is returned.
			inputStream = (InputStream) url.getContent();
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			IOUtils.closeQuietly(inputStream);
		}

		return bitmap;
	}
	
	/**
	 * Get the bitmap from the url and save it in the file.
	 * 
	 * @param context
	 *            the {@link Context} of the current application
	 * @param url
	 *            URL to the file
	 * @param dirName
	 *            name of the directory where file should be stored
	 * @param fileName
	 *            name of the file where the bitmap should be saved
	 * 
	 * @return Returns the bitmap, or null if loading or saving failed
	 */
	public static Bitmap getAndStoreBitmap(Context context, URL url, String dirName, String fileName)
	{
		InputStream inputStream = null;
		Bitmap bitmap = null;

		try
		{
			// Only IOException is caught here, so a ClassCastException or other runtime failure
			// reaches the caller.
			inputStream = (InputStream) url.getContent();
			// Read once into memory: the decoder consumes the stream, and the same bytes are saved.
			byte[] content = IOUtils.toByteArray(inputStream);
			bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);

			// Save image only if the content is valid
			if (bitmap != null)
			{
				FileUtils.saveStreamToFile(context, dirName, fileName, new ByteArrayInputStream(content));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Resets the result so that a failure after a successful decode still returns null, as
			// documented.
			bitmap = null;
		}
		finally
		{
			IOUtils.closeQuietly(inputStream);
		}

		return bitmap;
	}
}
