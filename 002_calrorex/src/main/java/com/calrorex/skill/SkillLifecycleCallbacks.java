/*
 * Listener for lifecycle changes of the robot's skills. Every method gets the skill's SkillInfo,
 * and pause and stop also get their cause.
 */
package com.calrorex.skill;

/**
 * Told on the main thread when any skill of the robot is started, paused or stopped. Register it
 * with {@link SkillManager#registerSkillLifecycleCallbacks(SkillLifecycleCallbacks)}.
 */
public interface SkillLifecycleCallbacks {

    void onSkillStarted(SkillInfo skillInfo);

    void onSkillPaused(SkillInfo skillInfo, SkillPauseCause pauseCause);

    void onSkillStopped(SkillInfo skillInfo, SkillStopCause stopCause);
}
