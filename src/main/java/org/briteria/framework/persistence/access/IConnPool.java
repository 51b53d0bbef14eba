/*
 * Contract for a JDBC connection pool: setters supply the driver, URL, credentials, size bounds
 * and a test query, start and shutdown bracket its life, and getConnection hands out connections.
 */
package org.briteria.framework.persistence.access;

import java.sql.Connection;

public interface IConnPool {

	public Connection getConnection();

	public void closeAllConnections();
	
	public void setDriverName(String driverName);
	
	public void setConURL(String conURL);
	
	public void setUsername(String username);
	
	public void setPassword(String password);
	
	public void setMin(int min);
	
	public void setTestSql(String testSql);
	
	public void setMax(int max);
	
	public void start();
	
	public void shutdown();
}
