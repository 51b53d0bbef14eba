package org.briteria.framework.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the framework, handed on to SLF4J: messages take {} placeholders, and a trailing
 * Throwable is printed with its stack trace.
 */
public class AppLogger {
	private final Logger logger;

	private AppLogger(Class<?> clazz) {
		this.logger = LoggerFactory.getLogger(clazz);
	}

	public static AppLogger getInstance(Class<?> clazz) {
		return new AppLogger(clazz);
	}

	public void debug(String msg, Object... args) {
		logger.debug(msg, args);
	}

	public void info(String msg, Object... args) {
		logger.info(msg, args);
	}

	public void warn(String msg, Object... args) {
		logger.warn(msg, args);
	}

	public void error(String msg, Object... args) {
		logger.error(msg, args);
	}
}
