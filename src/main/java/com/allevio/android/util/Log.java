package com.allevio.android.util;

/**
 * Logging of the connection library; a null message is logged as "null".
 */
public final class Log {

	public static boolean DEBUG = true;

	private Log() {
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}
}
