/*
 * Logs at error level under the tag ErrorLogger, with the stack trace.
 */
package com.wellaren.util;

import android.util.Log;

/**
 * Writes caught exceptions to the Android log.
 */
public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void log(Exception e) {
		Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
	}
}
