/*
 * Base for navigator implementations that turns two subclass-driven operations, locating self and
 * navigating, into progressive promises. Each operation is started on one shared
 * InterruptibleTaskHelper under the receiver "navigator" and its own task name; starting calls the
 * subclass's start hook, and interruption or cancellation calls the matching stop hook. The
 * subclass later settles each promise through the protected report, resolve and reject methods
 * keyed by the same names. Location changes go separately to listeners kept in a ListenerList
 * built with a main-looper Handler.
 */
package com.calrorex.navigation;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ListenerList;
import com.calrorex.async.ProgressivePromise;

import java.util.Set;

public abstract class AbstractNavigator implements Navigator {

    /**
     * Both tasks share this receiver name and differ only by task name, so report, resolve, reject
     * and isRunning each pass the same pair that start used.
     */
    private static final String TASK_RECEIVER_NAVIGATOR = "navigator";
    private static final String TASK_NAME_LOCATE_SELF = "locateSelf";
    private static final String TASK_NAME_NAVIGATE = "navigate";

    /**
     * Holds the locate and navigate tasks; every task call in this class goes through it with a
     * receiver and task name.
     */
    private final InterruptibleTaskHelper mInterruptibleTaskHelper;
    private final ListenerList<LocationListener> mListeners;

    public AbstractNavigator() {
        mInterruptibleTaskHelper = new InterruptibleTaskHelper();
        // Listeners are held with a Handler bound to the main looper rather than to the
        // constructing thread's looper.
        mListeners = new ListenerList<>(new Handler(Looper.getMainLooper()));
    }

    @Override
    public ProgressivePromise<Location, LocatingException, LocatingProgress> locateSelf(
            final LocatingOption option) {
        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_NAVIGATOR, TASK_NAME_LOCATE_SELF,
                new InterruptibleProgressiveAsyncTask<Location, LocatingException, LocatingProgress>() {
                    @Override
                    protected void onStart() {
                        // The option is captured from locateSelf's parameter; the subclass starts
                        // work here and later settles the task through reportLocatingProgress,
                        // resolveLocating or rejectLocating.
                        startLocating(option);
                    }

                    @Override
                    protected void onInterrupt() {
                        // Interruption and cancellation both stop locating in the same way; for
                        // interruption the creator below supplies the rejection.
                        stopLocating();
                    }

                    @Override
                    protected void onCancel() {
                        stopLocating();
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<LocatingException>() {
                    @Override
                    public LocatingException createInterruptedException(
                            String interruptionOperation, Set<String> interrupters) {
                        // Builds the rejection for an interrupted locate, e.g. operation "op" with
                        // interrupters {a} gives "Interrupted by the later op([a])" under
                        // CODE_INTERRUPTED.
                        return new LocatingException(
                                LocatingException.CODE_INTERRUPTED, "Interrupted by the later " +
                                interruptionOperation + "(" + interrupters + ")");
                    }
                }
        );
    }

    /**
     * Called when the locate task starts; results go back only through the three protected
     * locating methods below.
     */
    protected abstract void startLocating(LocatingOption option);

    /**
     * Called on both interrupt and cancel of the locate task.
     */
    protected abstract void stopLocating();

    protected void reportLocatingProgress(LocatingProgress progress) {
        mInterruptibleTaskHelper.report(TASK_RECEIVER_NAVIGATOR, TASK_NAME_LOCATE_SELF, progress);
    }

    protected void resolveLocating(Location location) {
        mInterruptibleTaskHelper.resolve(TASK_RECEIVER_NAVIGATOR, TASK_NAME_LOCATE_SELF, location);
    }

    protected void rejectLocating(LocatingException e) {
        mInterruptibleTaskHelper.reject(TASK_RECEIVER_NAVIGATOR, TASK_NAME_LOCATE_SELF, e);
    }

    @Override
    public boolean isLocatingSelf() {
        return mInterruptibleTaskHelper.isRunning(TASK_RECEIVER_NAVIGATOR, TASK_NAME_LOCATE_SELF);
    }

    @Override
    public ProgressivePromise<Void, NavigationException, NavigationProgress> navigate(
            final NavigationOption option) {
        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_NAVIGATOR, TASK_NAME_NAVIGATE,
                new InterruptibleProgressiveAsyncTask<Void, NavigationException, NavigationProgress>() {
                    @Override
                    protected void onStart() {
                        // Same pattern as locating: the subclass starts here and settles through
                        // the navigating methods below.
                        startNavigating(option);
                    }

                    @Override
                    protected void onInterrupt() {
                        // Interrupt and cancel share stopNavigating, as with locating.
                        stopNavigating();
                    }

                    @Override
                    protected void onCancel() {
                        stopNavigating();
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<NavigationException>() {
                    @Override
                    public NavigationException createInterruptedException(
                            String interruptionOperation, Set<String> interrupters) {
                        // Same message format as the locating case, under
                        // NavigationException.CODE_INTERRUPTED.
                        return new NavigationException(
                                NavigationException.CODE_INTERRUPTED, "Interrupted by the later " +
                                interruptionOperation + "(" + interrupters + ")");
                    }
                }
        );
    }

    protected abstract void startNavigating(NavigationOption option);

    protected abstract void stopNavigating();

    /**
     * Delivers to every registered listener, whether or not a locate or navigate task is running.
     */
    protected void notifyLocationChanged(final Location location) {
        mListeners.forEach(new Consumer<LocationListener>() {
            @Override
            public void accept(LocationListener listener) {
                listener.onLocationChanged(location);
            }
        });
    }

    protected void reportNavigatingProgress(NavigationProgress progress) {
        mInterruptibleTaskHelper.report(TASK_RECEIVER_NAVIGATOR, TASK_NAME_NAVIGATE, progress);
    }

    protected void resolveNavigating() {
        // Navigation has no result value (Void), so it resolves with null.
        mInterruptibleTaskHelper.resolve(TASK_RECEIVER_NAVIGATOR, TASK_NAME_NAVIGATE, null);
    }

    protected void rejectNavigating(NavigationException e) {
        mInterruptibleTaskHelper.reject(TASK_RECEIVER_NAVIGATOR, TASK_NAME_NAVIGATE, e);
    }

    @Override
    public boolean isNavigating() {
        return mInterruptibleTaskHelper.isRunning(TASK_RECEIVER_NAVIGATOR, TASK_NAME_NAVIGATE);
    }

    @Override
    public void registerListener(LocationListener listener) {
        mListeners.register(listener);
    }

    @Override
    public void unregisterListener(LocationListener listener) {
        mListeners.unregister(listener);
    }
}
