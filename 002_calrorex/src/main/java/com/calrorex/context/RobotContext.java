package com.calrorex.context;

import com.calrorex.async.Promise;
import com.calrorex.event.EventReceiver;
import com.calrorex.skill.exception.DispatchException;

/**
 * Contract every robot context offers: event subscribe and publish, system service lookup, and
 * directive dispatch.
 */
public interface RobotContext {

    /**
     * 订阅事件
     *
     * @param receiver       事件接收器
     * @param parameterClass 参数类型
     * @param topic          分类
     */
    <T> void subscribe(EventReceiver<T> receiver, Class<T> parameterClass, String topic);

    /**
     * 取消订阅事件
     *
     * @param receiver 事件接收器
     */
    void unsubscribe(EventReceiver<?> receiver);

    /**
     * Publishes a topic with no payload.
     */
    void publish(String topic);

    /**
     * contentType tells receivers how to read param.
     */
    void publish(String topic, Object param, String contentType);

    /**
     * 获取系统服务
     * 参见ServiceFetcher
     *
     * @param service 服务名称
     * @return service’s manager
     */
    <T> T getSystemService(String service);

    /**
     * 发送指令
     *
     * @param action 指令动作
     * @param param  参数
     * @return 操作进度
     */
    Promise<Void, DispatchException> dispatchDirective(String action, Object param);

    /**
     * 发送指令
     *
     * @param action 指令动作
     * @return 操作进度
     */
    Promise<Void, DispatchException> dispatchDirective(String action);
}
