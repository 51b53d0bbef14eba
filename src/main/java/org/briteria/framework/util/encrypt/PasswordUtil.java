package org.briteria.framework.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.briteria.framework.log.AppLogger;

/**
 * Encrypted passwords are Base64 of AES-256/ECB/PKCS5Padding, keyed by the SHA-256 of the key.
 */
public class PasswordUtil {
	private static final AppLogger LOGGER = AppLogger.getInstance(PasswordUtil.class);
	/** the built-in key, used when no key is configured */
	private static final String DEFAULT_KEY = "briteria-default-key";

	public static String decryptByAes256(String encrypted) {
		return decryptByEcyptKey(encrypted, DEFAULT_KEY);
	}

	/**
	 * Returns the plain text, or null when it can't be decrypted with this key.
	 */
	public static String decryptByEcyptKey(String encrypted, String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			LOGGER.error("Failed to decrypt password: {}", e.toString());
			return null;
		}
	}
}
