// Stand-in for the system-service app's leisure (idle mode) service, which apps reach through
// Hermes: it keeps the leisures apps inject, the apps that prohibit leisure, and the wakeups.
package stubs.leisure;

import com.velrerix.cruzr.sys.cruzrleisure.callback.InjectLeisureListener;
import com.velrerix.cruzr.sys.cruzrleisure.entity.Leisure;
import com.velrerix.cruzr.sys.cruzrleisure.entity.LeisureOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xiaofei.library.hermes.annotation.ClassId;
import xiaofei.library.hermes.annotation.MethodId;

/**
 * Served under the class id the leisure SDK asks for. An update makes a leisure of its options, or
 * changes only the options it names in updateList.
 */
@ClassId("LeisureProxy ")
public class LeisureStandIn {

    public static final String PACKAGE = "com.velrerix.cruzr.cruzrsysservice";

    private static final LeisureStandIn sInstance = new LeisureStandIn();

    /**
     * Each app's leisures by key, by package.
     */
    private final Map<String, Map<String, Leisure>> mLeisures = new LinkedHashMap<>();
    private final Set<String> mProhibiting = new LinkedHashSet<>();
    private final List<String> mWakeups = new ArrayList<>();

    public static LeisureStandIn getInstance() {
        return sInstance;
    }

    /**
     * @return the packages that prohibit leisure
     */
    public synchronized Set<String> getProhibiting() {
        return new LinkedHashSet<>(mProhibiting);
    }

    /**
     * @return each wakeup as its package, with "/" and the skill woken to if one was named
     */
    public synchronized List<String> getWakeups() {
        return new ArrayList<>(mWakeups);
    }

    @MethodId("wakeup")
    public synchronized void wakeup(String action, String pkg) {
        mWakeups.add(action == null ? pkg : pkg + "/" + action);
    }

    @MethodId("prohibitedLeisure")
    public synchronized void prohibitedLeisure(String pkg) {
        mProhibiting.add(pkg);
    }

    @MethodId("unProhibitedLeisure")
    public synchronized void unProhibitedLeisure(String pkg) {
        mProhibiting.remove(pkg);
    }

    @MethodId("getLeisures")
    public synchronized ArrayList<Leisure> getLeisures(String pkg) {
        return new ArrayList<>(leisures(pkg).values());
    }

    @MethodId("getLeisure")
    public synchronized Leisure getLeisure(String pkg, String key) {
        return leisures(pkg).get(key);
    }

    @MethodId("update")
    public synchronized void update(String pkg, LeisureOptions options,
                                    InjectLeisureListener listener) {
        Leisure leisure = leisures(pkg).get(options.key);
        boolean all = leisure == null;
        if (all) {
            leisure = new Leisure();
            leisure.packageName = pkg;
            leisure.key = options.key;
            leisures(pkg).put(options.key, leisure);
        }
        List<String> set = options.updateList;
        if (all || set.contains("priority")) {
            leisure.priority = options.priority;
        }
        if (all || set.contains("time")) {
            leisure.time = options.time;
        }
        if (all || set.contains("wakeup")) {
            leisure.isWakeup = options.isWakeup;
        }
        if (all || set.contains("open")) {
            leisure.isOpen = options.isOpen;
        }
        if (all || set.contains("version")) {
            leisure.version = options.version;
        }
        listener.onDone();
    }

    @MethodId("enableLeisure")
    public synchronized void enableLeisure(String pkg, String key, boolean isEnable,
                                           InjectLeisureListener listener) {
        Leisure leisure = leisures(pkg).get(key);
        if (leisure == null) {
            listener.onFail("No leisure " + key + " of " + pkg);
            return;
        }
        leisure.isOpen = isEnable;
        listener.onDone();
    }

    private Map<String, Leisure> leisures(String pkg) {
        if (!mLeisures.containsKey(pkg)) {
            mLeisures.put(pkg, new LinkedHashMap<String, Leisure>());
        }
        return mLeisures.get(pkg);
    }

}
