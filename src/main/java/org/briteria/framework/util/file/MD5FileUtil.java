/*
 * Hashes a file with MD5, reading all of its bytes into memory first.
 */
package org.briteria.framework.util.file;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

public class MD5FileUtil {

	/**
	 * Lower-case hex MD5 of the file's bytes.
	 */
	public static String getFileMD5String(File file) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// %02x prints each byte unsigned as two digits, so byte -1 becomes "ff" and the 16
			// digest bytes give 32 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
