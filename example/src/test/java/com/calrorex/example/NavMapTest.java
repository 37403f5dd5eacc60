/*
 * Calls the navigation.map service by path through a ParcelableCallAdapter on the global context,
 * instead of through a manager. Two call overloads send either a string id wrapped in StringValue
 * or a whole NavMap, and both expect a NavMap back. names lists every map as "id: name". One test
 * adds, lists, reads, modifies, sets and unsets the current map, and removes a map. failure
 * returns the code of an expected CallException.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.navigation.NavMap;
import com.calrorex.navigation.NavMapException;
import com.calrorex.navigation.NavMapList;
import com.calrorex.parcelable.StringValue;
import com.calrorex.transport.message.CallException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The navigation maps through the service's paths, as a client calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class NavMapTest {

    /**
     * Passes each call failure through unchanged, so a thrown CallException keeps the code the
     * service gave it.
     */
    private static final CallAdapter.FConverter<CallException> AS_IS =
            new CallAdapter.FConverter<CallException>() {
                @Override
                public CallException convertFail(CallException e) {
                    return e;
                }
            };

    private ParcelableCallAdapter mMaps;

    @Before
    public void setUp() {
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("navigation.map"));
        mMaps = new ParcelableCallAdapter(Robot.globalContext(), "navigation.map");
    }

    /**
     * A null id sends a null payload; the current and current/unset paths are called this way.
     */
    private NavMap call(String path, String id) throws Exception {
        return Run.result(mMaps.call(path, id == null ? null : new StringValue(id), NavMap.class,
                AS_IS));
    }

    private NavMap call(String path, NavMap navMap) throws Exception {
        return Run.result(mMaps.call(path, navMap, NavMap.class, AS_IS));
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (NavMap navMap : Run.result(mMaps.call("/navigation/map/list", NavMapList.class, AS_IS))
                .getNavMapList()) {
            names.add(navMap.getId() + ": " + navMap.getName());
        }
        return names;
    }

    @Test
    public void mapsAreAddedModifiedMadeCurrentAndRemovedAndAnUnknownIdFails() throws Exception {
        call("/navigation/map/add", new NavMap.Builder("hall").setName("Hall").build());
        call("/navigation/map/add", new NavMap.Builder("kitchen").setName("Kitchen").build());
        // The list is expected in the order the maps were added.
        assertEquals("[hall: Hall, kitchen: Kitchen]", names().toString());
        assertEquals("Kitchen", call("/navigation/map", "kitchen").getName());

        call("/navigation/map/modify", new NavMap.Builder("hall").setName("Big hall").build());
        assertEquals("Big hall", call("/navigation/map", "hall").getName());

        assertEquals("hall", call("/navigation/map/current/set", "hall").getId());
        // The cast picks the String overload, since a bare null would match both call methods.
        assertEquals("hall", call("/navigation/map/current", (String) null).getId());
        // Unsetting returns the map that was current. A read of the current map afterwards fails
        // with CODE_NAV_MAP_NOT_FOUND.
        assertEquals("hall", call("/navigation/map/current/unset", (String) null).getId());
        assertEquals(NavMapException.CODE_NAV_MAP_NOT_FOUND,
                failure("/navigation/map/current", null));

        assertEquals("kitchen", call("/navigation/map/remove", "kitchen").getId());
        assertEquals("[hall: Big hall]", names().toString());
        assertEquals(NavMapException.CODE_NAV_MAP_NOT_FOUND,
                failure("/navigation/map", "kitchen"));
    }

    /**
     * fail() throws an AssertionError, which this catch does not take, so a call that succeeds
     * fails the test. The return 0 is never reached.
     */
    private int failure(String path, String id) throws Exception {
        try {
            call(path, id);
            fail();
            return 0;
        } catch (CallException e) {
            return e.getCode();
        }
    }

}
