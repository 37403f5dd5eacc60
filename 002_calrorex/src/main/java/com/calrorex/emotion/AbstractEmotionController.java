/*
 * Runs emotion expressing and dismissing as interruptible asynchronous tasks through one task
 * helper, leaving the actual face actions to subclasses. Both tasks are started under the same
 * receiver key with different task names, and each builds the same interrupted exception for the
 * helper to use when it is interrupted. Express calls startExpressing and stays pending until the
 * subclass calls resolveExpressing or rejectExpressing, reporting progress along the way;
 * interruption or cancellation calls stopExpressing. Dismiss runs doDismiss inside its start step
 * and settles at once from its outcome.
 */
package com.calrorex.emotion;

import com.calrorex.async.InterruptibleAsyncTask;
import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AbstractEmotionController implements EmotionController {

    /**
     * Shared receiver key for both the express and the dismiss task, so the helper tracks them
     * against the same resource.
     */
    private static final String TASK_RECEIVER_EXPRESSER = "expresser";

    /**
     * Task names tell the two tasks apart under that receiver; report, resolve and reject must
     * pass the same receiver and name as start to reach the running task.
     */
    private static final String TASK_NAME_EXPRESS = "express";
    private static final String TASK_NAME_DISMISS = "dismiss";

    /**
     * 可中断的异步任务帮助类（按资源和任务区分）。异步任务的启动、取消、中断等操作都间接由此类完成。
     */
    private final InterruptibleTaskHelper mInterruptibleTaskHelper = new InterruptibleTaskHelper();

    @Override
    public ProgressivePromise<Void, EmotionException, ExpressingProgress> express(
            final ExpressingOption option) {

        // A single option becomes a one-element series, so both entry points run through the same
        // express task.
        return expressSerially(Collections.singletonList(option));
    }

    @Override
    public ProgressivePromise<Void, EmotionException, ExpressingProgress> expressSerially(
            final List<ExpressingOption> optionSeries) {

        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_EXPRESSER, TASK_NAME_EXPRESS,
                new InterruptibleProgressiveAsyncTask<Void, EmotionException, ExpressingProgress>() {

                    @Override
                    protected void onStart() {
                        // onStart only begins the action; the promise stays pending until the
                        // subclass calls resolveExpressing or rejectExpressing.
                        startExpressing(optionSeries);
                    }

                    @Override
                    protected void onInterrupt() {
                        // Interruption and cancellation both end in stopExpressing, so a subclass
                        // has one place to halt the face action.
                        stopExpressing();
                    }

                    @Override
                    protected void onCancel() {
                        stopExpressing();
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<EmotionException>() {

                    // The interruption operation and interrupters are ignored; every interruption
                    // yields CODE_INTERRUPTED with the same fixed message.
                    @Override
                    public EmotionException createInterruptedException(
                            String interruptionOperation, Set<String> interrupters) {
                        return new EmotionException(
                                EmotionException.CODE_INTERRUPTED,
                                "Interrupted by the later express or dismiss operation."
                        );
                    }
                }
        );
    }

    /**
     * 启动表情表达动作。
     *
     * @param options 表达选项序列
     */
    protected abstract void startExpressing(List<ExpressingOption> options);

    /**
     * 停止表情表达动作。此方法将在表情表达被取消或中断时被调用，以停止表情表达动作。
     * <p>
     *
     * 需要注意的，若实现了 {@link #startExpressing(List)} 方法，一定要同时实现此方法。
     * 否则可以抛出异常来防止漏实现此方法（示例：如下的代码）。
     * <pre>
     * {@code
     *
     * @Override
     * protected void stopExpressing() {
     *      throw new IllegalStateException("Forget to override the method of #stopExpressing?");
     * }
     * }
     * </pre>
     */
    protected abstract void stopExpressing();

    /**
     * 报告表情表达进度
     *
     * @param progress 表情表达进度信息
     */
    protected void reportExpressingProgress(ExpressingProgress progress) {
        // Progress, resolution and rejection all target the express task name; a subclass calling
        // these methods after dismiss has started is still addressing the express task.
        mInterruptibleTaskHelper.report(TASK_RECEIVER_EXPRESSER, TASK_NAME_EXPRESS, progress);
    }

    /**
     * 表情表达完成。在实现 {@link #startExpressing(List)} 方法时，当表情表达动作正常完成时要调用此方法。
     */
    protected void resolveExpressing() {
        mInterruptibleTaskHelper.resolve(TASK_RECEIVER_EXPRESSER, TASK_NAME_EXPRESS, null);
    }

    /**
     * 表情表达失败。在实现 {@link #startExpressing(List)} 方法时，当表情表达动作失败时要调用此方法。
     *
     * @param exception 导致表情表达失败的异常信息
     */
    protected void rejectExpressing(EmotionException exception) {
        mInterruptibleTaskHelper.reject(TASK_RECEIVER_EXPRESSER, TASK_NAME_EXPRESS, exception);
    }

    @Override
    public Promise<Void, EmotionException> dismiss() {
        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_EXPRESSER, TASK_NAME_DISMISS,
                new InterruptibleAsyncTask<Void, EmotionException>() {

                    @Override
                    protected void onStart() {
                        try {
                            // Dismiss is synchronous inside onStart: the task is resolved right
                            // after doDismiss returns, or rejected with the exception it throws;
                            // no interrupt or cancel step is overridden for it.
                            doDismiss();

                            mInterruptibleTaskHelper.resolve(
                                    TASK_RECEIVER_EXPRESSER, TASK_NAME_DISMISS, null);
                        } catch (EmotionException e) {
                            mInterruptibleTaskHelper.reject(
                                    TASK_RECEIVER_EXPRESSER, TASK_NAME_DISMISS, e);
                        }
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<EmotionException>() {

                    @Override
                    public EmotionException createInterruptedException(
                            String interruptionOperation, Set<String> interrupters) {
                        return new EmotionException(
                                EmotionException.CODE_INTERRUPTED,
                                "Interrupted by the later express or dismiss operation."
                        );
                    }
                }
        );
    }

    /**
     * 执行消除表情的动作
     *
     * @throws EmotionException 消除表情失败
     */
    protected abstract void doDismiss() throws EmotionException;
}
