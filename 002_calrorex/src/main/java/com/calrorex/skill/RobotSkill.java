package com.calrorex.skill;

import android.text.TextUtils;

import java.util.List;

/**
 * A foreground skill that receives start, pause, resume and stop callbacks and can manage voice
 * contexts.
 */
public abstract class RobotSkill extends BaseSkill {

    /**
     * {@link #onStart()} is called when your skill is ready to start. You should override this method to
     * implement your skill.
     */
    protected void onStart() {
    }

    /**
     * {@link #onResume(boolean)} is called when your skill will start to run in foreground again
     * after paused. You should override this method to handle the case that your skill is paused
     * earlier by calling {@link #pauseSelf()} or by the system.
     *
     * @param directiveWillFollow Will the skill continue run with an new directive executed.
     */
    protected void onResume(boolean directiveWillFollow) {
    }

    /**
     * {@link #onPause(SkillPauseCause)} is called when it is going to pause the skill. You should
     * override this method to save any persistent state (for example, unsaved changes), and
     * for releasing resources that may impact the performance of the whole system.
     *
     * @param pauseCause The reason to pause the skill.
     */
    protected void onPause(SkillPauseCause pauseCause) {
    }

    /**
     * {@link #onStop(SkillStopCause)} is called when it is going to stop the skill. You should
     * override this method to save any persistent state (for example, unsaved changes), and
     * for releasing resources that may impact the performance of the whole system.
     *
     * @param stopCause The reason to stop the skill.
     */
    protected void onStop(SkillStopCause stopCause) {
    }

    /**
     * Enter a context so you can get voice command corpus of your skill. `context` is a string
     * that identifies the entered context among all contexts.
     *
     * @param context A string that identifies the entered context among all contexts. Must not be
     *                empty.
     */
    public boolean enterContext(String context) {
        // Null and empty names are rejected here, before the lifecycle is reached.
        if (TextUtils.isEmpty(context)) {
            throw new IllegalArgumentException("Argument context is empty.");
        }

        // The lifecycle is given the class, not this instance, so contexts are tied to the skill
        // class.
        return mUnsafe.getSkillLifecycle().enterContext(getClass(), context);
    }

    /**
     * Exit the context `context`.
     *
     * @param context The name of the context to be exited.
     */
    public boolean exitContext(String context) {
        // Same rule as enterContext: an empty name throws before the lifecycle call.
        if (TextUtils.isEmpty(context)) {
            throw new IllegalArgumentException("Argument context is empty.");
        }

        return mUnsafe.getSkillLifecycle().exitContext(getClass(), context);
    }

    /**
     * @return The list of all contexts entered.
     */
    public List<String> enteredContext() {
        // Looked up by class, matching how contexts are entered and exited.
        return mUnsafe.getSkillLifecycle().enteredContext(getClass());
    }

    /**
     * Pause current skill.
     */
    public final void pauseSelf() {
        // Passes this instance, so onPause is expected afterwards with a cause chosen by the
        // lifecycle.
        mUnsafe.getSkillLifecycle().pauseSkill(this);
    }

    /**
     * Stops current skill.
     */
    public final void stopSelf() {
        mUnsafe.getSkillLifecycle().stopSkill(this);
    }
}
