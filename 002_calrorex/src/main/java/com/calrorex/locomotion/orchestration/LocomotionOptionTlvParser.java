/*
 * Rebuilds a LocomotionOption from a key-value map such as the one LocomotionOptionTlvConverter
 * makes. Each key that is present is copied into a fresh Builder, and each absent key leaves the
 * Builder's value. The built option is delivered through a promise that is already resolved when
 * returned, so callers chain on it the same way as on slower parsers.
 */
package com.calrorex.locomotion.orchestration;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.orchestration.OptionParser;
import com.calrorex.orchestration.ParseException;

import java.util.HashMap;

/**
 * {@link OptionParser} implementation for LocomotionOption, from the keys of
 * LocomotionOptionTlvConverter. Absent keys leave the Builder's defaults; the turning axis comes
 * as a Byte from the TLV parsers and the duration as an Integer.
 */
public class LocomotionOptionTlvParser
        implements OptionParser<HashMap<String, Object>, LocomotionOption> {

    @Override
    public Promise<LocomotionOption, ParseException> parse(HashMap<String, Object> tlv) {
        // Never rejected here: a value of the wrong type throws ClassCastException out of parse
        // instead of failing the promise.
        DeferredObject<LocomotionOption, ParseException> deferred = new DeferredObject<>();
        LocomotionOption.Builder builder = new LocomotionOption.Builder();
        if (tlv.containsKey(LocomotionOptionTlvConverter.MOVING_ANGLE)) {
            builder.setMovingAngle((Float) tlv.get(LocomotionOptionTlvConverter.MOVING_ANGLE));
        }
        if (tlv.containsKey(LocomotionOptionTlvConverter.MOVING_DISTANCE)) {
            builder.setMovingDistance(
                    (Float) tlv.get(LocomotionOptionTlvConverter.MOVING_DISTANCE));
        }
        if (tlv.containsKey(LocomotionOptionTlvConverter.MOVING_SPEED)) {
            builder.setMovingSpeed((Float) tlv.get(LocomotionOptionTlvConverter.MOVING_SPEED));
        }
        if (tlv.containsKey(LocomotionOptionTlvConverter.TURNING_ANGLE)) {
            builder.setTurningAngle((Float) tlv.get(LocomotionOptionTlvConverter.TURNING_ANGLE));
        }
        if (tlv.containsKey(LocomotionOptionTlvConverter.TURNING_SPEED)) {
            builder.setTurningSpeed((Float) tlv.get(LocomotionOptionTlvConverter.TURNING_SPEED));
        }
        // Read through Number, so both an Integer from the converter and a Long work; longValue
        // widens either one without loss.
        if (tlv.containsKey(LocomotionOptionTlvConverter.DURATION_IN_OPTION)) {
            builder.setDuration(((Number) tlv.get(
                    LocomotionOptionTlvConverter.DURATION_IN_OPTION)).longValue());
        }
        // Number covers both the Byte of the TLV parsers and an Integer; for example, a Byte 2
        // becomes the int 2.
        if (tlv.containsKey(LocomotionOptionTlvConverter.TURNING_AXIS)) {
            builder.setTurningAxis(((Number) tlv.get(
                    LocomotionOptionTlvConverter.TURNING_AXIS)).intValue());
        }
        deferred.resolve(builder.build());
        return deferred.promise();
    }
}
