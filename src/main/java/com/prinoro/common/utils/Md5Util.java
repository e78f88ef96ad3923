package com.prinoro.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds only static helpers, so the constructor is private.
 */
public class Md5Util {
	/**
	 * One digest is shared by every method, and each method resets it before use, so calls must
	 * not overlap across threads.
	 */
	private static MessageDigest sMd5MessageDigest;

	static {
		try {
			sMd5MessageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		}
	}

	private static final int NEGATIVE_ONE = -1;

	/**
	 * Avoid create this class.
	 */
	private Md5Util() {
		super();
	}

	/**
	 * Gets the md5 value of a given string.
	 *
	 * @param str
	 *            the string whose value will be calculated.
	 * @return the md5 of given string.
	 */
	public static String getStringMD5(final String str) {
		StringBuilder sb = new StringBuilder();

		sMd5MessageDigest.reset();
		sMd5MessageDigest.update(str.getBytes());
		byte[] resultArray = sMd5MessageDigest.digest();

		sb.setLength(0);

		int b;
		for (int i = 0; i < resultArray.length; i++) {
			// Masking turns a signed byte into 0..255, so -1 becomes 0xff. Values below 0x10 get a
			// leading zero, so every byte gives two hex digits and the result is always 32
			// characters.
			b = 0xFF & resultArray[i];
			if (b < 0x10) {
				sb.append('0');
			}

			sb.append(Integer.toHexString(b));
		}

		return sb.toString();
	}

	/**
	 * Get the md5 hex value of a file.
	 *
	 * @param file
	 *            the file whose md5 will be calculated.
	 * @return the md5 hex value of the file.
	 */
	public static String getFileMD5(final File file) {
		if (!file.exists() || !file.isFile()) {
			return null;
		}

		byte[] buffer = new byte[1024];
		int len;
		try {
			sMd5MessageDigest.reset();
			FileInputStream fileInputStream = new FileInputStream(file);
			while ((len = fileInputStream.read(buffer, 0, 1024)) != NEGATIVE_ONE) {
				sMd5MessageDigest.update(buffer, 0, len);
			}

			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Signum 1 keeps the value non-negative. Unlike getStringMD5, leading zero digits are not
		// padded, so this text can be shorter than 32 characters.
		BigInteger bigInt = new BigInteger(1, sMd5MessageDigest.digest());
		return bigInt.toString(16);
	}

	public static String getFileMD5(String inputStr) {
		return getFileMD5(new File(inputStr));
	}

	public static byte[] encryptMD5(byte[] data) throws Exception {
		sMd5MessageDigest.reset();
		sMd5MessageDigest.update(data);
		return sMd5MessageDigest.digest();
	}

	public static byte[] encryptMD5(String data, String charset) throws Exception {
		return encryptMD5(data.getBytes(charset));
	}
	
	public static boolean isSameMd5(File file1, File file2) {
		String md5File1 = getFileMD5(file1);
		String md5File2 = getFileMD5(file2);
		return md5File1 != null && md5File1.equals(md5File2);
	}

	public static boolean isSameMd5(String filePath1, String filePath2) {
		return isSameMd5(new File(filePath1), new File(filePath2));
	}
}
