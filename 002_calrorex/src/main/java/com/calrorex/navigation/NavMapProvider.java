/*
 * Asynchronous map store: every operation answers through a Promise that settles with a NavMap, or
 * a list of them, or fails with a NavMapException. Add, modify and remove work on maps by id,
 * while get, set and unset manage which single map is current.
 */
package com.calrorex.navigation;

import com.calrorex.async.Promise;

import java.util.List;

/**
 * Keeps the robot's navigation maps, and which one is current. Declared as the module of the
 * navigation map service.
 */
public interface NavMapProvider {

    Promise<List<NavMap>, NavMapException> getNavMapList();

    Promise<NavMap, NavMapException> getNavMap(String id);

    Promise<NavMap, NavMapException> addNavMap(NavMap navMap);

    /**
     * Replaces the map of the same id.
     */
    Promise<NavMap, NavMapException> modifyNavMap(NavMap navMap);

    /**
     * @return a promise of the removed map
     */
    Promise<NavMap, NavMapException> removeNavMap(String id);

    Promise<NavMap, NavMapException> getCurrentNavMap();

    /**
     * @return a promise of the map made current
     */
    Promise<NavMap, NavMapException> setCurrentNavMap(String id);

    /**
     * @return a promise of the map that was current
     */
    Promise<NavMap, NavMapException> unsetCurrentNavMap();

}
