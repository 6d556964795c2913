/*
 * Forwards each call to android.util.Log at the same level, and passes fmt through String.format
 * only when arguments are given, so a bare '%' in an argument-free message is logged as is.
 */
package kr.co.brivivex.log;

public class Log {
	private static String format(String fmt, Object... args) {
		if (args == null || args.length == 0) {
			return String.valueOf(fmt);
		}
		return String.format(fmt, args);
	}

	public static void v(String tag, String fmt, Object... args) {
		android.util.Log.v(tag, format(fmt, args));
	}

	public static void d(String tag, String fmt, Object... args) {
		android.util.Log.d(tag, format(fmt, args));
	}

	public static void i(String tag, String fmt, Object... args) {
		android.util.Log.i(tag, format(fmt, args));
	}

	public static void w(String tag, String fmt, Object... args) {
		android.util.Log.w(tag, format(fmt, args));
	}

	public static void e(String tag, String fmt, Object... args) {
		android.util.Log.e(tag, format(fmt, args));
	}
}
