/*
 * Gives each caller a new Logger for the tag; loggers are not cached or shared.
 */
package com.calrorex.master.log;

import com.calrorex.ulog.Logger;

/**
 * Loggers of the master's parts in the app.
 */
public final class MasterLoggerFactory {

    private MasterLoggerFactory() {
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

}
