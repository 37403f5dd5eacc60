/*
 * Maps a track type string to the TLV converter for that kind of option, creating a new converter
 * instance on every call instead of caching one.
 */
package com.calrorex.orchestration;

import com.calrorex.audio.orchestration.PlayOptionTlvConverter;
import com.calrorex.emotion.orchestration.ExpressOptionTlvConverter;
import com.calrorex.locomotion.orchestration.LocomotionOptionTlvConverter;
import com.calrorex.motion.orchestration.PerformingOptionTlvConverter;
import com.calrorex.servo.orchestration.RotationOptionTlvConverter;

/**
 * 创建 {@link com.calrorex.orchestration.OptionConverter}
 */
public class DefaultOptionConverterFactory implements OptionConverterFactory {

    @Override
    public OptionConverter createOptionConverter(String type) {
        // Matching is exact and case-sensitive; calling equals on the literal means a null type
        // simply fails every test and, like any other unlisted string such as "light", reaches the
        // IllegalArgumentException.
        if ("motion".equals(type)) {
            return new PerformingOptionTlvConverter();
        } else if ("emotion".equals(type)) {
            return new ExpressOptionTlvConverter();
        } else if ("locomotion".equals(type)) {
            return new LocomotionOptionTlvConverter();
        } else if ("audio".equals(type)) {
            return new PlayOptionTlvConverter();
        } else if ("servo".equals(type)) {
            return new RotationOptionTlvConverter();
        } else {
            throw new IllegalArgumentException("Unsupported option type.");
        }
    }
}
