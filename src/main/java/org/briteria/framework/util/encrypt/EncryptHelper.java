package org.briteria.framework.util.encrypt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.briteria.framework.log.AppLogger;

public class EncryptHelper {
	private static final AppLogger LOGGER = AppLogger.getInstance(EncryptHelper.class);

	/**
	 * Reads the key file as properties; null when it can't be read or has no such entry.
	 */
	public static String getValueFromKeyfile(String path, String prefix) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			props.load(in);
		} catch (IOException e) {
			LOGGER.error("Failed to read key file {}", path, e);
			return null;
		}
		return props.getProperty(prefix);
	}
}
