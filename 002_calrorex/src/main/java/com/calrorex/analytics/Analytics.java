/*
 * Declares two calls: one returns the reporting strategy, the other takes an event to record.
 */
package com.calrorex.analytics;

/**
 * The robot's analytics module: it records the app's events and tells how it reports them. The
 * app declares it with ServiceModules; AnalyticsContentProvider serves it to other apps.
 */
public interface Analytics {

    Strategy getStrategy();

    void recordEvent(Event event);

}
