/*
 * Sends fixed inter-process directives through a skill manager to show or hide an assistant, a
 * per-package prompt, and the wakeup and message parts. get lazily builds one shared instance,
 * which initializes the Robot class and fetches the skill manager. Every other method builds a
 * Directive from the "inter_process" action, a "/chat/..." path and the parcelable content type,
 * then dispatches it.
 */
package com.velrerix.cruzr.assistant.sdk;

import android.content.Context;
import android.os.Bundle;

import com.calrorex.Robot;
import com.calrorex.skill.Directive;
import com.calrorex.skill.SkillManager;

public class AssistantManager {

    /**
     * showOrHidePart acts only on these four values, matched by number.
     */
    public static final int TYPE_SHOW_PART_WAKEUP = 0;
    public static final int TYPE_HIDE_PART_WAKEUP = 1;
    public static final int TYPE_SHOW_PART_MESSAGE = 2;
    public static final int TYPE_HIDE_PART_MESSAGE = 3;

    /**
     * Volatile so the unlocked check in get never sees a reference to a half-built instance.
     */
    private static volatile AssistantManager mInstance;
    private SkillManager mSkillManager;

    private AssistantManager(Context context) {
        // Robot must be initialized before globalContext is read on the next line.
        Robot.initialize(context);
        mSkillManager = (SkillManager) Robot.globalContext().getSystemService("skill");
    }

    public static AssistantManager get(Context context) {
        if (null == mInstance) {
            synchronized (AssistantManager.class) {
                // Rechecked under the lock because two threads can both pass the first check. Only
                // the first builds the instance, and contexts passed by later calls are ignored.
                if (null == mInstance) {
                    mInstance = new AssistantManager(context);
                }
            }
        }
        return mInstance;
    }

    public void showAssistant() {
        mSkillManager.dispatchDirective(
                Directive.Builder.fromAction("inter_process", "/chat/showAssistant")
                        .setContentType("content-type/parcelable").build());
    }

    public void hideAssistant() {
        mSkillManager.dispatchDirective(Directive.Builder
                .fromAction("inter_process", "/chat/hideAssistant")
                .setContentType("content-type/parcelable")
                .build());
    }

    public void showSpecificPrompt(String packageName) {
        Bundle bundleArgs = new Bundle();
        bundleArgs.putString("packageName", packageName);
        // This dispatch requests a Bundle result, but the returned value is not kept, so callers
        // get nothing back.
        mSkillManager.dispatchDirectiveForResult(Directive.Builder
                        .fromAction("inter_process", "/chat/showSpecificPrompt")
                        .setParam(bundleArgs, "content-type/parcelable")
                        .build(),
                Bundle.class);
    }

    public void hideSpecificPrompt(String packageName) {
        Bundle bundleArgs = new Bundle();
        bundleArgs.putString("packageName", packageName);
        // Uses the same Bundle key and result type as showSpecificPrompt; only the path differs.
        mSkillManager.dispatchDirectiveForResult(Directive.Builder
                        .fromAction("inter_process", "/chat/hideSpecificPrompt")
                        .setParam(bundleArgs, "content-type/parcelable")
                        .build(),
                Bundle.class);
    }

    /**
     * For example, type 2 runs showPartMessage; a value outside 0 to 3 matches no case and does
     * nothing.
     */
    public void showOrHidePart(int type) {
        switch (type) {
            case TYPE_SHOW_PART_WAKEUP:
                showPartWakeup();
                break;
            case TYPE_HIDE_PART_WAKEUP:
                hidePartWakeup();
                break;
            case TYPE_SHOW_PART_MESSAGE:
                showPartMessage();
                break;
            case TYPE_HIDE_PART_MESSAGE:
                hidePartMessage();
                break;
        }
    }

    private void showPartWakeup() {
        mSkillManager.dispatchDirective(Directive.Builder
                .fromAction("inter_process", "/chat/showPartWakeup")
                .setContentType("content-type/parcelable")
                .build());
    }

    private void hidePartWakeup() {
        mSkillManager.dispatchDirective(Directive.Builder
                .fromAction("inter_process", "/chat/hidePartWakeup")
                .setContentType("content-type/parcelable")
                .build());
    }

    private void showPartMessage() {
        mSkillManager.dispatchDirective(Directive.Builder
                .fromAction("inter_process", "/chat/showPartMessage")
                .setContentType("content-type/parcelable")
                .build());
    }

    private void hidePartMessage() {
        mSkillManager.dispatchDirective(Directive.Builder
                .fromAction("inter_process", "/chat/hidePartMessage")
                .setContentType("content-type/parcelable")
                .build());
    }

}
