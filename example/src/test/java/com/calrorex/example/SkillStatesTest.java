/*
 * Follows the skills' states as the master changes them and as the app hears of them through
 * lifecycle callbacks. Directives start the greeter and counter skills, and the started, running
 * and paused lists are then read and compared. A pause through the skill manager and a stop
 * through the global context must be heard in order, each with its cause. A second test checks
 * that a skill tracks the contexts it enters and refuses an empty one.
 */
package com.calrorex.example;

import android.os.Bundle;

import com.calrorex.Robot;
import com.calrorex.skill.SkillInfo;
import com.calrorex.skill.SkillLifecycleCallbacks;
import com.calrorex.skill.SkillManager;
import com.calrorex.skill.SkillPauseCause;
import com.calrorex.skill.SkillStateCause;
import com.calrorex.skill.SkillStopCause;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.skill.GreeterSkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The skills' states as the master changes them, and as the app hears of them.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillStatesTest {

    private SkillManager mSkills;

    /**
     * Joins the three list strings in the order started, running, paused, for example "[greeter,
     * counter][counter][greeter]".
     */
    private String states() throws Exception {
        return Run.offMain(new Callable<String>() {
            @Override
            public String call() {
                return "" + names(mSkills.getStartedSkills()) + names(mSkills.getRunningSkills())
                        + names(mSkills.getPausedSkills());
            }
        });
    }

    private static List<String> names(List<SkillInfo> skills) {
        List<String> names = new ArrayList<>();
        for (SkillInfo skill : skills) {
            names.add(skill.getName());
        }
        return names;
    }

    @Test
    public void pausesAndStopsAreHeardWithTheirCauses() throws Exception {
        ExampleHost.boot();
        mSkills = Robot.globalContext().getSystemService("skill");
        // Names the app's package, which the pause cause is asked about when it checks whether the
        // system decided because of this app's counter skill.
        final String pkg = RuntimeEnvironment.getApplication().getPackageName();
        final List<String> heard = new ArrayList<>();
        mSkills.registerSkillLifecycleCallbacks(new SkillLifecycleCallbacks() {
            @Override
            public void onSkillStarted(SkillInfo skill) {
                heard.add("started " + skill.getName());
            }

            @Override
            public void onSkillPaused(SkillInfo skill, SkillPauseCause cause) {
                // Adds " for counter" only when the system's pause decision was based on the
                // counter skill of this package.
                heard.add("paused " + skill.getName() + " by " + cause.getCause()
                        + (cause.systemDecisionBasedOn(pkg, "counter") ? " for counter" : ""));
            }

            @Override
            public void onSkillStopped(SkillInfo skill, SkillStopCause cause) {
                heard.add("stopped " + skill.getName() + " by " + cause.getCause());
            }
        });

        Run.settle(Robot.globalContext().dispatchDirective("/greeter/greet", "Ann"));
        // The greeter directive starts greeter and leaves it running, with nothing paused.
        assertEquals("[greeter][greeter][]", states());
        Run.settle(Robot.globalContext().dispatchDirective("/counter/count", bundleOfTimes()));
        // Starting counter pauses greeter, which stays in the started list.
        assertEquals("[greeter, counter][counter][greeter]", states());

        Run.settle(mSkills.pauseSkill(pkg, "counter"));
        Run.settle(Robot.globalContext().stopSkill("greeter"));
        // Once counter is paused and greeter stopped, only counter is still started, and it is
        // paused.
        assertEquals("[counter][][counter]", states());
        // Greeter was paused by the system because of counter, while counter's pause and greeter's
        // stop both came from skill management.
        assertEquals("[started greeter, paused greeter by " + SkillStateCause.BY_SYSTEM_DECISION
                + " for counter, started counter, paused counter by "
                + SkillStateCause.BY_SKILL_MANAGEMENT + ", stopped greeter by "
                + SkillStateCause.BY_SKILL_MANAGEMENT + "]", heard.toString());
    }

    private static Bundle bundleOfTimes() {
        Bundle bundle = new Bundle();
        // One time, passed to the counter skill with its directive.
        bundle.putInt("times", 1);
        return bundle;
    }

    @Test
    public void aSkillTracksTheContextsItEntersAndRefusesAnEmptyOne() {
        ExampleHost.boot();
        GreeterSkill skill = new GreeterSkill();

        assertTrue(skill.enterContext("kitchen"));
        // Entering a context that is already entered returns false.
        assertFalse(skill.enterContext("kitchen"));
        assertTrue(skill.enterContext("hall"));
        assertTrue(skill.exitContext("kitchen"));
        // Leaving a context that was never entered returns false.
        assertFalse(skill.exitContext("garden"));
        assertEquals("[hall]", skill.enteredContext().toString());
        try {
            // An empty context name must throw; returning false counts as a failure.
            skill.enterContext("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

}
