/*
 * Builds an ExpressingOption from an emotion Uri, with loops set to 1 and sticky set to true, and
 * returns it in an already-resolved promise.
 */
package com.calrorex.emotion.orchestration;

import android.net.Uri;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.orchestration.OptionParser;
import com.calrorex.orchestration.ParseException;

public class ExpressOptionTlvParser implements OptionParser<Uri, ExpressingOption> {

    @Override
    public Promise<ExpressingOption, ParseException> parse(Uri uri) {
        DeferredObject<ExpressingOption, ParseException> deferred = new DeferredObject<>();
        // Nothing here can fail, so the promise never rejects with a ParseException.
        deferred.resolve(
                new ExpressingOption.Builder(uri).setLoops(1).setSticky(true).build()
        );

        return deferred.promise();
    }
}
