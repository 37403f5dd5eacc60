/*
 * Static map from module interface to its creator. declare stores or replaces an entry, and
 * getModuleCreator reads one and throws ModuleNotFoundException when none exists. Nothing removes
 * entries, so they last for the life of the process.
 */
package com.calrorex.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-wide registry of module creators by module interface. The host app declares them in
 * its Application.onCreate; system services and providers look them up when they start.
 */
public final class ServiceModules {

    /**
     * ConcurrentHashMap allows declarations and lookups from different threads. It rejects null
     * keys and values, so declare with a null argument throws NullPointerException.
     */
    private static final ConcurrentHashMap<Class<?>, ModuleCreator<?>> sCreators = new ConcurrentHashMap<>();

    private ServiceModules() {
    }

    /**
     * A later declaration for the same interface replaces the earlier one.
     */
    public static <T> void declare(Class<T> moduleInterface, ModuleCreator<T> creator) {
        sCreators.put(moduleInterface, creator);
    }

    @SuppressWarnings("unchecked")
    public static <T> ModuleCreator<T> getModuleCreator(Class<T> moduleInterface) throws ModuleNotFoundException {
        // The unchecked cast holds because declare's signature stores each creator only under the
        // Class of its own type parameter.
        ModuleCreator<T> creator = (ModuleCreator<T>) sCreators.get(moduleInterface);
        if (creator == null) {
            throw new ModuleNotFoundException("Module " + moduleInterface.getName() + " NOT declared.");
        }
        return creator;
    }
}
