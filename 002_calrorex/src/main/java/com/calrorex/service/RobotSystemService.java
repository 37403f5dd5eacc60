/*
 * Base for system-level services. It adds careful publishing and access to the Android application
 * context, both obtained from its own Unsafe reference rather than through the context delegate.
 */
package com.calrorex.service;

import android.content.Context;

import com.calrorex.master.Unsafe;

/**
 * 系统（内核）级服务继承此类。
 */
public abstract class RobotSystemService extends RobotService {

    private final Unsafe mUnsafe;

    public RobotSystemService() {
        // The superclass keeps its own Unsafe in a private field, so this class fetches another
        // reference.
        mUnsafe = Unsafe.get();
    }

    public void publishCarefully(String event) {
        mUnsafe.getPublisher().publishCarefully(event);
    }

    public void publishCarefully(String event, Object eventParam, String contentType) {
        mUnsafe.getPublisher().publishCarefully(event, eventParam, contentType);
    }

    public Context getApplicationContext() {
        return mUnsafe.getApplicationContext();
    }
}
