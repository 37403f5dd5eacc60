/*
 * Told through initOver each time the persist service connection is established.
 */
package com.velrerix.cruzr.persistmanager;

public interface IPersistInitListener {

    void initOver();
}
