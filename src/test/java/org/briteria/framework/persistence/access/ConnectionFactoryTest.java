/*
 * Expects ConnectionFactory to log in with the credentials of the watched file and to switch to
 * new ones after the file is replaced.
 */
package org.briteria.framework.persistence.access;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.briteria.framework.AppProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void poolFollowsTheCredentialsOfTheWatchedFile() throws Exception {
		File file = new File(tmp.getRoot(), "db.properties");
		try (InputStream in = getClass().getResourceAsStream("/db.properties")) {
			Files.copy(in, file.toPath());
		}
		// ConnectionFactory reads db_config_file only when it first builds its pool, so this must
		// happen before the first connection in the JVM.
		AppProperties.getProperties().setProperty("db_config_file", file.getPath());
		assertEquals("SA", currentUser());

		try (Connection conn = ConnectionFactory.getConnection();
				PreparedStatement ps = conn.prepareStatement("CREATE USER NEW_USER PASSWORD ?")) {
			ps.setString(1, "new-pass");
			ps.execute();
		}
		File next = tmp.newFile();
		Files.write(next.toPath(), "database.username=NEW_USER\ndatabase.password=new-pass\n".getBytes("UTF-8"));
		// The new content goes to a temporary file first and is then moved in atomically, so the
		// watched file is never seen half written.
		Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

		// The change is not seen at once, so the test polls every 100 ms for up to 10 seconds
		// before the last assertion.
		long deadline = System.currentTimeMillis() + 10000;
		while (!"NEW_USER".equals(currentUser()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertEquals("NEW_USER", currentUser());
	}

	private static String currentUser() throws Exception {
		try (Connection conn = ConnectionFactory.getConnection();
				ResultSet rs = conn.createStatement().executeQuery("SELECT CURRENT_USER")) {
			rs.next();
			return rs.getString(1);
		}
	}
}
