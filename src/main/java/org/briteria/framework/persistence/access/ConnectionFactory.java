package org.briteria.framework.persistence.access;

import java.sql.Connection;

import org.briteria.framework.AppProperties;

/**
 * Hands out pooled connections, logged in with the credentials of the file named by
 * db_config_file; the pool is reset when they change.
 */
public class ConnectionFactory {
	private static WatchFileHelper watchFileHelper;
	private static IConnPool pool;

	public static Connection getConnection() {
		return getPool().getConnection();
	}

	/**
	 * Starts a pool with the current credentials and shuts the old one down.
	 */
	public static synchronized void resetPool() {
		IConnPool oldPool = getPool();
		pool = newPool();
		oldPool.shutdown();
	}

	private static synchronized IConnPool getPool() {
		if (null == pool) {
			watchFileHelper = new WatchFileHelper(AppProperties.get("db_config_file"));
			pool = newPool();
			watchFileHelper.startMonitorFile();
		}
		return pool;
	}

	private static IConnPool newPool() {
		IConnPool connPool = new ConnPool();
		connPool.setDriverName(AppProperties.get("db_driver"));
		connPool.setConURL(AppProperties.get("db_url"));
		connPool.setUsername(watchFileHelper.getUserName());
		connPool.setPassword(watchFileHelper.getPassword());
		connPool.setMin(AppProperties.getAsInt("db_pool_min", 0));
		connPool.setMax(AppProperties.getAsInt("db_pool_max", 8));
		connPool.setTestSql(AppProperties.get("db_test_sql"));
		connPool.start();
		return connPool;
	}
}
