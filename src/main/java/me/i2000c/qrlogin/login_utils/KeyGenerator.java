/*
 * Makes the random 16-character keys and two string transforms: a lowercase hex MD5 digest of a
 * text, and Base64 AES encryption of a text under a key derived from a second string. Both digest
 * methods wrap a GeneralSecurityException in an IllegalStateException, so callers never handle a
 * checked exception.
 */
package me.i2000c.qrlogin.login_utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyGenerator {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int KEY_LENGTH = 16;
	
	//A new key for every login QR code
	public static String getNewSessionKey() {
		return getRandomKey();
	}
	
	public static String getRandomKey() {
		StringBuilder sb = new StringBuilder(KEY_LENGTH);
		for(int i=0; i<KEY_LENGTH; i++) {
			// Each of the 16 characters is drawn uniformly from the 62 letters and digits by
			// SecureRandom, about 95 bits per key.
			sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
		}
		return sb.toString();
	}
	
	public static String encryptMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for(byte b : digest) {
				// %02x keeps leading zeros, so each byte gives exactly two lowercase digits and
				// the result is always 32 characters; a byte 0x0a gives "0a", not "a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch(GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	//The key is the SHA-256 digest of the qrkey, so the app can decrypt with the qrkey it scanned
	public static String encryptAES256(String text, String key) {
		try {
			// SHA-256 yields 32 bytes, so AES always gets a 256-bit key whatever the length of the
			// key string.
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			// ECB needs no IV, so the Base64 text alone is enough to decrypt; PKCS5 padding makes
			// the ciphertext a multiple of 16 bytes.
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch(GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
