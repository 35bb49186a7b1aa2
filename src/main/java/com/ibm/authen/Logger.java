/*
 * One shared instance, reached through getInstance, sends its text to the "com.ibm.authen"
 * java.util.logging logger, where it shows only if that logger lets FINE through.
 */
package com.ibm.authen;

/**
 * 日志输出, writes debug messages through java.util.logging at its debug level (FINE).
 */
public class Logger {
    private static final Logger instance = new Logger();
    private final java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.ibm.authen");

    public static Logger getInstance() {
        return instance;
    }

    public void debug(String message) {
        log.fine(message);
    }
}
