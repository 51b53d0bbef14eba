package org.briteria.framework.util.thread;

import org.briteria.framework.log.AppLogger;

/**
 * A daemon thread that calls routine() every interval ms; a throw from routine() is logged and
 * the loop goes on.
 */
public abstract class ThreadImp extends Thread {
	private static final AppLogger LOGGER = AppLogger.getInstance(ThreadImp.class);
	private final long interval;

	public ThreadImp(String threadName, long interval) {
		super(threadName);
		this.interval = interval;
		setDaemon(true);
	}

	protected abstract void routine() throws Throwable;

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				LOGGER.info("{} interrupted, stops", getName());
				return;
			}
			try {
				routine();
			} catch (Throwable t) {
				LOGGER.error("{} routine failed", getName(), t);
			}
		}
	}
}
