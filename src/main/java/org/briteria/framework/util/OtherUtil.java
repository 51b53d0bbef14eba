package org.briteria.framework.util;

import java.io.File;

public class OtherUtil {

	public static void systemErr(String msg) {
		System.err.println(msg);
	}

	/**
	 * A relative path is taken from the working directory.
	 */
	public static String getFileAbsPath(String path) {
		return new File(path).getAbsolutePath();
	}
}
