/*
 * Reports the outcome of a remote update or enable call.
 */
package com.velrerix.cruzr.sys.cruzrleisure.callback;

import xiaofei.library.hermes.annotation.ClassId;

@ClassId("InjectLeisureListener ")
public interface InjectLeisureListener {

    void onDone();

    void onFail(String message);
}
