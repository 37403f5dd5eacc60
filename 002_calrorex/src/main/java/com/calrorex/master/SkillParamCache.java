/*
 * Keeps directives by request id in a concurrent map, so they can be added, looked up and removed
 * from different threads.
 */
package com.calrorex.master;

import com.calrorex.skill.Directive;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Directives dispatched from this process, whole (their object param too), by the id of the
 * request that carries them, until the call ends.
 */
public class SkillParamCache {

    private final ConcurrentHashMap<String, Directive> mDirectives = new ConcurrentHashMap<>();

    public void addDirective(String requestId, Directive directive) {
        // A second directive for the same id replaces the first; an entry stays until
        // removeDirective is called.
        mDirectives.put(requestId, directive);
    }

    /**
     * @return the directive, or null when it was not dispatched from this process
     */
    public Directive getDirective(String requestId) {
        return mDirectives.get(requestId);
    }

    public void removeDirective(String requestId) {
        mDirectives.remove(requestId);
    }

}
