package org.briteria.extention.app;

/**
 * A module that InitMgr runs when an init_ setting names its class.
 */
public interface Initable {
	public void init();
}
