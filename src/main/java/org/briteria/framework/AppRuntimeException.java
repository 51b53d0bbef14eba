package org.briteria.framework;

/**
 * Unchecked failure of the framework; thrown from static initialisers and constructors too.
 */
public class AppRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AppRuntimeException(String message) {
		super(message);
	}
}
