package com.calrorex.master.adapter;

import com.calrorex.skill.DirectiveResult;

/**
 * Turns a directive's result, or its failure, into the caller's types.
 */
public interface DFConverter<T, E extends Throwable> extends FConverter<E> {

    /**
     * @param result the skill's result, or null when it sent none
     */
    T convertDone(DirectiveResult result) throws E;

}
