package com.calrorex.event;

/**
 * Publishes events by topic. Each form comes as a plain and a "Carefully" variant, with or without
 * a parameter and its content type.
 */
public interface ConvenientPublisher {

    /**
     * @param topic 事件主题
     */
    void publish(String topic);

    /**
     * @param topic 事件主题
     * @param parameterObj 事件参数
     * @param contentType 事件参数内容类型
     */
    void publish(String topic, Object parameterObj, String contentType);

    /**
     * @param topic 事件主题
     */
    void publishCarefully(String topic);

    /**
     * @param topic 事件主题
     * @param parameterObj 事件参数
     * @param contentType 事件参数内容类型
     */
    void publishCarefully(String topic, Object parameterObj, String contentType);
}
