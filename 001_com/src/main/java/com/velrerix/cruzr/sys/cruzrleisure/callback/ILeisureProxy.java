/*
 * Declares the calls this app makes to the leisure service in another process through Hermes. Each
 * call carries the caller's package name, and update and enableLeisure report their outcome later
 * through an InjectLeisureListener.
 */
package com.velrerix.cruzr.sys.cruzrleisure.callback;

import com.velrerix.cruzr.sys.cruzrleisure.entity.Leisure;
import com.velrerix.cruzr.sys.cruzrleisure.entity.LeisureOptions;

import java.util.ArrayList;

import xiaofei.library.hermes.annotation.ClassId;
import xiaofei.library.hermes.annotation.MethodId;

/**
 * Hermes pairs this interface and each method with the remote side by these id strings, so they
 * must stay equal to the ids used there.
 */
@ClassId("LeisureProxy ")
public interface ILeisureProxy {

    @MethodId("wakeup")
    void wakeup(String action , String pkg);

    @MethodId("prohibitedLeisure")
    void prohibitedLeisure(String pkg);

    @MethodId("unProhibitedLeisure")
    void unProhibitedLeisure(String pkg);

    @MethodId("getLeisures")
    ArrayList<Leisure> getLeisures(String pkg);

    @MethodId("getLeisure")
    Leisure getLeisure(String pkg, String key);

    @MethodId("update")
    void update(String pkg, LeisureOptions options, InjectLeisureListener listener);

    @MethodId("enableLeisure")
    void enableLeisure(String pkg, String key, boolean isEnable, InjectLeisureListener listener);
}
