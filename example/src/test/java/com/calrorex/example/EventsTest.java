/*
 * Passes events between two contexts: the global context and the living servo system service
 * obtained through Unsafe. A receiver subscribed in one context hears topics the other publishes,
 * is handed the context it subscribed in, and gets a null param for a topic published without one.
 * After the global context unsubscribes, the same receiver, now subscribed in the service, hears
 * only its new topic.
 */
package com.calrorex.example;

import android.os.Bundle;

import com.calrorex.Robot;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.master.Unsafe;
import com.calrorex.service.RobotService;
import com.calrorex.servo.service.ServoSystemService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Events between the contexts of the app, through the master.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void aSubscribedReceiverGetsWhatAnotherContextPublishesUntilItUnsubscribes() {
        ExampleHost.startServices(ExampleHost.boot());
        RobotContext global = Robot.globalContext();
        RobotService service =
                Unsafe.get().getServiceLifecycle().getLivingService(ServoSystemService.class);

        final List<String> heard = new ArrayList<>();
        final RobotContext[] heardIn = new RobotContext[1];
        EventReceiver<Bundle> receiver = new EventReceiver<Bundle>() {
            @Override
            public void onReceive(RobotContext context, String topic, Bundle param) {
                heard.add(topic + "=" + (param == null ? null : param.getString("door")));
                heardIn[0] = context;
            }
        };
        Bundle open = new Bundle();
        open.putString("door", "open");

        // The subscription covers only "door", so the service's "window" publish is not heard.
        global.subscribe(receiver, Bundle.class, "door");
        service.publish("door", open, "content-type/parcelable");
        service.publish("window");
        ExampleHost.idle(10);
        assertEquals("[door=open]", heard.toString());
        // The receiver is given the context it was subscribed in, the global context, rather than
        // the publisher.
        assertSame(global, heardIn[0]);

        global.unsubscribe(receiver);
        service.subscribe(receiver, Bundle.class, "window");
        global.publish("door", open, "content-type/parcelable");
        global.publish("window");
        ExampleHost.idle(10);
        // "door" from global is no longer heard after the unsubscribe; only "window" is added,
        // through the service subscription, with a null param because it was published without
        // one.
        assertEquals("[door=open, window=null]", heard.toString());
        assertSame(service, heardIn[0]);
    }

}
