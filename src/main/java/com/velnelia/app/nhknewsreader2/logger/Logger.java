/*
 * Builds one-line log entries and writes them to the Android log under a single tag. Every public
 * method fills a template with three things: a level name, the calling class and method found on
 * the current thread's stack, and the message. It then writes the text with Log.i, adding the
 * exception's stack trace where one is given, and returns the formatted text. All level methods
 * write at the same info priority, and the level appears only inside the text.
 */
package com.velnelia.app.nhknewsreader2.logger;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;

public class Logger {
	private static final String LOG_LEVEL_DEBUG = "DEBUG";
	private static final String LOG_LEVEL_INFO = "INFO";
	private static final String LOG_LEVEL_ERROR = "ERROR";
	private static final String LOG_LEVEL_WARN = "WARN";
	public static final String LOG_METHOD_START = "START";
	public static final String LOG_METHOD_END = "END";
	/**
	 * Index into the current thread's stack trace that is read as the caller. It assumes every
	 * public method reaches the lookup through both generateMessage overloads, so adding or
	 * removing a wrapper makes a different frame get reported.
	 */
	private static final int STACK_DEPTH = 5;
	private static final String LOG_TAG = "NHK News Reader";
	/**
	 * Placeholders are filled by plain text replacement. For example, debug(LOG_METHOD_START)
	 * called from ArticleDetailActivity.initialize yields
	 * DEBUG-com.velnelia.app.nhknewsreader2.main.ArticleDetailActivity-initialize-START- with the
	 * custom part blank.
	 */
	private static final String LOG_MESSAGE_TEMPLATE = "{loglevel}-{class}-{method}-{message}-{custom}";
	public static String debug(String message) {
		String messageLog = generateMessage(LOG_LEVEL_DEBUG, message);
		Log.i(LOG_TAG, messageLog);
		return messageLog;
	}
	public static String info(String message) {
		String messageLog = generateMessage(LOG_LEVEL_INFO, message);
		Log.i(LOG_TAG, messageLog);
		return messageLog;
	}
	public static String error(String message) {
		String messageLog = generateMessage(LOG_LEVEL_ERROR, message);
		Log.i(LOG_TAG, messageLog);
		return messageLog;
	}
	public static String error(Exception ex) {
		String messageLog = generateMessage(LOG_LEVEL_ERROR, ex.getMessage());
		Log.i(LOG_TAG, messageLog);
		return messageLog;
	}
	public static String warn(String message) {
		String messageLog = generateMessage(LOG_LEVEL_WARN, message);
		Log.i(LOG_TAG, messageLog);
		return messageLog;
	}
	public static String debug(String message, Exception ex) {
		String messageLog = generateMessage(LOG_LEVEL_DEBUG, message);
		Log.i(LOG_TAG, messageLog, ex);
		return messageLog;
	}
	public static String info(String message, Exception ex) {
		String messageLog = generateMessage(LOG_LEVEL_INFO, message);
		Log.i(LOG_TAG, messageLog, ex);
		return messageLog;
	}
	public static String error(String message, Exception ex) {
		String messageLog = generateMessage(LOG_LEVEL_ERROR, message);
		Log.i(LOG_TAG, messageLog, ex);
		return messageLog;
	}
	public static String warn(String message, Exception ex) {
		String messageLog = generateMessage(LOG_LEVEL_WARN, message);
		Log.i(LOG_TAG, messageLog, ex);
		return messageLog;
	}
	private static String generateMessage(String logLevel, String message) {
		return generateMessage(logLevel, message, null);
	}
	private static String generateMessage(String logLevel, String message, String customMessage) {
		String messageTemp = LOG_MESSAGE_TEMPLATE;
		StackTraceElement stack = Thread.currentThread().getStackTrace()[STACK_DEPTH];
		if (StringUtils.isNotEmpty(logLevel)) {
			messageTemp = messageTemp.replace("{loglevel}", logLevel);
		}
		if (stack != null) {
			messageTemp = messageTemp.replace("{class}", stack.getClassName());
			messageTemp = messageTemp.replace("{method}", stack.getMethodName());
		}
		// An empty or null message, such as an exception whose getMessage returns null, leaves the
		// literal {message} placeholder in the output.
		if (StringUtils.isNotEmpty(message)) {
			messageTemp = messageTemp.replace("{message}", message);
		}
		if (StringUtils.isNotEmpty(customMessage)) {
			messageTemp = messageTemp.replace("{custom}", customMessage);
		} else {
			messageTemp = messageTemp.replace("{custom}", "");
		}
        return messageTemp;
	}
}
