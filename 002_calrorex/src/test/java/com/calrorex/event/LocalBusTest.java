/*
 * Checks the event bus end to end. ESink.w writes an event, and DefaultEventSource delivers it on
 * the main looper only to the listeners registered for that event's name. The source is a shared
 * instance, and the listener "other" is never unregistered here.
 */
package com.calrorex.event;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalBusTest {

    @Test
    public void aWrittenEventReachesTheListenersOfItsNameOnly() {
        final List<String> heard = new ArrayList<>();
        EventListener door = new EventListener() {
            @Override
            public void onEvent(String event, Map<String, String> segmentation) {
                heard.add(event + segmentation);
            }
        };
        EventListener other = new EventListener() {
            @Override
            public void onEvent(String event, Map<String, String> segmentation) {
                heard.add("other " + event);
            }
        };
        // Listeners register for a list of event names; door hears only "door.opened".
        DefaultEventSource.get().registerEventListener(door, Collections.singletonList("door.opened"));
        DefaultEventSource.get().registerEventListener(other, Collections.singletonList("door.closed"));

        // Trailing arguments pair up as key and value, here giving the segmentation {by=robot}.
        ESink.w("door.opened", "by", "robot");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[door.opened{by=robot}]", heard.toString());

        DefaultEventSource.get().unregisterEventListener(door);
        // With door unregistered, nothing is heard, and the list stays at one entry.
        ESink.w("door.opened");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }

}
