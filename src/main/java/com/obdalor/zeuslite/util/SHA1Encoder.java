/*
 * Hashes text with SHA-1 into a lower-case hex string and stores such a hash in SharedPreferences.
 * A stored signature is checked by hashing the value again and comparing the two strings, so both
 * sides must go through encryptEncode.
 */
package com.obdalor.zeuslite.util;

import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs stored values: a value is kept next to the SHA-1 digest of its text, so a value edited by
 * hand no longer matches its signature.
 */
public class SHA1Encoder {

	/**
	 * @return the SHA-1 digest of the UTF-8 bytes of value, as 40 lower-case hex digits
	 */
	public static String encryptEncode(String value) {
		byte[] digest;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			digest = md.digest(value.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has SHA-1
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			// every Java platform has UTF-8
			throw new RuntimeException(e);
		}
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// The mask turns a signed byte into 0 to 255, so -1 prints as ff and not as a negative
			// number.
			int b = digest[i] & 0xff;
			// toHexString drops a leading zero, so 0x0a would print as a lone "a"; the padding
			// keeps every byte at two digits and the result at 40.
			if (b < 0x10) hex.append('0');
			hex.append(Integer.toHexString(b));
		}
		return hex.toString();
	}

	/**
	 * Stores the signature of value (not value itself) under key and commits.
	 */
	public static void saveSignaturePref(String key, String value, SharedPreferences.Editor editor) {
		editor.putString(key, encryptEncode(value));
		// commit writes synchronously, so the signature is stored by the time this returns.
		editor.commit();
	}
}
