/*
 * Reads an asset into a string and copies a URL's content into a file under the app's internal
 * files directory. saveDataFromUrl opens the content stream, passes it to saveStreamToFile, and
 * closes it in a finally block, since the writer leaves its input stream open. Failures come back
 * as false, or as null for the asset read, instead of being thrown.
 */
package com.valtarel.remote.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileUtils {
	
	/**
	 * Returns null when the asset cannot be opened or read. The stream is never closed, and the
	 * bytes are decoded with the platform default charset once all chunks have been read.
	 */
	public static String readFileFromAssets(Context appContext, String fileName) { 
		String lineomingText = null;
		try {
			byte[] buffer = new byte[1000];
			ByteArrayOutputStream fileData = new ByteArrayOutputStream();
			InputStream is = appContext.getAssets().open(fileName);
			int bytesRead;
			while ((bytesRead = is.read(buffer)) >= 0) {
				fileData.write(buffer, 0, bytesRead);
			}
			lineomingText = fileData.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return lineomingText;
		
	}
	
	public static boolean saveDataFromUrl(Context ctx, String url, String path, String filename) {
		boolean success = false;
	
        try {
            URL urlObject = new URL(url);
            InputStream inputStream = (InputStream) urlObject.getContent();
            try {
                success = FileUtils.saveStreamToFile(ctx, path, filename, inputStream);
            } finally {
                // Closed here whether or not the copy succeeded, because saveStreamToFile never
                // closes the stream it is given.
                inputStream.close();
            }

        } catch (FileNotFoundException e)   {
        	success = false;

        } catch (IOException e) {
        	success = false;
        }

		return success;
	}
	
	public static boolean saveStreamToFile(Context ctx, String filepath, String filename, InputStream inputStream) {
		boolean success = false;
		
        try {
        	byte[] bytes = new byte[1024];
        	int length;
        	String completePath = ctx.getFilesDir()+"/"+filepath;
        	File path = new File(completePath);
        	File logo = new File(completePath+"/"+filename);
        	
        	// The subdirectory must exist before the output stream opens; otherwise opening fails
        	// with FileNotFoundException and the method returns false.
        	path.mkdirs();
        	
        	FileOutputStream outputStream = new FileOutputStream(logo);
        	// Stops when read returns -1 at end of stream, or 0.
        	while ((length = inputStream.read(bytes)) > 0) {
        		outputStream.write(bytes, 0, length);
        	}
        	outputStream.close();
        	// Reached only after every chunk was written and the file closed.
        	success = true;

        } catch (FileNotFoundException e)   {
        	success = false;

        } catch (IOException e) {
        	success = false;
        }

		return success;
	}
	

}
