/*
 * Thin wrapper over android.util.Log that fixes the tag once and sends every message through
 * format, so callers pass printf-style arguments instead of building strings.
 */
package com.calrorex.ulog;

import android.util.Log;

/**
 * Writes to logcat under one tag. A message is formatted only when arguments are given.
 */
public class Logger {

    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    public void i(String msg, Object... args) {
        Log.i(mTag, format(msg, args));
    }

    public void w(String msg, Object... args) {
        Log.w(mTag, format(msg, args));
    }

    public void e(String msg, Object... args) {
        Log.e(mTag, format(msg, args));
    }

    public void e(Throwable t) {
        // String.valueOf turns a null message into the text "null", so Log.e always gets a string,
        // and the throwable's stack trace is logged with it.
        Log.e(mTag, String.valueOf(t.getMessage()), t);
    }

    public void e(Throwable t, String msg, Object... args) {
        Log.e(mTag, format(msg, args), t);
    }

    /**
     * Formats only when arguments are given, so a bare message with a percent sign, such as "done
     * 100%", is logged as is instead of being parsed as a pattern; with arguments, msg must be a
     * valid String.format pattern.
     */
    private static String format(String msg, Object... args) {
        return args.length > 0 ? String.format(msg, args) : msg;
    }

}
