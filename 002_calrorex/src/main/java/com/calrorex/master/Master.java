/*
 * Process-wide singleton that sets up the framework runtime. initialize creates Unsafe with the
 * application context and then the Master, and later calls return the existing instance. connect
 * hands the master's end of the link to the single MasterConnection held by Unsafe.
 */
package com.calrorex.master;

import android.content.Context;

import com.calrorex.marshall.MarshallerFactory;
import com.calrorex.transport.connection.Connection;

/**
 * The runtime of an app on the robot. Initialize it in Application.onCreate; the master binds to
 * the app through {@link #connect(Connection)}.
 */
public final class Master {

    /**
     * Volatile, so get can read it without taking the lock that initialize holds.
     */
    private static volatile Master sMaster;

    private Master() {
    }

    /**
     * Initializes the runtime once; later calls return the same Master.
     */
    public static synchronized Master initialize(Context context) {
        if (sMaster == null) {
            Context applicationContext = context.getApplicationContext();
            // Falls back to the given context when getApplicationContext returns null.
            Unsafe.initialize(applicationContext == null ? context : applicationContext);
            sMaster = new Master();
        }
        return sMaster;
    }

    /**
     * @throws IllegalStateException before {@link #initialize(Context)}
     */
    public static Master get() {
        Master master = sMaster;
        if (master == null) {
            throw new IllegalStateException("Master is not initialized.");
        }
        return master;
    }

    /**
     * Links the app with the master's end of the connection.
     *
     * @return the app's end, which the master writes to
     */
    public Connection connect(Connection master) {
        MasterConnection connection = Unsafe.get().getMasterConnectionInternal();
        // A later call replaces the stored end; the same app-side connection is always returned.
        connection.connect(master);
        return connection;
    }

    /**
     * Lets events and directives carry params of another content type.
     */
    public void addMarshallerFactory(String contentType, MarshallerFactory factory) {
        Unsafe.get().addMarshallerFactory(contentType, factory);
    }

}
