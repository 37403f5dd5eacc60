/*
 * Checked exception whose message names the module interface that has no declared creator.
 */
package com.calrorex.service;

/**
 * No module creator was declared for the asked module interface.
 */
public class ModuleNotFoundException extends Exception {

    public ModuleNotFoundException(String message) {
        super(message);
    }
}
