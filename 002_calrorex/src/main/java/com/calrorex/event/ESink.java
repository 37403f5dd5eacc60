package com.calrorex.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Event Sink. 使用示例：
 *
 * <pre>
 * 格式一：ESink.w(&quot;event1.name&quot;, &quot;key1&quot;, &quot;value1&quot;, &quot;key2&quot;, &quot;value2&quot;);
 * 格式二：ESink.w(&quot;event2.name&quot;);
 * </pre>
 */
public class ESink {

    /**
     * @param event                事件名称
     * @param segmentationKeyValue 上报参数 key value 值成对
     *                                 注意：上报参数的 key 不能为空。
     */
    public static void w(String event, String... segmentationKeyValue) {
        // Keys and values alternate, so an odd count such as ("k1", "v1", "k2") is rejected before
        // conversion.
        if (segmentationKeyValue.length % 2 != 0) {
            throw new IllegalArgumentException("Argument segmentationKeyValues length is odd number.");
        }

        w(event, convertToMap(segmentationKeyValue));
    }

    /**
     * @param event      事件名称
     * @param segmentation 上报参数
     */
    public static void w(String event, Map<String, String> segmentation) {
        // The event goes to DefaultEventSink, which forwards it to DefaultEventSource.
        DefaultEventSink.get().write(event, segmentation);
    }

    /**
     * ("k1", "v1", "k2", "v2") becomes {k1=v1, k2=v2}. A repeated key keeps its last value, and a
     * null key throws from isEmpty.
     */
    private static Map<String, String> convertToMap(String[] segmentationKeyValue) {
        Map<String, String> segmentation = new HashMap<>();
        for (int i = 0; i < segmentationKeyValue.length; i += 2) {
            String key = segmentationKeyValue[i];
            String value = segmentationKeyValue[i + 1];

            if (key.isEmpty()) {
                throw new IllegalArgumentException(
                        "segmentationKeyValues[" + i + "] can not be empty."
                );
            }

            segmentation.put(key, value);
        }

        return segmentation;
    }

}
