/*
 * Returns the option converter to use for a given track type.
 */
package com.calrorex.orchestration;

public interface OptionConverterFactory {

    OptionConverter createOptionConverter(String trackType);
}
