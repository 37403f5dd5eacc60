/*
 * Rebuilds a RotationOption from a string-keyed map and hands it back through an already resolved
 * promise.
 */
package com.calrorex.servo.orchestration;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.orchestration.OptionParser;
import com.calrorex.orchestration.ParseException;
import com.calrorex.servo.RotationOption;

import java.util.HashMap;

/**
 * {@link OptionParser} implementation for RotationOption.
 */
public class RotationOptionTlvParser implements OptionParser<HashMap<String, Object>, RotationOption> {

    @Override
    public Promise<RotationOption, ParseException> parse(HashMap<String, Object> tlv) {
        DeferredObject<RotationOption, ParseException> deferred = new DeferredObject<>();
        // servoId is read without a presence check; for the remaining fields, absent keys leave
        // the builder's defaults.
        RotationOption.Builder builder = new RotationOption.Builder((String) tlv.get("servoId"));
        if (tlv.containsKey("angle")) {
            // Values must be exactly Float, Boolean and Integer, so a Double angle throws
            // ClassCastException here rather than rejecting the promise.
            builder.setAngle((Float) tlv.get("angle"));
        }
        if (tlv.containsKey("angleAbsolute")) {
            builder.setAngleAbsolute((Boolean) tlv.get("angleAbsolute"));
        }
        if (tlv.containsKey("speed")) {
            builder.setSpeed((Float) tlv.get("speed"));
        }
        if (tlv.containsKey("durationInOption")) {
            builder.setDuration((Integer) tlv.get("durationInOption"));
        }
        // The promise is resolved synchronously, and this method never rejects it.
        deferred.resolve(builder.build());
        return deferred.promise();
    }
}
