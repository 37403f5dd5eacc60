/*
 * Builds a play option from a URI and returns it through a promise that is already resolved, so
 * this parse never fails and does no asynchronous work.
 */
package com.calrorex.audio.orchestration;

import android.net.Uri;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.audio.PlayOption;
import com.calrorex.orchestration.OptionParser;
import com.calrorex.orchestration.ParseException;

public class PlayOptionTlvParser implements OptionParser<Uri, PlayOption> {

    @Override
    public Promise<PlayOption, ParseException> parse(Uri uri) {
        // Always uses the fixed stream type 2.
        DeferredObject<PlayOption, ParseException> deferredObject = new DeferredObject<>();
        deferredObject.resolve(new PlayOption.Builder(uri, PlayOption.STREAM_MUSIC).build());
        return deferredObject.promise();
    }
}
