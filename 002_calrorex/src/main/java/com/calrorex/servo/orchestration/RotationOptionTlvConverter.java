/*
 * Flattens a RotationOption into a string-keyed map under the five key constants below, the shape
 * RotationOptionTlvParser reads back; each call builds a new map.
 */
package com.calrorex.servo.orchestration;

import com.calrorex.orchestration.OptionConverter;
import com.calrorex.servo.RotationOption;

import java.util.HashMap;

/**
 * {@link OptionConverter} implementation for RotationOption.
 */
public class RotationOptionTlvConverter implements OptionConverter<HashMap<String, Object>, Object> {

    // options in tlv
    public static final String SERVOID = "servoId";
    public static final String ANGLE = "angle";
    public static final String ANGLEABSOLUTE = "angleAbsolute";
    public static final String SPEED = "speed";
    public static final String DURATION_IN_OPTION = "durationInOption";

    @Override
    public HashMap<String, Object> convert(Object object) {
        // Any argument that is not a RotationOption fails here with ClassCastException.
        RotationOption option = (RotationOption) object;
        HashMap<String, Object> result = new HashMap<>();
        result.put(ANGLE, option.getAngle());
        result.put(ANGLEABSOLUTE, option.isAngleAbsolute());
        // Duration is narrowed to int, matching the Integer cast the parser applies to this key.
        result.put(DURATION_IN_OPTION, (int) option.getDuration());
        result.put(SERVOID, option.getServoId());
        result.put(SPEED, option.getSpeed());
        return result;
    }
}
