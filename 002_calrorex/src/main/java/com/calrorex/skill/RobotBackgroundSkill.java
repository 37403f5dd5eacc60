package com.calrorex.skill;

/**
 * A skill without pause or resume that only gets create and destroy callbacks.
 */
public abstract class RobotBackgroundSkill extends BaseSkill {

    /**
     * {@link #onCreate()} is called after skill is created and initialized. You should override
     * this method to implement your skill.
     */
    protected void onCreate() {
    }

    /**
     * {@link #onDestroy()} is called after skill is stopped. You should override this method to
     * implement your skill.
     */
    protected void onDestroy() {
    }

    /**
     * Stops the current skill.
     */
    public final void stopSelf() {
        // Hands this instance to the lifecycle, which stops it.
        mUnsafe.getSkillLifecycle().stopSkill(this);
    }
}
