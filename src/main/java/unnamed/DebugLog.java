/*
 * Writes Android log messages at debug, info, error, warn and verbose level, prefixing each with
 * the file name, line number and method name of the code that called the logger. All five methods
 * share one static switch and do nothing while it is off, so no stack walk happens in that case.
 */
package unnamed;

import android.util.Log;

@SuppressWarnings("unused")
public class DebugLog
{
	/**
	 * Off by default, so nothing is logged until a caller sets it; each method reads it anew on
	 * every call.
	 */
	public static boolean enabled = false;
	public static void debug(String tag, String msg)
	{
		if(DebugLog.enabled) {
			StackTraceElement[] stackTraces = Thread.currentThread()
					.getStackTrace();
			// Index 3 picks the caller of this method, past the stack-reading frames and this
			// method itself; calling through another wrapper would shift it and report the
			// wrapper's location instead.
			StackTraceElement stackTraceElement = stackTraces[3];
			String log = stackTraceElement.getFileName() + "("
					+ stackTraceElement.getLineNumber() + ") "
					+ stackTraceElement.getMethodName();
			Log.d(tag, log + ": " + msg);
		}
	}

	public static void info(String tag, String msg)
	{
		if(DebugLog.enabled){
			StackTraceElement[] stackTraces = Thread.currentThread()
					.getStackTrace();
			StackTraceElement stackTraceElement = stackTraces[3];
			String log = stackTraceElement.getFileName() + "("
					+ stackTraceElement.getLineNumber() + ") "
					+ stackTraceElement.getMethodName();
			Log.i(tag, log + ": " + msg);
		}
	}

	public static void error(String tag, String msg)
	{
		if(DebugLog.enabled){
			StackTraceElement[] stackTraces = Thread.currentThread()
					.getStackTrace();
			StackTraceElement stackTraceElement = stackTraces[3];
			String log = stackTraceElement.getFileName() + "("
					+ stackTraceElement.getLineNumber() + ") "
					+ stackTraceElement.getMethodName();
			Log.e(tag, log + ": " + msg);
		}
	}
	
	public static void warn(String tag, String msg)
	{
		if(DebugLog.enabled){
			StackTraceElement[] stackTraces = Thread.currentThread()
					.getStackTrace();
			StackTraceElement stackTraceElement = stackTraces[3];
			String log = stackTraceElement.getFileName() + "("
					+ stackTraceElement.getLineNumber() + ") "
					+ stackTraceElement.getMethodName();
			Log.w(tag, log + ": " + msg);
		}
	}

	public static void verbose(String tag, String msg)
	{
		if(DebugLog.enabled){
			StackTraceElement[] stackTraces = Thread.currentThread()
					.getStackTrace();
			StackTraceElement stackTraceElement = stackTraces[3];
			String log = stackTraceElement.getFileName() + "("
					+ stackTraceElement.getLineNumber() + ") "
					+ stackTraceElement.getMethodName();
			Log.v(tag, log + ": " + msg);
		}
    }
}
