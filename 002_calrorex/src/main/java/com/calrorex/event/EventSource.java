package com.calrorex.event;

import java.util.Collection;

/**
 * Lets listeners register for named events. DefaultEventSource is its implementation.
 */
public interface EventSource {

    /**
     * 注册事件监听器。
     *
     * @param listener 事件监听器
     * @param events 待监听的事件
     */
    void registerEventListener(EventListener listener, Collection<String> events);

    /**
     * 卸载事件监听器。
     *
     * @param listener 事件监听器
     */
    void unregisterEventListener(EventListener listener);

}
