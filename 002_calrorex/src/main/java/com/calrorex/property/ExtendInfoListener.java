package com.calrorex.property;

/**
 * 外展信息回调
 */
public interface ExtendInfoListener {

    /**
     * 回调
     *
     * @param extendInfoEvent 事件参数
     */
    void onCallBack(ExtendInfoEvent extendInfoEvent);
}
