/*
 * Wraps one BasicDataSource per instance behind IConnPool and turns each SQLException into a
 * logged AppRuntimeException. The setters only pass values on to the data source, and
 * ConnectionFactory calls all of them before start(). shutdown() closes the pool for good, whereas
 * closeAllConnections() reopens it.
 */
package org.briteria.framework.persistence.access;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.briteria.framework.AppRuntimeException;
import org.briteria.framework.log.AppLogger;

/**
 * IConnPool over commons-dbcp2's BasicDataSource.
 */
public class ConnPool implements IConnPool {
	private static final AppLogger LOGGER = AppLogger.getInstance(ConnPool.class);
	private final BasicDataSource dataSource = new BasicDataSource();

	public Connection getConnection() {
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			LOGGER.error("Failed to get a connection", e);
			throw new AppRuntimeException("Failed to get a connection");
		}
	}

	public void closeAllConnections() {
		try {
			// closes the connections that the pool holds and opens it again
			dataSource.restart();
		} catch (SQLException e) {
			LOGGER.error("Failed to close the connections", e);
			throw new AppRuntimeException("Failed to close the connections");
		}
	}

	public void setDriverName(String driverName) {
		dataSource.setDriverClassName(driverName);
	}

	public void setConURL(String conURL) {
		dataSource.setUrl(conURL);
	}

	public void setUsername(String username) {
		dataSource.setUsername(username);
	}

	public void setPassword(String password) {
		dataSource.setPassword(password);
	}

	/**
	 * One value serves as both the idle floor and the number of connections opened on start, so
	 * setMin(2) keeps two ready from the beginning; ConnectionFactory passes 0 when db_pool_min is
	 * unset or not a number.
	 */
	public void setMin(int min) {
		dataSource.setMinIdle(min);
		dataSource.setInitialSize(min);
	}

	public void setTestSql(String testSql) {
		dataSource.setValidationQuery(testSql);
	}

	public void setMax(int max) {
		dataSource.setMaxTotal(max);
	}

	public void start() {
		try {
			dataSource.start();
		} catch (SQLException e) {
			LOGGER.error("Failed to start the pool", e);
			throw new AppRuntimeException("Failed to start the pool");
		}
	}

	/**
	 * ConnectionFactory.resetPool calls this on the old pool only after the new one has started.
	 */
	public void shutdown() {
		try {
			dataSource.close();
		} catch (SQLException e) {
			LOGGER.error("Failed to shut the pool down", e);
			throw new AppRuntimeException("Failed to shut the pool down");
		}
	}
}
