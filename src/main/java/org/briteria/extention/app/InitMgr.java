/*
 * Runs the startup initializers listed in the application properties: each key starting with init_
 * (compared lower-cased) names a property whose value is a class name. That class is instantiated
 * and asked to initialize itself, and a failing module is logged without stopping the others.
 */
package org.briteria.extention.app;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.briteria.framework.AppProperties;
import org.briteria.framework.AppRuntimeException;
import org.briteria.framework.log.AppLogger;

public class InitMgr {
	private static final String PREFIX_INIT = "init_";
	private static AppLogger logger = AppLogger.getInstance(InitMgr.class);
	
	private static void initByModule(String module)
									throws ClassNotFoundException
										,InstantiationException
										,IllegalAccessException{
		String className = AppProperties.get(module);
		Class<?> clazz = Class.forName(className);
		// The class needs an accessible no-arg constructor and must implement Initable, or a cast
		// exception reaches init's catch.
		Initable init = (Initable)clazz.newInstance();
		init.init();
	}
	
	public static void init() throws AppRuntimeException {
		logger.info("doing initialization.");
		Properties props = AppProperties.getProperties();
		// Properties iteration order is unspecified, so no run order among modules is guaranteed.
		for(Map.Entry<Object, Object> entry : props.entrySet()) {
			String initModule = entry.getKey().toString();
			if(initModule.toLowerCase(Locale.getDefault())
							.startsWith(PREFIX_INIT)) { // it's a init parameters
				try {
					initByModule(initModule);
					logger.info("init module({}) ok.",initModule);
				}catch(Exception e) {
					logger.error("init module({}) fail, please check application.properties first.", initModule);
					logger.error("init failed.",e);
				}
			}
		}
	}

}
