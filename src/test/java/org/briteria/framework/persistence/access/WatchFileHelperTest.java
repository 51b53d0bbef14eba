/*
 * Expects the WatchFileHelper constructor to throw AppRuntimeException both for a file that has
 * database.username but no database.password and for a file that doesn't exist. fail() is reached
 * only if the constructor returns normally.
 */
package org.briteria.framework.persistence.access;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.briteria.framework.AppRuntimeException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WatchFileHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void refusesAFileWithoutCredentialsAndAMissingFile() throws Exception {
		File noPassword = tmp.newFile();
		Files.write(noPassword.toPath(), "database.username=SA\n".getBytes("UTF-8"));
		for (File file : new File[] { noPassword, new File(tmp.getRoot(), "missing.properties") }) {
			try {
				new WatchFileHelper(file.getPath());
				fail("accepted " + file);
			} catch (AppRuntimeException e) {
				// expected
			}
		}
	}
}
