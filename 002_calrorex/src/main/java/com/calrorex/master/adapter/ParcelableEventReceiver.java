/*
 * Base for event receivers whose param is a Parcelable of one class. Subclasses give that class,
 * which getParameterClass returns, and implement onReceive for the typed event.
 */
package com.calrorex.master.adapter;

import android.os.Parcelable;

import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;

/**
 * Receives events whose param is a Parcelable of one class.
 */
public abstract class ParcelableEventReceiver<T extends Parcelable> implements EventReceiver<T> {

    private final Class<T> mParameterClass;

    public ParcelableEventReceiver(Class<T> parameterClass) {
        mParameterClass = parameterClass;
    }

    public Class<T> getParameterClass() {
        return mParameterClass;
    }

    @Override
    public abstract void onReceive(RobotContext context, String action, T event);

}
