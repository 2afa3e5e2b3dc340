/*
 * Process-wide debug switch: the log methods print messages or stack traces to stdout only while
 * enabled.
 */
package com.BriveVan;

public class Debug {
	static public boolean DEBUG = false;

	public static void setEnabled(boolean b) {
		DEBUG = b;
	}

	public static void log(String msg) {
		if (DEBUG) System.out.println(msg);
	}

	public static void log(Exception e) {
		if (DEBUG) e.printStackTrace(System.out);
	}
}
