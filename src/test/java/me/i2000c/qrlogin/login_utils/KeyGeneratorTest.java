/*
 * Checks KeyGenerator against a decryption written here on its own. decrypt also serves the other
 * tests that open the token of a QR code.
 */
package me.i2000c.qrlogin.login_utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

public class KeyGeneratorTest {
	/** What the app does with the token: AES with the SHA-256 digest of the qrkey. */
	public static String decrypt(String token, String qrkey) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(qrkey.getBytes(StandardCharsets.UTF_8)), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
		} catch(Exception ex) {
			// Returns null on any failure, such as a wrong key breaking the padding, so callers
			// compare results instead of catching.
			return null;
		}
	}
	
	@Test
	void md5IsTheLowercaseHexDigest() {
		assertEquals("5f933566e6a228758725650790720349", KeyGenerator.encryptMD5("password"));
	}
	
	@Test
	void tokenDecryptsWithItsKeyOnly() {
		String sessionKey = KeyGenerator.getNewSessionKey();
		String token = KeyGenerator.encryptAES256(sessionKey, "qrkey-1");
		assertEquals(sessionKey, decrypt(token, "qrkey-1"));
		// With the wrong key decrypt gives null or other text, and either differs from the session
		// key.
		assertNotEquals(sessionKey, decrypt(token, "qrkey-2"));
	}
}
