/*
 * Factory callback that delivers its module through the notifier instead of returning it, so
 * creation may finish asynchronously.
 */
package com.calrorex.service;

/**
 * Makes the module behind a module interface, as declared by the host app through
 * {@link ServiceModules#declare}. The module is handed to the notifier, now or later.
 */
public interface ModuleCreator<T> {

    void createModule(Class<T> moduleInterface, ModuleCreatedNotifier<T> notifier);
}
