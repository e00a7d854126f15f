package com.fennerix.logging;

import java.util.logging.Level;

/**
 * Writes through java.util.logging, under the name LoggerFactory gives it.
 */
public class Logger {

	private final java.util.logging.Logger logger;
	
	Logger(String name) {
		logger = java.util.logging.Logger.getLogger(name);
	}
	
	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
	
}
