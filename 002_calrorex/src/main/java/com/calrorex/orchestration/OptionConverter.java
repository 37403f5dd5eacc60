/*
 * Converts a track option of type O into a value of type D.
 */
package com.calrorex.orchestration;

public interface OptionConverter<D, O>{

    D convert(O option);
}
