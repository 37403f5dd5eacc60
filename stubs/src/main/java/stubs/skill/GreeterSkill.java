/*
 * A plain skill for the example app: it answers the directive it declares with a greeting.
 */
package stubs.skill;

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

/**
 * Greets the name a directive carries, as a String object or in a Bundle under "name", with a
 * Bundle holding "greeting".
 */
public class GreeterSkill extends RobotSkill {

    @OnCall(path = "/greeter/greet")
    public void greet(Directive directive, Responder responder) {
        Object param = directive.getParamObj(Bundle.class);
        String name = param instanceof Bundle ? ((Bundle) param).getString("name")
                : String.valueOf(param);

        Bundle greeting = new Bundle();
        greeting.putString("greeting", "Hello, " + name);
        try {
            responder.respondSuccess(ParcelableParam.create(new DirectiveResult(
                    new ParcelableMarshaller().marshall(greeting),
                    ParcelableMarshaller.CONTENT_TYPE)));
        } catch (IOException e) {
            responder.respondFailure(new CallException(CallException.CODE_INTERNAL_ERROR,
                    e.getMessage()));
        }
    }

}
