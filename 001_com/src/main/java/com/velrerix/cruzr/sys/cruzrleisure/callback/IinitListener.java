/*
 * Callback fired once, when the leisure service first connects.
 */
package com.velrerix.cruzr.sys.cruzrleisure.callback;

public interface IinitListener {
    void onInit();
}
