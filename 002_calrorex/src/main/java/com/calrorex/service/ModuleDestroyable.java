/*
 * Interface a module implements to be told to release what it holds.
 */
package com.calrorex.service;

/**
 * A module that releases its resources when the service holding it is destroyed.
 */
public interface ModuleDestroyable {

    void destroyModule();
}
