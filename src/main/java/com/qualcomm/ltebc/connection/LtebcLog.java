package com.qualcomm.ltebc.connection;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * LTE Broadcast Logger
 *
 *
 */
public class LtebcLog extends Logger {

	/**
	 * @see java.util.logging.Logger#Logger(String,
	 *      String)
	 */
	protected LtebcLog(String name, String resourceBundleName) {
		super(name, resourceBundleName);
	}

	/**
	 * Logs a debug message (written at WARNING level)
	 */
	public static void d(String TAG, String msg) {
		
		// Debug output is written at WARNING so the default INFO level of java.util.logging does
		// not filter it out.
		Logger log = Logger.getLogger(TAG);
		log.log(Level.WARNING, msg );
	}

	/**
	 * Logs a message in info level
	 */
	public static void i(String TAG, String msg) {
		// getLogger returns the same Logger for the same tag on each call.
		Logger log = Logger.getLogger(TAG);
		log.info(msg);
	}

	/**
	 * Logs a message in error level
	 */
	public static void e(String TAG, String msg) {
		Logger log = Logger.getLogger(TAG);
		log.log(Level.SEVERE, msg );
	}
}
