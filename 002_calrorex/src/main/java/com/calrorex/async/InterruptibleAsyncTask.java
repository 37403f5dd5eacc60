/*
 * Adds an interrupt path to AsyncTask. interrupt rejects the promise with the given failure, then
 * schedules onInterrupt on the executor so the subclass can undo its work. The interrupted flag
 * and the pending check are tested together under the lock, so at most one interrupt ever takes
 * effect.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class InterruptibleAsyncTask<D, F extends Throwable> extends AsyncTask<D, F> {

    /**
     * Guarded by this, together with the pending check in interrupt().
     */
    private boolean mInterrupted;

    /**
     * Kept here because AsyncTask's executor is private; onInterrupt runs on the same executor as
     * onStart.
     */
    private final Executor mExecutor;

    public InterruptibleAsyncTask(Executor executor) {
        super(executor);

        mExecutor = executor;
    }

    public InterruptibleAsyncTask(final Handler handler) {
        this(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    /**
     * 使用主线程的 {@link Handler} 执行回调
     */
    public InterruptibleAsyncTask() {
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * 中断任务：仍未决时以 fail 拒绝，然后通过 {@link Executor} 调用 {@link #onInterrupt()}
     */
    public void interrupt(F fail) {
        synchronized (this) {
            if (mInterrupted || !promise().isPending()) {
                return;
            }

            mInterrupted = true;

            // Rejecting before scheduling onInterrupt means waiters see the failure at once, even
            // while the cleanup is still queued.
            reject(fail);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    onInterrupt();
                }
            });
        }
    }

    /**
     * 在方法中完成中断操作，包括对当前状态的复原、正在使用资源的释放
     */
    protected void onInterrupt() {
    }

    public boolean isInterrupted() {
        synchronized (this) {
            return mInterrupted;
        }
    }

}
