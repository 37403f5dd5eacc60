/*
 * Defines the two-step contract for playing a track whose segments carry options of type O: ready
 * prepares a track, then playSegment plays one segment's option from an offset. Each step reports
 * completion or a PlayException through a promise.
 */
package com.calrorex.orchestration;

import com.calrorex.async.Promise;

public interface TrackPlayer<O> {

    /**
     * 准备播放一条编排轨道。
     *
     * @param track 编排轨道
     * @return 当准备工作完成时，其结果Promise将会调用resolve回调；产生异常时，其结果Promise将会调用reject回调
     */
    Promise<Void, PlayException> ready(Track<O> track);

    /**
     * 播放编排轨道的一个片段。
     *
     * @param track  编排轨道，应先调用{@link #ready(Track)}方法。
     * @param offsetTime 片段内开始播放的偏移时间。
     * @param option 片段播放相关的配置参数。
     * @return 当本片段播放完成时，其结果promise将会调用resolve回调；产生异常时会调用reject回调
     */
    Promise<Void, PlayException> playSegment(Track<O> track, long offsetTime, O option);
}
