// Stand-in for the robot's analytics: events kept in memory, reported nowhere.
package stubs.analytics;

import com.calrorex.analytics.Analytics;
import com.calrorex.analytics.Event;
import com.calrorex.analytics.Strategy;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Analytics with the strategy it is given, keeping the events it records in their order. Events
 * come on the callers' threads.
 */
public class AnalyticsStandIn implements Analytics {

    private final Strategy mStrategy;
    private final List<Event> mEvents = new CopyOnWriteArrayList<>();

    public AnalyticsStandIn(Strategy strategy) {
        mStrategy = strategy;
    }

    @Override
    public Strategy getStrategy() {
        return mStrategy;
    }

    @Override
    public void recordEvent(Event event) {
        mEvents.add(event);
    }

    /**
     * @return the events recorded so far
     */
    public List<Event> getEvents() {
        return Collections.unmodifiableList(mEvents);
    }

}
