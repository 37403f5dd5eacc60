/*
 * Parses a source asynchronously into an option, failing with ParseException.
 */
package com.calrorex.orchestration;

import com.calrorex.async.Promise;

public interface OptionParser<S, O> {

    Promise<O, ParseException> parse(S source);
}
