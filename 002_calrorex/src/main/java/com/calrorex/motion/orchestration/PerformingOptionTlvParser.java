/*
 * Rebuilds a performing option from an action URI with default loops, offset and speed, and
 * returns an already resolved promise. A null URI makes the Builder throw IllegalArgumentException
 * here instead of rejecting the promise.
 */
package com.calrorex.motion.orchestration;

import android.net.Uri;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.motion.PerformingOption;
import com.calrorex.orchestration.OptionParser;
import com.calrorex.orchestration.ParseException;

public class PerformingOptionTlvParser implements OptionParser<Uri, PerformingOption> {

    @Override
    public Promise<PerformingOption, ParseException> parse(Uri uri) {
        DeferredObject<PerformingOption, ParseException> deferred = new DeferredObject<>();
        deferred.resolve(new PerformingOption.Builder(uri).build());

        return deferred.promise();
    }
}
