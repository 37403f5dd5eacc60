/*
 * Flattens a LocomotionOption into a HashMap keyed by the string constants below, which
 * LocomotionOptionTlvParser reads back. convert takes an Object and casts it, so any other
 * argument type fails with ClassCastException. Every key is always written, so the map always
 * holds seven entries.
 */
package com.calrorex.locomotion.orchestration;

import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.orchestration.OptionConverter;

import java.util.HashMap;

/**
 * {@link OptionConverter} implementation for LocomotionOption. The generators unbox every key, so
 * each one is present: the floats as Float, the duration and the turning axis as Integer.
 */
public class LocomotionOptionTlvConverter implements OptionConverter<HashMap<String, Object>, Object> {

    // options in tlv
    public static final String DURATION_IN_OPTION = "durationInOption";
    public static final String MOVING_ANGLE = "movingAngle";
    public static final String MOVING_DISTANCE = "movingDistance";
    public static final String MOVING_SPEED = "movingSpeed";
    public static final String TURNING_ANGLE = "turningAngle";
    public static final String TURNING_SPEED = "turningSpeed";
    public static final String TURNING_AXIS = "turningAxis";

    @Override
    public HashMap<String, Object> convert(Object object) {
        // The cast throws ClassCastException if the argument is not a LocomotionOption.
        LocomotionOption option = (LocomotionOption) object;
        HashMap<String, Object> result = new HashMap<>();
        // The cast stores the duration as an Integer. The parser reads it back through
        // Number.longValue, so either boxed type is accepted there.
        result.put(DURATION_IN_OPTION, (int) option.getDuration());
        result.put(MOVING_ANGLE, option.getMovingAngle());
        result.put(MOVING_DISTANCE, option.getMovingDistance());
        result.put(MOVING_SPEED, option.getMovingSpeed());
        result.put(TURNING_ANGLE, option.getTurningAngle());
        result.put(TURNING_SPEED, option.getTurningSpeed());
        // Stored exactly as getTurningAxis returns it; the parser accepts any Number for this key.
        result.put(TURNING_AXIS, option.getTurningAxis());
        return result;
    }
}
