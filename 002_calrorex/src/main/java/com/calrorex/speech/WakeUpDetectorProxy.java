/*
 * Implements WakeUpDetector by relaying wake-up events from the RobotContext to local listeners.
 * It subscribes to the wake-up action when the listener count rises from zero and unsubscribes
 * when the count falls back to zero. Registration, the counter and event delivery all share one
 * lock on the listener list.
 */
package com.calrorex.speech;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.ListenerList;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;

public class WakeUpDetectorProxy implements WakeUpDetector {

    private final ListenerList<WakeUpListener> mListeners =
            new ListenerList<>(new Handler(Looper.getMainLooper()));

    /**
     * Counts register calls minus unregister calls and decides when to subscribe or unsubscribe.
     */
    private int mListenerCount;

    private final RobotContext mRobotContext;
    private final WakeUpEventReceiver mReceiver = new WakeUpEventReceiver();

    public WakeUpDetectorProxy(RobotContext robotContext) {
        mRobotContext = robotContext;
    }

    @Override
    public void registerListener(WakeUpListener wakeUpListener) {
        synchronized (mListeners) {
            mListeners.register(wakeUpListener);
            // Post-increment compares the old value, so only the call that moves the count from
            // zero or below subscribes. For example, 0 to 1 subscribes, but 1 to 2 does not.
            if (mListenerCount++ <= 0) {
                mRobotContext.subscribe(
                        mReceiver,
                        WakeUp.class,
                        "event.action.speech.WAKE_UP");
            }
        }
    }

    @Override
    public void unregisterListener(WakeUpListener wakeUpListener) {
        synchronized (mListeners) {
            mListeners.unregister(wakeUpListener);
            // Pre-decrement compares the new value, so 1 to 0 unsubscribes the single receiver.
            if (--mListenerCount <= 0) {
                mRobotContext.unsubscribe(mReceiver);
            }
        }
    }

    private class WakeUpEventReceiver implements EventReceiver<WakeUp> {

        @Override
        public void onReceive(RobotContext robotContext, final String action, final WakeUp wakeUp) {
            // Holding the same lock as register and unregister keeps the list from changing while
            // it is iterated.
            synchronized (mListeners) {
                mListeners.forEach(new Consumer<WakeUpListener>() {
                    @Override
                    public void accept(WakeUpListener listener) {
                        listener.onWakingUp(wakeUp);
                    }
                });
            }
        }
    }
}
