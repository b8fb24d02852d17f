/*
 * Stand-in for the outside toolkit's logger (com.lordara.common.logger): hands each call on to the
 * log4j 1.2 API (reload4j), which has the same calls.
 */
package com.lordara.common.logger;

public class Logger {
    private final org.apache.log4j.Logger log;

    private Logger(org.apache.log4j.Logger log) {
        this.log = log;
    }

    public static Logger getLogger(Class clazz) {
        return new Logger(org.apache.log4j.Logger.getLogger(clazz));
    }

    public void debug(Object msg) { log.debug(msg); }
    public void debug(Object msg, Throwable t) { log.debug(msg, t); }
    public void error(Object msg) { log.error(msg); }
    public void error(Object msg, Throwable t) { log.error(msg, t); }
    public boolean isDebugEnabled() { return log.isDebugEnabled(); }
}
