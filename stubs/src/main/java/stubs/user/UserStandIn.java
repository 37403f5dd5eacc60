// Stand-in for the user app: a skill that answers the user SDK's directives from the users enrolled
// with it.
package stubs.user;

import com.calrorex.annotation.OnCall;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.Directive;
import com.calrorex.skill.DirectiveResult;
import com.calrorex.skill.RobotSkill;
import com.calrorex.transport.message.Responder;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps users by face id, and the app's account: an open id and the face group of its users.
 * Answers are JSON text in the result's bytes, or "not find user" for an unknown face id.
 */
public class UserStandIn extends RobotSkill {

    private static final Gson GSON = new Gson();
    private static final Map<String, String> sNames = new LinkedHashMap<>();
    private static final Map<String, String> sAccount = new LinkedHashMap<>();

    /**
     * Sets the account the app is registered with.
     */
    public static synchronized void register(String openId, String groupId) {
        sAccount.put("openId", openId);
        sAccount.put("groupId", groupId);
    }

    public static synchronized void enrol(String faceId, String name) {
        sNames.put(faceId, name);
    }

    @OnCall(path = "/getUserByFaceId")
    public void getUserByFaceId(Directive directive, Responder responder) {
        // The face id comes as raw text bytes, whatever the directive's content type says.
        String faceId = new String(directive.getParamBytes());
        synchronized (UserStandIn.class) {
            answer(responder, sNames.containsKey(faceId) ? GSON.toJson(user(faceId))
                    : "not find user " + faceId);
        }
    }

    @OnCall(path = "/getUsers")
    public void getUsers(Directive directive, Responder responder) {
        List<Map<String, String>> users = new ArrayList<>();
        synchronized (UserStandIn.class) {
            for (String faceId : sNames.keySet()) {
                users.add(user(faceId));
            }
        }
        answer(responder, GSON.toJson(users));
    }

    @OnCall(path = "/user/getOpenAndGroupId")
    public void getOpenAndGroupId(Directive directive, Responder responder) {
        synchronized (UserStandIn.class) {
            answer(responder, GSON.toJson(sAccount));
        }
    }

    private static Map<String, String> user(String faceId) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("faceId", faceId);
        user.put("name", sNames.get(faceId));
        return user;
    }

    private static void answer(Responder responder, String text) {
        responder.respondSuccess(ParcelableParam.create(new DirectiveResult(
                text.getBytes(StandardCharsets.UTF_8), "content-type/json")));
    }

}
