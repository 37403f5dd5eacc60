/*
 * Contract that reduces a byte buffer, with a separately given length, to one float.
 */
package com.calrorex.speech;

public interface VolumeCalculator {

    /*
     * 计算音量的大小
     */
    float calculateVolume(byte[] bytes, long bytesLength);
}
