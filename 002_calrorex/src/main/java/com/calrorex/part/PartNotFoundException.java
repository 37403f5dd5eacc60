/*
 * A checked exception, so callers of getPart must handle or declare it. The message is optional.
 */
package com.calrorex.part;

/**
 * No connected part has the id asked for, or the part service could not be asked.
 */
public class PartNotFoundException extends Exception {

    public PartNotFoundException() {
    }

    public PartNotFoundException(String message) {
        super(message);
    }

}
