// Stand-in for the robot's navigation maps: plain maps kept in memory, no mapping behind them.
package stubs.navigation;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.navigation.NavMap;
import com.calrorex.navigation.NavMapException;
import com.calrorex.navigation.NavMapProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Maps by id, in the order they were added, and the id of the current one. Each operation is
 * settled at once. All state is touched on the main looper.
 */
public class NavMapProviderStandIn implements NavMapProvider {

    private final LinkedHashMap<String, NavMap> mNavMaps = new LinkedHashMap<>();
    /**
     * The current map's id, or null.
     */
    private String mCurrentId;

    @Override
    public Promise<List<NavMap>, NavMapException> getNavMapList() {
        DeferredObject<List<NavMap>, NavMapException> deferred = new DeferredObject<>();
        deferred.resolve(new ArrayList<>(mNavMaps.values()));
        return deferred.promise();
    }

    @Override
    public Promise<NavMap, NavMapException> getNavMap(String id) {
        return answer(mNavMaps.get(id), id);
    }

    @Override
    public Promise<NavMap, NavMapException> addNavMap(NavMap navMap) {
        if (mNavMaps.containsKey(navMap.getId())) {
            DeferredObject<NavMap, NavMapException> deferred = new DeferredObject<>();
            deferred.reject(new NavMapException(NavMapException.CODE_SERVICE_INTERNAL_ERROR,
                    "A map of the id is there already: " + navMap.getId()));
            return deferred.promise();
        }

        mNavMaps.put(navMap.getId(), navMap);
        return answer(navMap, null);
    }

    @Override
    public Promise<NavMap, NavMapException> modifyNavMap(NavMap navMap) {
        if (!mNavMaps.containsKey(navMap.getId())) {
            return answer(null, navMap.getId());
        }

        mNavMaps.put(navMap.getId(), navMap);
        return answer(navMap, null);
    }

    @Override
    public Promise<NavMap, NavMapException> removeNavMap(String id) {
        if (id.equals(mCurrentId)) {
            mCurrentId = null;
        }
        return answer(mNavMaps.remove(id), id);
    }

    @Override
    public Promise<NavMap, NavMapException> getCurrentNavMap() {
        return answer(mCurrentId == null ? null : mNavMaps.get(mCurrentId), "current");
    }

    @Override
    public Promise<NavMap, NavMapException> setCurrentNavMap(String id) {
        if (mNavMaps.containsKey(id)) {
            mCurrentId = id;
        }
        return answer(mNavMaps.get(id), id);
    }

    @Override
    public Promise<NavMap, NavMapException> unsetCurrentNavMap() {
        Promise<NavMap, NavMapException> promise = getCurrentNavMap();
        mCurrentId = null;
        return promise;
    }

    /**
     * @return a promise of the map, or, for none, rejected as not found with the missing id
     */
    private static Promise<NavMap, NavMapException> answer(NavMap navMap, String id) {
        DeferredObject<NavMap, NavMapException> deferred = new DeferredObject<>();
        if (navMap == null) {
            deferred.reject(new NavMapException(NavMapException.CODE_NAV_MAP_NOT_FOUND,
                    "No map of the id: " + id));
        } else {
            deferred.resolve(navMap);
        }
        return deferred.promise();
    }

}
