package com.allevio.android.util;

/**
 * Logging of the connection library; a null message is logged as "null".
 */
public final class Log {

	private Log() {
	}

	public static void v(String tag, String msg) {
		// android.util.Log throws on a null message, so String.valueOf turns it into "null" first.
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
