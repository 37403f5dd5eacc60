/*
 * Holds the shared logic for diagnosticians. Subclasses supply the running tasks through
 * createDiagnosingTask and createRepairingTask, and this class starts each task and returns its
 * promise. Single-part diagnosis reuses the multi-part path with a one-element set and unwraps the
 * first result. Listeners are kept in a ListenerList bound to the main looper, and subclasses push
 * results to them through notifyDiagnosed.
 */
package com.calrorex.diagnosis;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.Function;
import com.calrorex.async.ListenerList;
import com.calrorex.async.ProgressiveAsyncTask;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.ProgressivePromiseOperators;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractDiagnostician implements Diagnostician {

    private final ListenerList<DiagnosisListener> mListeners;

    public AbstractDiagnostician() {
        // The listener list gets a main-looper Handler, so listener callbacks are meant to run on
        // the main thread.
        mListeners = new ListenerList<>(new Handler(Looper.getMainLooper()));
    }

    @Override
    public ProgressivePromise<Diagnosis, DiagnosisException, DiagnosisProgress> diagnose(String partId) {
        // For example, diagnose("head") runs the collection variant with {"head"}, then maps the
        // resulting list to its first Diagnosis.
        return ProgressivePromiseOperators.mapDone(diagnose(Collections.singleton(partId)),
                new Function<List<Diagnosis>, Diagnosis, DiagnosisException>() {
                    @Override
                    public Diagnosis apply(List<Diagnosis> diagnosisList) throws DiagnosisException {
                        // An empty result list is turned into a service-internal
                        // DiagnosisException instead of an IndexOutOfBoundsException.
                        if (diagnosisList.isEmpty()) {
                            throw new DiagnosisException(DiagnosisException.CODE_SERVICE_INTERNAL_ERROR,
                                    "Internal service error. Returns an empty diagnosis list.");
                        }

                        return diagnosisList.get(0);
                    }
                });
    }

    @Override
    public ProgressivePromise<List<Diagnosis>, DiagnosisException, DiagnosisProgress> diagnose(Collection<String> partIds) {
        ProgressiveAsyncTask<List<Diagnosis>, DiagnosisException, DiagnosisProgress> diagnosingTask = createDiagnosingTask(partIds);
        // A null from the subclass factory is a programming error, reported as
        // IllegalStateException before anything is started.
        if (diagnosingTask == null) {
            throw new IllegalStateException("createDiagnosingTask returns null.");
        }

        diagnosingTask.start();
        return diagnosingTask.promise();
    }

    protected abstract ProgressiveAsyncTask<List<Diagnosis>, DiagnosisException, DiagnosisProgress> createDiagnosingTask(Collection<String> partIds);

    @Override
    public void registerListener(DiagnosisListener listener, Collection<String> partIds) {
        // Only an empty partIds collection is accepted; registering for specific parts throws, so
        // listeners here always receive every diagnosis.
        if (!partIds.isEmpty()) {
            throw new IllegalArgumentException("Only support empty partIds argument.");
        }

        mListeners.register(listener);
    }

    @Override
    public void unregisterListener(DiagnosisListener listener) {
        mListeners.unregister(listener);
    }

    /**
     * Subclasses call this for each result to fan it out to every registered listener.
     */
    protected void notifyDiagnosed(final Diagnosis diagnosis) {
        mListeners.forEach(new Consumer<DiagnosisListener>() {
            @Override
            public void accept(DiagnosisListener listener) {
                listener.onDiagnosed(diagnosis);
            }
        });
    }

    @Override
    public ProgressivePromise<Void, RepairException, RepairProgress> repair(String partId) {
        // Same rules as diagnosis: a null task throws, and a non-null task is started before its
        // promise is returned.
        ProgressiveAsyncTask<Void, RepairException, RepairProgress> repairingTask = createRepairingTask(partId);
        if (repairingTask == null) {
            throw new IllegalStateException("createRepairingTask returns null.");
        }

        repairingTask.start();
        return repairingTask.promise();
    }

    protected abstract ProgressiveAsyncTask<Void, RepairException, RepairProgress> createRepairingTask(String partId);
}
