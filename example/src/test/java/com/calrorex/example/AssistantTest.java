/*
 * Drives AssistantManager after ExampleHost.boot and checks the list that AssistantStandIn.shown()
 * returns. Five show calls must leave five entries in call order. Hiding the example prompt, the
 * message and wakeup parts and the assistant, together with showOrHidePart(4), must then leave
 * only the other package's prompt.
 */
package com.calrorex.example;

import com.velrerix.cruzr.assistant.sdk.AssistantManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.assistant.AssistantStandIn;

import static org.junit.Assert.assertEquals;

/**
 * The assistant SDK against the chat assistant app's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    @Test
    public void theAssistantItsPartsAndAPromptAreShownAndHidden() {
        ExampleHost.boot();
        AssistantManager assistant = AssistantManager.get(RuntimeEnvironment.getApplication());

        assistant.showAssistant();
        assistant.showOrHidePart(AssistantManager.TYPE_SHOW_PART_WAKEUP);
        assistant.showOrHidePart(AssistantManager.TYPE_SHOW_PART_MESSAGE);
        assistant.showSpecificPrompt("com.calrorex.example");
        assistant.showSpecificPrompt("com.calrorex.other");
        shown(5);
        assertEquals("[assistant, wakeup, message, prompt:com.calrorex.example, "
                + "prompt:com.calrorex.other]", AssistantStandIn.shown().toString());

        assistant.hideSpecificPrompt("com.calrorex.example");
        assistant.showOrHidePart(AssistantManager.TYPE_HIDE_PART_MESSAGE);
        assistant.showOrHidePart(AssistantManager.TYPE_HIDE_PART_WAKEUP);
        assistant.showOrHidePart(4);
        assistant.hideAssistant();
        shown(1);
        assertEquals("[prompt:com.calrorex.other]", AssistantStandIn.shown().toString());
    }

    /**
     * Polls rather than failing: it idles in 5 ms steps until the list has count entries, giving
     * up after 1000 rounds, about five seconds; the assertion that follows then reports any
     * mismatch.
     */
    private static void shown(int count) {
        for (int i = 0; i < 1000 && AssistantStandIn.shown().size() != count; i++) {
            ExampleHost.idle(5);
        }
    }

}
