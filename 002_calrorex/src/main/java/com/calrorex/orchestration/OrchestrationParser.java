/*
 * A single asynchronous parse step that resolves with an Orchestration or rejects with a
 * ParseException.
 */
package com.calrorex.orchestration;

import android.net.Uri;

import com.calrorex.async.Promise;

/**
 * Reads the orchestration at the Uri; failures arrive as a ParseException.
 */
public interface OrchestrationParser {

    Promise<Orchestration, ParseException> parse(Uri uri);
}
