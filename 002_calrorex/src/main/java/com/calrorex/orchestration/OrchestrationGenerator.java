/*
 * Generates output for an orchestration at a given Uri asynchronously, reporting failure as
 * GenerationException.
 */
package com.calrorex.orchestration;

import android.net.Uri;

import com.calrorex.async.Promise;

public interface OrchestrationGenerator {

    Promise<Void, GenerationException> generate(final Orchestration orchestration, final Uri uri);
}
