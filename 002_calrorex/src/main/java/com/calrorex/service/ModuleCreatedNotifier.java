/*
 * Callback through which a ModuleCreator hands back the module it built.
 */
package com.calrorex.service;

/**
 * Receives a module once its {@link ModuleCreator} has made it.
 */
public interface ModuleCreatedNotifier<T> {

    void notifyModuleCreated(T module);
}
