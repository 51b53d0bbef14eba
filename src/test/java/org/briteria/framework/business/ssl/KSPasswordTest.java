/*
 * Expects KSPassword to decrypt with the built-in key by default, and, once
 * ssl_need_kspasswd_decrypt_key is true, with a configured key instead. The file named by
 * key_file_path wins over ssl_kspasswd_decrypt_key when both are set. With the flag still true and
 * neither key set, there is no fall back to the default key, so the result is null.
 */
package org.briteria.framework.business.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.briteria.framework.AppProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KSPasswordTest {
	// "secret", encrypted as the README tells with the default key, "inline-key" and "file-key"
	private static final String BY_DEFAULT_KEY = "mD7ukgs+Rzd8pX8zYrU8qQ==";
	private static final String BY_INLINE_KEY = "uw5VrPiH8pvNMpckLiFOIw==";
	private static final String BY_FILE_KEY = "QraLdFKrK/f3RznDze57sQ==";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void decryptsWithTheDefaultKey() {
		assertEquals("secret", KSPassword.decryptKSPassword(BY_DEFAULT_KEY));
	}

	@Test
	public void takesTheConfiguredKeyWhenOneIsRequired() throws Exception {
		// This is the live table, so the flag set here stays true for later tests in the same JVM.
		Properties props = AppProperties.getProperties();
		props.setProperty("ssl_need_kspasswd_decrypt_key", "true");
		props.setProperty("ssl_kspasswd_decrypt_key", "inline-key");
		assertEquals("secret", KSPassword.decryptKSPassword(BY_INLINE_KEY));

		File keyFile = tmp.newFile("key.properties");
		Files.write(keyFile.toPath(), "key=file-key\n".getBytes("UTF-8"));
		props.setProperty("key_file_path", keyFile.getPath());
		assertEquals("secret", KSPassword.decryptKSPassword(BY_FILE_KEY));

		props.remove("key_file_path");
		props.remove("ssl_kspasswd_decrypt_key");
		assertNull(KSPassword.decryptKSPassword(BY_DEFAULT_KEY));
	}
}
