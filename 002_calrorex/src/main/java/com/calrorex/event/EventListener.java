package com.calrorex.event;

import java.util.Map;

/**
 * Receives events written through the sink. DefaultEventSource calls it on the main thread.
 */
public interface EventListener {

    /**
     * @param event               事件名称
     * @param segmentation          上报参数
     */
    void onEvent(String event, Map<String, String> segmentation);

}
