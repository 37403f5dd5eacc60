/*
 * Static factory that builds a new Logger for every tag asked for; nothing is cached.
 */
package com.calrorex.ulog;

/**
 * Loggers of the framework's own classes.
 */
public final class FwLoggerFactory {

    private FwLoggerFactory() {
    }

    /**
     * Two calls with the same tag give two distinct Logger objects that write under the same tag.
     */
    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

}
