/*
 * Gates Android logging behind four process-wide switches, all on until a setter turns one off,
 * and formats printf-style messages only when arguments are given. The FUNCTION_* helpers write
 * verbose lines that name the method calling them, and they obey the trace switch.
 */
package kr.co.brivivex.baristar.util;

import android.util.Log;

public class BNLogger {
	private static final String DEFAULT_TAG = "Baristar";

	private static boolean useErrorLog = true;
	private static boolean useInfoLog = true;
	private static boolean useTraceLog = true;
	private static boolean useWarnLog = true;

	public static void setUseErrorLog(boolean use) {
		useErrorLog = use;
	}

	public static void setUseInfoLog(boolean use) {
		useInfoLog = use;
	}

	public static void setUseTraceLog(boolean use) {
		useTraceLog = use;
	}

	public static void setUseWarnLog(boolean use) {
		useWarnLog = use;
	}

	/**
	 * With no arguments the text is returned unchanged, so a '%' in a plain message is never
	 * parsed, and a null fmt becomes "null".
	 */
	private static String format(String fmt, Object... args) {
		if (args == null || args.length == 0) {
			return String.valueOf(fmt);
		}
		return String.format(fmt, args);
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String fmt, Object... args) {
		if (useInfoLog) {
			Log.i(tag, format(fmt, args));
		}
	}

	public static void w(String tag, String fmt, Object... args) {
		if (useWarnLog) {
			Log.w(tag, format(fmt, args));
		}
	}

	public static void e(String tag, String fmt, Object... args) {
		if (useErrorLog) {
			Log.e(tag, format(fmt, args));
		}
	}

	/**
	 * Logs msg verbatim, with no formatting step.
	 */
	public static void v(String tag, String msg) {
		if (useTraceLog) {
			Log.v(tag, msg);
		}
	}

	private static void trace(String what, String tag, Object... args) {
		if (!useTraceLog) {
			return;
		}
		// Index 0 is trace itself, 1 is the FUNCTION_* wrapper and 2 is that wrapper's caller, so
		// calling trace from anywhere else would name the wrong method.
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		StringBuilder sb = new StringBuilder(what).append(' ').append(caller.getMethodName());
		for (Object arg : args) {
			sb.append(' ').append(arg);
		}
		Log.v(tag, sb.toString());
	}

	public static void FUNCTION_START(String tag, Object... args) {
		trace("START", tag, args);
	}

	public static void FUNCTION_RETURN(String tag, Object... args) {
		trace("RETURN", tag, args);
	}

	public static void FUNCTION_CALL(String tag, Object... args) {
		trace("CALL", tag, args);
	}
}
