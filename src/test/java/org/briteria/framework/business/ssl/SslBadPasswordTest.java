/*
 * Expects the server factory to build its context during class initialisation, so a keystore
 * password that won't decrypt with the default key raises ExceptionInInitializerError with a fixed
 * cause message.
 */
package org.briteria.framework.business.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.briteria.framework.AppProperties;
import org.junit.Test;

public class SslBadPasswordTest {
	// "serverpass" encrypted with "other-key" instead of the default key
	private static final String BY_OTHER_KEY = "D6QYM7Zq037nmWS9AR9z/A==";

	@Test
	public void serverFactoryFailsWhenThePasswordDoesNotDecrypt() {
		// This must be set before the factory class is first initialised in this JVM; once that
		// initialisation fails, any later use of the class throws NoClassDefFoundError.
		AppProperties.getProperties().setProperty("ssl_server_key_store_password", BY_OTHER_KEY);
		try {
			SecureSslServerContextFactory.getServerContext();
			fail("the server context was built");
		} catch (ExceptionInInitializerError e) {
			assertEquals("Failed to initialize the server-side SSLContext", e.getCause().getMessage());
		}
	}
}
