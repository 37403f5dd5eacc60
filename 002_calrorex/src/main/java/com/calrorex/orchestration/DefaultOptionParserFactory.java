/*
 * Maps a track type string to the TLV parser for that option kind, using the same five type names
 * as the converter factory and returning a fresh parser on each call.
 */
package com.calrorex.orchestration;

import com.calrorex.audio.orchestration.PlayOptionTlvParser;
import com.calrorex.emotion.orchestration.ExpressOptionTlvParser;
import com.calrorex.locomotion.orchestration.LocomotionOptionTlvParser;
import com.calrorex.motion.orchestration.PerformingOptionTlvParser;
import com.calrorex.servo.orchestration.RotationOptionTlvParser;

/**
 * 创建 {@link OptionParser}
 */
public class DefaultOptionParserFactory implements OptionParserFactory {

    @Override
    public OptionParser createOptionParser(String type) {
        // Type names are compared exactly and case-sensitively; a null type fails every equals
        // test and ends in the IllegalArgumentException rather than a NullPointerException.
        if ("motion".equals(type)) {
            return new PerformingOptionTlvParser();
        } else if ("emotion".equals(type)) {
            return new ExpressOptionTlvParser();
        } else if ("locomotion".equals(type)) {
            return new LocomotionOptionTlvParser();
        } else if ("audio".equals(type)) {
            return new PlayOptionTlvParser();
        } else if ("servo".equals(type)) {
            return new RotationOptionTlvParser();
        } else {
            throw new IllegalArgumentException("Unsupported option type.");
        }
    }
}
