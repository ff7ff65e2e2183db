/*
 * Static logging and assertion helpers over android.util.Log. Only the error and warning calls
 * write anything, always under the shared tag set by setTag, not the tag argument; the verbose,
 * debug and info methods and flushLogs have empty bodies. The tag argument only picks the message
 * prefix. Failed assertions never throw: they build an IllegalStateException and pass it to
 * ErrorReporter2, so the caller keeps running.
 */
package com.ixneren.common.android;

import android.util.Log;

import java.lang.reflect.Method;

public class DebugLog {
	private static String tag = "ixneren";
	private static Method traceMethod;
	static {
		try {
			Class<?>[] parameterTypes = {};
			traceMethod = Throwable.class.getDeclaredMethod("getStackTrace", parameterTypes);
			traceMethod.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getCallerPrefix() {
		return "";
	}

	public static void failAssertion(String message) {
		String assertMessage = getLogPrefix() + "Assertion failed: " + message; 
		IllegalStateException e = new IllegalStateException("Assertion Failed. Message: " + assertMessage); 
		ErrorReporter2.getInstance().logException(e);
	}

	public static void logVerbose(String message) {
	}

	public static void logVerbose(String tag, String message) {
	}

	public static void logDebug(String tag, String message, Throwable throwable) {
	}
	
	public static void logDebug(String tag, String message) {
		logDebug(tag, message, null);
	}

	public static void logError(String tag, String message, Throwable throwable) {
		// The tag argument is not logged itself: a null tag logs "TRACE: boom" and any other tag
		// logs ": boom", both under DebugLog.tag.
		Log.e(DebugLog.tag, getLogPrefix() + (tag == null ? "TRACE: " : ": ") + message, throwable);
	}

	public static void logError(String tag, String message) {
		logError(tag, message, null);
	}

	public static void logInfo(String tag, String message) {
		logInfo(tag, message, null);
	}

	public static void logInfo(String tag, String message, Throwable throwable) {
	}

	public static void logWarning(String tag, String message) {
		logWarning(tag, message, null);
	}

	public static void logWarning(String tag, String message, Throwable throwable) {
		Log.w(DebugLog.tag, getLogPrefix() + (tag == null ? "TRACE: " : ": ") + message , throwable);
	}

	private static String getLogPrefix() {
		return "";
	}

	public static void setTag(String newTag){
		DebugLog.tag = newTag;
	}

	public static void assertTrue(boolean b) {
		if (!b) {
			// Gives failAssertion a generic message because the caller supplied none.
			failAssertion("A must-be-true check failed!");
		}
	}

	public static void assertTrue(boolean b, String message) {
		if (!b) {
			failAssertion(message);
		}
	}

	public static void flushLogs(){}
}
