/*
 * Dispatches directives from the global context and the skill manager to the skills the app
 * declares, and checks how those skills are started, answer and are resolved. A plain dispatch
 * starts greeter. The for-result form returns the skill's answer Bundle, and the sticky form
 * delivers intermediate Bundles as progress before the final one. An action no skill declares
 * fails with code 404. The started helper reads the names of started skills off the main thread,
 * and bundle builds single-entry parameter Bundles.
 */
package com.calrorex.example;

import android.os.Bundle;

import com.calrorex.Robot;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.skill.Directive;
import com.calrorex.skill.SkillDirective;
import com.calrorex.skill.SkillInfo;
import com.calrorex.skill.SkillManager;
import com.calrorex.skill.exception.DispatchException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Directives from the app's contexts to the skills its manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectivesTest {

    private SkillManager mSkills;

    @Before
    public void setUp() {
        // Only boot is called here, not startServices, so the tests rely on the skill manager that
        // the global context already provides.
        ExampleHost.boot();
        mSkills = Robot.globalContext().getSystemService("skill");
    }

    /**
     * Collects the names from getStartedSkills inside Run.offMain, like the other synchronous
     * queries in these tests.
     */
    private List<String> started() throws Exception {
        return Run.offMain(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> names = new ArrayList<>();
                for (SkillInfo skill : mSkills.getStartedSkills()) {
                    names.add(skill.getName());
                }
                return names;
            }
        });
    }

    /**
     * Builds a one-entry Bundle: an Integer goes in with putInt, and any other value is cast to
     * String, so a value of another type throws ClassCastException.
     */
    private static Bundle bundle(String key, Object value) {
        Bundle bundle = new Bundle();
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else {
            bundle.putString(key, (String) value);
        }
        return bundle;
    }

    @Test
    public void aDirectiveStartsItsSkillWhichAnswersIt() throws Exception {
        // Dispatching "/greeter/greet" with "Ann" must resolve, and greeter must then be among the
        // started skills.
        assertEquals(1, Run.settled(Robot.globalContext().dispatchDirective("/greeter/greet", "Ann")));
        assertTrue(started().contains("greeter"));

        final String[] greeting = new String[1];
        // The for-result form takes a built Directive with a name parameter; the answer carries
        // "Hello, " plus that name under the key greeting.
        Promise<Bundle, DispatchException> result = mSkills.dispatchDirectiveForResult(
                Directive.Builder.fromAction(Directive.SOURCE_INTER_PROCESS, "/greeter/greet")
                        .setParam(bundle("name", "Bob")).build(), Bundle.class);
        result.done(new DoneCallback<Bundle>() {
            @Override
            public void onDone(Bundle answer) {
                greeting[0] = answer.getString("greeting");
            }
        });
        Run.settle(result);
        assertEquals("Hello, Bob", greeting[0]);
    }

    @Test
    public void theStickyFormReportsProgress() {
        final List<Integer> counts = new ArrayList<>();
        ProgressivePromise<Bundle, DispatchException, Bundle> counting =
                mSkills.dispatchDirectiveForStickyResult(Directive.Builder
                        .fromAction(Directive.SOURCE_INTER_PROCESS, "/counter/count")
                        .setParam(bundle("times", 3)).build(), Bundle.class, Bundle.class);
        // Progress counts are added as they come and the final count is negated, so the expected
        // [1, 2, -3] means two progress Bundles for times 3, followed by a done Bundle whose count
        // is 3.
        counting.progress(new ProgressCallback<Bundle>() {
            @Override
            public void onProgress(Bundle count) {
                counts.add(count.getInt("count"));
            }
        }).done(new DoneCallback<Bundle>() {
            @Override
            public void onDone(Bundle count) {
                counts.add(-count.getInt("count"));
            }
        });
        Run.settle(counting);
        assertEquals("[1, 2, -3]", counts.toString());
    }

    @Test
    public void aDirectiveNoSkillDeclaresFails() {
        final int[] code = new int[1];
        // The fail callback is chained onto the dispatch and settled in one expression. code stays
        // 0 if no failure arrives, so the 404 check also proves the callback ran.
        Run.settle(Robot.globalContext().dispatchDirective("/nobody/here")
                .fail(new FailCallback<DispatchException>() {
                    @Override
                    public void onFail(DispatchException e) {
                        code[0] = e.getCode();
                    }
                }));
        assertEquals(404, code[0]);
    }

    @Test
    public void directivesResolveToTheSkillsByActionOrCorpus() throws Exception {
        List<String> skills = Run.offMain(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> skills = new ArrayList<>();
                // Each corpus is resolved as coming from a speech source, and both must resolve to
                // greeter, while the action "/counter/count" resolves to counter. The expected
                // list holds only if each of the three yields exactly one directive, in this
                // order.
                for (String corpus : new String[]{"say hello", "打个招呼"}) {
                    for (SkillDirective directive : mSkills.resolveSkillDirectives(Directive
                            .Builder.fromCorpus(Directive.SOURCE_INTER_PROCESS_SPEECH, corpus)
                            .build())) {
                        skills.add(directive.getSkillName());
                    }
                }
                for (SkillDirective directive : mSkills.resolveSkillDirectives(Directive.Builder
                        .fromAction(Directive.SOURCE_INTER_PROCESS, "/counter/count").build())) {
                    skills.add(directive.getSkillName());
                }
                return skills;
            }
        });
        assertEquals("[greeter, greeter, counter]", skills.toString());
    }

}
