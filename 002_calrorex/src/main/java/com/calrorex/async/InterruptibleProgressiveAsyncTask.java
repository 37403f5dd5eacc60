/*
 * Adds one-shot interruption to ProgressiveAsyncTask. interrupt rejects the task's still-pending
 * promise with the given failure and then schedules onInterrupt on the same executor that was
 * passed to the superclass. The Handler constructors adapt Handler.post into that Executor.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class InterruptibleProgressiveAsyncTask<D, F extends Throwable, P>
        extends ProgressiveAsyncTask<D, F, P> {

    /**
     * Guarded by this object's monitor; it is set at most once, and only when interrupt actually
     * rejects the promise.
     */
    private boolean mInterrupted;

    private final Executor mExecutor;

    public InterruptibleProgressiveAsyncTask(Executor executor) {
        super(executor);

        mExecutor = executor;
    }

    public InterruptibleProgressiveAsyncTask(final Handler handler) {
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
    public InterruptibleProgressiveAsyncTask() {
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * 中断任务
     *
     * 任务被拒绝后，{@link #onInterrupt()} 方法将通过 {@link Executor} 被调用
     * @param fail 中止任务的原因
     */
    public void interrupt(final F fail) {
        synchronized (this) {
            if (mInterrupted) {
                return;
            }

            // A task whose promise is no longer pending is left untouched, and onInterrupt is not
            // scheduled for it.
            if (!promise().isPending()) {
                return;
            }

            mInterrupted = true;

            // The promise is rejected before onInterrupt is queued, and mInterrupted is already
            // set, so a second interrupt returns at the first check.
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

    /**
     * 返回任务是否中断
     *
     * @return 任务是否中断
     */
    public boolean isInterrupted() {
        synchronized (this) {
            return mInterrupted;
        }
    }

}
