/*
 * Computes the MD5 hash of a file's contents by streaming the file through MessageDigest in 8 KB
 * blocks.
 */
package com.oblavex.smartdevice.fota;

import com.oblavex.smartdevice.protocol.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {
	private static final String TAG = "[" + FileDigest.class.getSimpleName() + "]";

	/**
	 * Returns the 16-byte digest. After logging, it returns null if MD5 is unavailable or the file
	 * cannot be opened, and it throws a RuntimeException wrapping any IOException raised while
	 * reading. Once opened, the stream is closed in every case.
	 */
	public static byte[] computeMd5(File file) {

		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logger.logInfoWithTag(TAG, "Exception while getting digest");
			return null;
		}

		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Logger.logInfoWithTag(TAG, "Exception while getting FileInputStream");
			return null;
		}

		byte[] buffer = new byte[8192];
		int read = 0;

		try {
			// The loop ends when read returns -1 at end of file; digest() then finalizes the hash
			// and resets the MessageDigest.
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			byte[] md5sum = digest.digest();
			return md5sum;
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Logger.logInfoWithTag(TAG, "Exception on closing MD5 input stream");
			}
		}
	}
}
