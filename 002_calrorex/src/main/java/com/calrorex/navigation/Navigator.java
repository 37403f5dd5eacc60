/*
 * Service interface of the robot's navigator: a blocking location query, two long-running
 * operations that return progressive promises, a status flag for each, and registration of
 * location listeners.
 */
package com.calrorex.navigation;

import com.calrorex.async.ProgressivePromise;

/**
 * The robot's navigator: where it is, locating itself on the current map, and going to a
 * location. Declared as a module of the "navigation" service; NavigatorProxy is its client.
 */
public interface Navigator {

    Location getCurrentLocation() throws LocationException;

    /**
     * Resolves with the located Location, reporting LocatingProgress on the way.
     */
    ProgressivePromise<Location, LocatingException, LocatingProgress> locateSelf(
            LocatingOption option);

    boolean isLocatingSelf();

    boolean isSelfLocated();

    ProgressivePromise<Void, NavigationException, NavigationProgress> navigate(
            NavigationOption option);

    boolean isNavigating();

    void registerListener(LocationListener listener);

    void unregisterListener(LocationListener listener);

}
