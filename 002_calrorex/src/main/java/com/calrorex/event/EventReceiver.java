/*
 * Receives a subscribed topic's path and its decoded parameter, which may be null.
 */
package com.calrorex.event;

import com.calrorex.context.RobotContext;

public interface EventReceiver<T> {

    void onReceive(RobotContext context, String topPath, T param);

}
