// Stand-in for the chat assistant app: a skill that shows and hides the assistant's parts as the
// assistant SDK's directives ask.
package stubs.assistant;

import android.os.Bundle;

import com.calrorex.annotation.OnCall;
import com.calrorex.marshall.ParcelableMarshaller;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.Directive;
import com.calrorex.skill.DirectiveResult;
import com.calrorex.skill.RobotSkill;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Responder;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the assistant shows: "assistant", "wakeup", "message", and "prompt:" and the package of each
 * specific prompt.
 */
public class AssistantStandIn extends RobotSkill {

    /**
     * Whatever is shown is kept only in this one static set, shared by every instance for the life
     * of the process, and nothing is drawn on a screen.
     */
    private static final Set<String> sShown = Collections.synchronizedSet(new LinkedHashSet<String>());

    /**
     * @return what the assistant shows, in the order it was shown
     */
    public static Set<String> shown() {
        return sShown;
    }

    @OnCall(path = "/chat/showAssistant")
    public void showAssistant(Directive directive, Responder responder) {
        // The directive is not read here, and every show or hide of a part succeeds.
        show("assistant", true, responder);
    }

    @OnCall(path = "/chat/hideAssistant")
    public void hideAssistant(Directive directive, Responder responder) {
        show("assistant", false, responder);
    }

    @OnCall(path = "/chat/showPartWakeup")
    public void showPartWakeup(Directive directive, Responder responder) {
        show("wakeup", true, responder);
    }

    @OnCall(path = "/chat/hidePartWakeup")
    public void hidePartWakeup(Directive directive, Responder responder) {
        show("wakeup", false, responder);
    }

    @OnCall(path = "/chat/showPartMessage")
    public void showPartMessage(Directive directive, Responder responder) {
        show("message", true, responder);
    }

    @OnCall(path = "/chat/hidePartMessage")
    public void hidePartMessage(Directive directive, Responder responder) {
        show("message", false, responder);
    }

    /**
     * Answers with the Bundle it was sent, its "packageName" the prompt's package.
     */
    @OnCall(path = "/chat/showSpecificPrompt")
    public void showSpecificPrompt(Directive directive, Responder responder) {
        prompt(directive, true, responder);
    }

    @OnCall(path = "/chat/hideSpecificPrompt")
    public void hideSpecificPrompt(Directive directive, Responder responder) {
        prompt(directive, false, responder);
    }

    private static void show(String part, boolean shown, Responder responder) {
        if (shown) {
            sShown.add(part);
        } else {
            sShown.remove(part);
        }
        responder.respondSuccess();
    }

    private static void prompt(Directive directive, boolean shown, Responder responder) {
        Bundle prompt = directive.getParamObj(Bundle.class);
        if (shown) {
            sShown.add("prompt:" + prompt.getString("packageName"));
        } else {
            sShown.remove("prompt:" + prompt.getString("packageName"));
        }
        try {
            responder.respondSuccess(ParcelableParam.create(new DirectiveResult(
                    new ParcelableMarshaller().marshall(prompt), ParcelableMarshaller.CONTENT_TYPE)));
        } catch (IOException e) {
            responder.respondFailure(new CallException(CallException.CODE_INTERNAL_ERROR,
                    e.getMessage()));
        }
    }

}
