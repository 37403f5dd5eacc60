/*
 * Turns a subclass's start and stop hooks for connecting to and disconnecting from a charging
 * station into progressive promises. Each public request starts a task in one shared
 * InterruptibleTaskHelper under a common receiver name and a per-operation task name. The task's
 * onStart calls the subclass's start hook, and onInterrupt or onCancel calls its stop hook. The
 * subclass then drives the returned promise through the protected report, resolve and reject
 * methods, which address the same receiver and task name pair.
 */
package com.calrorex.recharging;

import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;

import java.util.Set;

public abstract class AbstractRechargingController implements RechargingController {

    /**
     * Both connect and disconnect are registered under this one receiver. The same string is the
     * competing item name in RechargingSystemService.
     */
    private static final String TASK_RECEIVER_CHARGING_STATTION_CONNECTION = "charging-station-connection";
    private static final String TASK_NAME_CONNECT = "connect";
    private static final String TASK_NAME_DISCONNECT = "disconnect";

    /**
     * Keeps the tasks by receiver and task name, and every method here goes through this one
     * instance.
     */
    private final InterruptibleTaskHelper mInterruptibleTaskHelper = new InterruptibleTaskHelper();

    @Override
    public ProgressivePromise<Void, RechargingException, ConnectingProgress> connectToStation(final ConnectingOption option) {
        // The option is captured by the anonymous task and only reaches startConnecting when the
        // helper starts the task.
        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_CHARGING_STATTION_CONNECTION,
                TASK_NAME_CONNECT,
                new InterruptibleProgressiveAsyncTask<Void, RechargingException, ConnectingProgress>() {

                    @Override
                    protected void onStart() {
                        startConnecting(option);
                    }

                    // Interruption and cancellation both stop the attempt the same way, through
                    // stopConnecting.
                    @Override
                    protected void onInterrupt() {
                        stopConnecting();
                    }

                    @Override
                    protected void onCancel() {
                        stopConnecting();
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<RechargingException>() {
                    // Builds the rejection for an interrupted connect with CODE_INTERRUPTED. For
                    // operation op and interrupters {a}, the message reads "Interrupted by the
                    // later op([a])".
                    @Override
                    public RechargingException createInterruptedException(String interruptionOperation, Set<String> interrupters) {
                        return new RechargingException(RechargingException.CODE_INTERRUPTED, "Interrupted by the later " + interruptionOperation + "(" + interrupters + ")");
                    }
                });
    }

    /**
     * Called from the task's onStart. The implementation begins connecting and later ends the task
     * with resolveConnecting or rejectConnecting.
     */
    protected abstract void startConnecting(ConnectingOption option);

    protected abstract void stopConnecting();

    /**
     * Progress, resolve and reject all target the connect task by the same receiver and task name
     * pair used when it was started.
     */
    protected void reportConnectingProgress(ConnectingProgress progress) {
        mInterruptibleTaskHelper.report(TASK_RECEIVER_CHARGING_STATTION_CONNECTION, TASK_NAME_CONNECT, progress);
    }

    protected void resolveConnecting() {
        // The promise's value type is Void, so null is the only result.
        mInterruptibleTaskHelper.resolve(TASK_RECEIVER_CHARGING_STATTION_CONNECTION, TASK_NAME_CONNECT, null);
    }

    protected void rejectConnecting(RechargingException e) {
        mInterruptibleTaskHelper.reject(TASK_RECEIVER_CHARGING_STATTION_CONNECTION, TASK_NAME_CONNECT, e);
    }

    /**
     * Mirrors connectToStation with the disconnect task name and the disconnect hooks, and takes
     * no option.
     */
    @Override
    public ProgressivePromise<Void, RechargingException, DisconnectingProgress> disconnectFromStation() {
        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_CHARGING_STATTION_CONNECTION,
                TASK_NAME_DISCONNECT,
                new InterruptibleProgressiveAsyncTask<Void, RechargingException, DisconnectingProgress>() {

                    @Override
                    protected void onStart() {
                        startDisconnecting();
                    }

                    @Override
                    protected void onInterrupt() {
                        stopDisconnecting();
                    }

                    @Override
                    protected void onCancel() {
                        stopDisconnecting();
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<RechargingException>() {
                    @Override
                    public RechargingException createInterruptedException(String interruptionOperation, Set<String> interrupters) {
                        return new RechargingException(RechargingException.CODE_INTERRUPTED, "Interrupted by the later " + interruptionOperation + "(" + interrupters + ")");
                    }
                });
    }

    protected abstract void startDisconnecting();

    protected abstract void stopDisconnecting();

    /**
     * Disconnect counterparts of the connect reporting methods, addressed by the disconnect task
     * name.
     */
    protected void reportDisconnectingProgress(DisconnectingProgress progress) {
        mInterruptibleTaskHelper.report(TASK_RECEIVER_CHARGING_STATTION_CONNECTION, TASK_NAME_DISCONNECT, progress);
    }

    protected void resolveDisconnecting() {
        mInterruptibleTaskHelper.resolve(TASK_RECEIVER_CHARGING_STATTION_CONNECTION, TASK_NAME_DISCONNECT, null);
    }

    protected void rejectDisconnecting(RechargingException e) {
        mInterruptibleTaskHelper.reject(TASK_RECEIVER_CHARGING_STATTION_CONNECTION, TASK_NAME_DISCONNECT, e);
    }
}
