/*
 * Loads application.properties from the classpath root once, when the class is first used, into
 * one static Properties table that every getter reads. A missing or unreadable file aborts class
 * initialisation with AppRuntimeException, so the first caller gets ExceptionInInitializerError.
 */
package org.briteria.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.briteria.framework.log.AppLogger;

/**
 * Settings of the application, loaded once from application.properties on the classpath.
 */
public class AppProperties {
	private static final String FILE_NAME = "application.properties";
	private static final AppLogger LOGGER = AppLogger.getInstance(AppProperties.class);
	private static final Properties PROPERTIES = new Properties();

	static {
		InputStream in = AppProperties.class.getClassLoader().getResourceAsStream(FILE_NAME);
		if (null == in) {
			LOGGER.error("{} not found on the classpath", FILE_NAME);
			throw new AppRuntimeException(FILE_NAME + " not found on the classpath");
		}
		try {
			PROPERTIES.load(in);
			in.close();
		} catch (IOException e) {
			LOGGER.error("Failed to load {}", FILE_NAME, e);
			throw new AppRuntimeException("Failed to load " + FILE_NAME);
		}
	}

	public static String get(String key) {
		return PROPERTIES.getProperty(key);
	}

	public static String get(String key, String defaultValue) {
		return PROPERTIES.getProperty(key, defaultValue);
	}

	/**
	 * A missing key and a non-number both fall back to the default, because parseInt(null) also
	 * throws NumberFormatException; an unset db_pool_max gives 8 in ConnectionFactory, and so does
	 * "8 " with a trailing space.
	 */
	public static int getAsInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(PROPERTIES.getProperty(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns the live table, not a copy.
	 */
	public static Properties getProperties() {
		return PROPERTIES;
	}
}
