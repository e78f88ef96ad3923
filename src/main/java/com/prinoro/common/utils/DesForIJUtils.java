/*
 * DES-encrypts strings to Base64 text and decrypts them back. The public String methods convert
 * text and key to bytes and delegate to the private byte-array methods, which build a DES key from
 * the key bytes and run a DES Cipher.
 */
package com.prinoro.common.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesForIJUtils {

	private final static String DES = "DES";

	/**
	 * Prints one encrypt result, one encrypt-then-decrypt round trip, and a decrypt of empty
	 * input.
	 */
	public static void main(String[] args) throws Exception {
		System.err.println(encrypt("123456", "placeholder_key"));
		System.err.println(decrypt(encrypt("123456", "placeholder_key"), "placeholder_key"));
		System.out.println(decrypt("", "placeholder_key"));
	}

	public static String encrypt(String data, String key) throws Exception {
		// getBytes here and new String in decrypt both use the platform default charset, so a
		// round trip relies on both sides sharing it.
		byte[] bt = encrypt(data.getBytes(), key.getBytes());
		String strs = new BASE64Encoder().encode(bt);
		return strs;
	}

	public static String decrypt(String data, String key) throws IOException,
			Exception {
		// Only null input is short-circuited. Bad Base64 or a wrong key can throw, and such errors
		// propagate to the caller.
		if (data == null)
			return null;
		String urlDecoder = data;
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] buf = decoder.decodeBuffer(urlDecoder);
		byte[] bt = decrypt(buf, key.getBytes());
		return new String(bt);
	}
	private static byte[] encrypt(byte[] src, byte[] key) throws Exception {

		SecureRandom sr = new SecureRandom();

		// DESKeySpec takes the first 8 key bytes and throws InvalidKeyException when fewer are
		// given.
		DESKeySpec dks = new DESKeySpec(key);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);

		Cipher cipher = Cipher.getInstance(DES);

		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

		return cipher.doFinal(src);
	}

	private static byte[] decrypt(byte[] src, byte[] key) throws Exception {
		SecureRandom sr = new SecureRandom();

		DESKeySpec dks = new DESKeySpec(key);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);
		
		Cipher cipher = Cipher.getInstance(DES);
		
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		
		return cipher.doFinal(src);
	}
}
