/*
 * Keeps a list of live tasks, each tagged with the receivers it uses, a name and a session id.
 * Every public start wraps its task in an Entry whose interrupt builds the failure through the
 * caller's creator, then hands it to the private start. That method interrupts conflicting tasks,
 * records the new entry, arranges its removal on settlement and starts it. The report, resolve and
 * reject overloads look up a pending task by session id or by receiver and name and settle it from
 * outside.
 */
package com.calrorex.async;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Arbitrates receivers (devices) between tasks: starting a task interrupts every pending task
 * that holds one of its receivers. Tasks are found again by session id or by (receiver, name);
 * calls about unknown or settled tasks are silent no-ops.
 */
public class InterruptibleTaskHelper {

    /**
     * Guarded by this. A task is forgotten once its promise settles.
     */
    private final List<Entry> mEntries = new LinkedList<>();

    public <D, F extends Throwable, P> ProgressivePromise<D, F, P> start(
            String receiver, String name,
            InterruptibleProgressiveAsyncTask<D, F, P> task,
            InterruptedExceptionCreator<F> creator) {
        // The single-receiver overloads make a fresh Session whose id the caller never sees, so
        // such tasks can be found again only by receiver and name.
        return start(Collections.singleton(receiver), name, new Session(), task, creator);
    }

    public <D, F extends Throwable> Promise<D, F> start(
            String receiver, String name,
            InterruptibleAsyncTask<D, F> task,
            InterruptedExceptionCreator<F> creator) {
        return start(Collections.singleton(receiver), name, new Session(), task, creator);
    }

    public <D, F extends Throwable, P> ProgressivePromise<D, F, P> start(
            Collection<String> receivers, String name, Session session,
            final InterruptibleProgressiveAsyncTask<D, F, P> task,
            final InterruptedExceptionCreator<F> creator) {
        start(new Entry(receivers, name, session, task) {
            @Override
            void interrupt(String interruptionOperation, Set<String> interrupters) {
                task.interrupt(creator.createInterruptedException(interruptionOperation, interrupters));
            }
        });
        return task.promise();
    }

    public <D, F extends Throwable> Promise<D, F> start(
            Collection<String> receivers, String name, Session session,
            final InterruptibleAsyncTask<D, F> task,
            final InterruptedExceptionCreator<F> creator) {
        start(new Entry(receivers, name, session, task) {
            @Override
            void interrupt(String interruptionOperation, Set<String> interrupters) {
                task.interrupt(creator.createInterruptedException(interruptionOperation, interrupters));
            }
        });
        return task.promise();
    }

    /**
     * Registers the task before starting it, so its onStart can already settle it through this
     * helper.
     */
    private void start(final Entry entry) {
        synchronized (this) {
            for (Entry old : mEntries) {
                // The overlap is computed per old entry. For example, a new task on {arm, head}
                // and an old one on {head, wheel} give {head}, which reaches the creator as the
                // interrupters, with the new task's name as the operation.
                Set<String> conflicting = new LinkedHashSet<>(entry.mReceivers);
                conflicting.retainAll(old.mReceivers);
                // Only pending tasks are interrupted; an old entry that has settled but not yet
                // been removed by its callback is left alone.
                if (!conflicting.isEmpty() && old.mTask.promise().isPending()) {
                    old.interrupt(entry.mName, conflicting);
                }
            }
            mEntries.add(entry);
        }

        // The removal runs on the task's executor after settlement, so a settled entry can stay
        // listed for a short time; every lookup therefore also checks isPending.
        entry.mTask.promise().always(new AlwaysCallback<Object, Object>() {
            @Override
            public void onAlways(int state, Object resolved, Object rejected) {
                synchronized (InterruptibleTaskHelper.this) {
                    mEntries.remove(entry);
                }
            }
        });
        entry.mTask.start();
    }

    private synchronized AsyncTask<?, ?> find(String sessionId) {
        for (Entry entry : mEntries) {
            // The first pending match wins; session ids come from random UUIDs, so different
            // Session objects do not share an id.
            if (entry.mSessionId.equals(sessionId) && entry.mTask.promise().isPending()) {
                return entry.mTask;
            }
        }
        return null;
    }

    private synchronized AsyncTask<?, ?> find(String receiver, String name) {
        for (Entry entry : mEntries) {
            // Starting a task interrupts any pending task that shares one of its receivers, so at
            // most one pending entry can match a given receiver.
            if (entry.mName.equals(name) && entry.mReceivers.contains(receiver)
                    && entry.mTask.promise().isPending()) {
                return entry.mTask;
            }
        }
        return null;
    }

    public <P> void report(String sessionId, P progress) {
        reportTask(find(sessionId), progress);
    }

    public <D> void resolve(String sessionId, D result) {
        resolveTask(find(sessionId), result);
    }

    public <F extends Throwable> void reject(String sessionId, F fail) {
        rejectTask(find(sessionId), fail);
    }

    public <P> void report(String receiver, String name, P progress) {
        reportTask(find(receiver, name), progress);
    }

    public <D> void resolve(String receiver, String name, D result) {
        resolveTask(find(receiver, name), result);
    }

    public <F extends Throwable> void reject(String receiver, String name, F fail) {
        rejectTask(find(receiver, name), fail);
    }

    public boolean isRunning(String receiver, String name) {
        return find(receiver, name) != null;
    }

    @SuppressWarnings("unchecked")
    private static <P> void reportTask(AsyncTask<?, ?> task, P progress) {
        // Only progressive tasks take progress; for a plain task or no match, the report is
        // dropped, since instanceof is false for null.
        if (task instanceof ProgressiveAsyncTask) {
            ((ProgressiveAsyncTask<?, ?, P>) task).report(progress);
        }
    }

    @SuppressWarnings("unchecked")
    private static <D> void resolveTask(AsyncTask<?, ?> task, D result) {
        // A missing task makes this a no-op; the result is passed on as given, so its type must
        // match the task's.
        if (task != null) {
            ((AsyncTask<D, ?>) task).resolve(result);
        }
    }

    @SuppressWarnings("unchecked")
    private static <F extends Throwable> void rejectTask(AsyncTask<?, ?> task, F fail) {
        if (task != null) {
            ((AsyncTask<?, F>) task).reject(fail);
        }
    }

    private abstract static class Entry {

        final Set<String> mReceivers;
        final String mName;
        final String mSessionId;
        final AsyncTask<?, ?> mTask;

        Entry(Collection<String> receivers, String name, Session session, AsyncTask<?, ?> task) {
            // Copies the receivers, so later changes to the caller's collection do not affect
            // conflict checks.
            mReceivers = new LinkedHashSet<>(receivers);
            mName = name;
            mSessionId = session.getId();
            mTask = task;
        }

        abstract void interrupt(String interruptionOperation, Set<String> interrupters);

    }

    public static class Session {

        /**
         * A random UUID string per Session, fixed at construction; passing the same Session to
         * several starts gives them the same id.
         */
        private final String mId = UUID.randomUUID().toString();

        public String getId() {
            return mId;
        }

    }

    public interface InterruptedExceptionCreator<F extends Throwable> {

        /**
         * Builds the failure an interrupted task is rejected with, from the name of the task being
         * started and the receivers the two share.
         */
        F createInterruptedException(String interruptionOperation, Set<String> interrupters);

    }

}
