/*
 * Extends DFConverter with a reader for each progress result of a sticky directive call.
 */
package com.calrorex.master.adapter;

import com.calrorex.skill.DirectiveResult;

/**
 * Turns a directive's progress, result or failure into the caller's types.
 */
public interface DFPConverter<D, E extends Throwable, P> extends DFConverter<D, E> {

    P convertProgress(DirectiveResult result) throws E;

}
