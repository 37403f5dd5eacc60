/*
 * Builds a lookup from call path to handler method by reflection over service classes and
 * publishes it as one unmodifiable map. load fills a local map first and swaps it in only at the
 * end. Readers of getCallMethodMap therefore see either the old map or the complete new one, never
 * a half-filled one, and a load that throws leaves the old map in place.
 */
package com.calrorex.annotation;

import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the {@link OnCall} methods of the declared service classes and keeps them by call path.
 */
public final class CallAnnotationsLoader {

    /**
     * volatile so that a map published by load on one thread is seen by getCallMethodMap on other
     * threads.
     */
    private static volatile Map<String, Method> sCallMethodMap = Collections.emptyMap();

    private CallAnnotationsLoader() {
    }

    /**
     * Scans the public methods of the given classes, inherited ones included, and replaces the
     * map of any earlier load. A path declared twice, or an {@link OnCall} method whose
     * parameters are not (Request, Responder), throws IllegalStateException.
     */
    public static void load(Collection<Class<?>> serviceClasses) {
        Map<String, Method> callMethodMap = new HashMap<>();
        for (Class<?> serviceClass : serviceClasses) {
            for (Method method : serviceClass.getMethods()) {
                OnCall onCall = method.getAnnotation(OnCall.class);
                if (onCall == null) {
                    continue;
                }

                // Compares the exact parameter list in order, so a method taking (Responder,
                // Request), or a subtype of either, is rejected.
                if (!Arrays.equals(method.getParameterTypes(), new Class<?>[]{Request.class, Responder.class})) {
                    throw new IllegalStateException("@OnCall method " + serviceClass.getName() + "."
                            + method.getName() + " must take (Request, Responder).");
                }

                // put returns the earlier method for the same path. That is how a duplicate is
                // caught, whether it comes from two classes or from one class seen twice in the
                // collection.
                Method previous = callMethodMap.put(onCall.path(), method);
                if (previous != null) {
                    throw new IllegalStateException("Call path " + onCall.path() + " declared twice: "
                            + previous.getDeclaringClass().getName() + "." + previous.getName() + " and "
                            + serviceClass.getName() + "." + method.getName());
                }
            }
        }

        sCallMethodMap = Collections.unmodifiableMap(callMethodMap);
    }

    /**
     * Returns the methods found by the last {@link #load}, keyed by path; empty before any load.
     */
    public static Map<String, Method> getCallMethodMap() {
        return sCallMethodMap;
    }
}
