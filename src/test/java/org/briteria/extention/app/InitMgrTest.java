/*
 * Expects InitMgr to run the class named by each init_ setting, to skip a class that can't be
 * loaded and go on, and to ignore other keys, so init_a and init_b give runs == 2; the settings
 * stay in the shared live table afterwards.
 */
package org.briteria.extention.app;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.briteria.framework.AppProperties;
import org.junit.Test;

public class InitMgrTest {
	private static int runs;

	public static class CountingModule implements Initable {
		public void init() {
			runs++;
		}
	}

	@Test
	public void runsEachInitModuleAndGoesOnPastOneThatCannotLoad() {
		Properties props = AppProperties.getProperties();
		props.setProperty("init_a", CountingModule.class.getName());
		props.setProperty("init_missing", "org.briteria.NoSuchModule");
		props.setProperty("init_b", CountingModule.class.getName());
		props.setProperty("not_init_c", CountingModule.class.getName());
		InitMgr.init();
		assertEquals(2, runs);
	}
}
