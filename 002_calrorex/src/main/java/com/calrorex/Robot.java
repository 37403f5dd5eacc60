/*
 * Gives apps one entry point to the robot runtime: initialize delegates to Master, and
 * globalContext wraps whatever Unsafe.get() returns in a GlobalContext, built once and then
 * shared.
 */
package com.calrorex;

import android.content.Context;

import com.calrorex.context.GlobalContext;
import com.calrorex.master.Master;
import com.calrorex.master.Unsafe;

/**
 * The robot as an app sees it: its global context.
 */
public final class Robot {

    private static GlobalContext sGlobalContext;

    private Robot() {
    }

    /**
     * Initializes the runtime if the app has not; calling it again does nothing.
     */
    public static void initialize(Context context) {
        Master.initialize(context);
    }

    /**
     * @throws IllegalStateException before the runtime is initialized
     */
    public static synchronized GlobalContext globalContext() {
        // Built on the first call under the class lock, so concurrent callers all receive the same
        // instance.
        if (sGlobalContext == null) {
            sGlobalContext = new GlobalContext(Unsafe.get());
        }
        return sGlobalContext;
    }

}
