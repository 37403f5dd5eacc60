package com.calrorex.event;

import java.util.Map;

/**
 * Destination for events written by ESink.w. DefaultEventSink is its implementation.
 */
public interface EventSink {

    /**
     * @param event               事件名称
     * @param segmentation          上报参数
     */
    void write(String event, Map<String, String> segmentation);

}
