/*
 * Stand-in for the master, the outside program that routes calls, events and directives between
 * robot apps. It serves the one app it is bound to: it reads the app's robot manifest as the master
 * does, and computes every answer from what it has been sent.
 */
package stubs.master;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.competition.CompetingItemDetailList;
import com.calrorex.competition.CompetingItemGroup;
import com.calrorex.competition.CompetitionSessionInfo;
import com.calrorex.component.ComponentBaseInfo;
import com.calrorex.component.validate.ManifestComponentInfoSource;
import com.calrorex.marshall.ParcelableMarshaller;
import com.calrorex.master.Master;
import com.calrorex.master.MasterConnection;
import com.calrorex.master.transport.message.parcel.ParcelEvent;
import com.calrorex.master.transport.message.parcel.ParcelMessage;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.master.transport.message.parcel.ParcelResponse;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.policy.Parameter;
import com.calrorex.policy.SimpleCondition;
import com.calrorex.service.ServiceInfo;
import com.calrorex.skill.Directive;
import com.calrorex.skill.RobotSkill;
import com.calrorex.skill.SkillDirective;
import com.calrorex.skill.SkillDirectiveList;
import com.calrorex.skill.SkillInfo;
import com.calrorex.skill.SkillInfoList;
import com.calrorex.skill.SkillLifecycle;
import com.calrorex.skill.SkillPauseCause;
import com.calrorex.skill.SkillStateCause;
import com.calrorex.skill.SkillStopCause;
import com.calrorex.transport.connection.Connection;
import com.calrorex.transport.connection.OutgoingCallback;
import com.calrorex.transport.message.CallException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The master's end of the app's connection. A request for a service goes back to the app, after
 * the master has had the app create the service (once) and tell its competing items; responses,
 * cancels and events are relayed. A directive goes to the skill the manifest declares for it,
 * which the master starts first, pausing the skill in the foreground. It answers its own paths
 * ("/master/...") from the skills it has started, paused and stopped, and from the competing items
 * that calls in flight hold, of which it tells the groups' listeners.
 */
public class MasterStandIn implements Connection {

    private static final OutgoingCallback IGNORED = new OutgoingCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(Exception e) {
        }
    };

    private static final String SKILL_STARTED = "calrorex.event.action.SKILL_STARTED";
    private static final String SKILL_PAUSED = "calrorex.event.action.SKILL_PAUSED";
    private static final String SKILL_STOPPED = "calrorex.event.action.SKILL_STOPPED";

    private final ManifestComponentInfoSource mManifest;
    private final String mPackageName;
    private Connection mApp;

    /**
     * Started skills by name, each true while paused; and the skill in the foreground, or null.
     * Guarded by this.
     */
    private final Map<String, Boolean> mSkills = new LinkedHashMap<>();
    private String mForegroundSkill;

    /**
     * Watched groups by id, and the items each call in flight holds, by request id. Guarded by
     * this.
     */
    private final Map<String, CompetingItemGroup> mGroups = new LinkedHashMap<>();
    private final Map<String, List<CompetingItem>> mHeldItems = new HashMap<>();

    /**
     * Services by name, in the order they were first named. Guarded by this.
     */
    private final Map<String, ServiceState> mServices = new LinkedHashMap<>();

    /**
     * What to do with the answers to the master's own requests, by request id. Guarded by this.
     */
    private final Map<String, Answer> mOwnRequests = new HashMap<>();

    public MasterStandIn(Context context) {
        mManifest = new ManifestComponentInfoSource(context);
        mPackageName = context.getPackageName();
    }

    /**
     * Binds to the app, as the master does when the app starts.
     */
    public void bind(Master master) {
        mApp = master.connect(this);
    }

    /**
     * Has the app create every service its manifest declares.
     */
    public synchronized void startServices() {
        for (ServiceInfo serviceInfo : mManifest.getServiceInfoList()) {
            service(serviceInfo.getName());
        }
    }

    /**
     * @return each named service's state: "starting", "available" with its competing items, or
     * "unavailable" with the reason
     */
    public synchronized Map<String, String> getServiceStates() {
        Map<String, String> states = new LinkedHashMap<>();
        for (Map.Entry<String, ServiceState> entry : mServices.entrySet()) {
            states.put(entry.getKey(), entry.getValue().mState);
        }
        return states;
    }

    @Override
    public void write(ParcelMessage message, OutgoingCallback callback) {
        mApp.onRead(message, callback);
    }

    @Override
    public synchronized void onRead(ParcelMessage message, OutgoingCallback callback) {
        ParcelRequest request = message.getRequest();
        ParcelResponse response = message.getResponse();
        if (response != null) {
            Answer answer = mOwnRequests.remove(response.getRequestId());
            if (answer != null) {
                answer.onAnswer(response);
            } else {
                if (!response.isProgress()) {
                    free(response.getRequestId());
                }
                write(message, IGNORED);
            }
        } else if (request == null) {
            write(message, IGNORED);
        } else if ("service".equals(request.getContext().getResponderType())) {
            callService(request);
        } else if ("skills".equals(request.getContext().getResponderType())) {
            dispatchDirective(request);
        } else if ("master".equals(request.getContext().getResponderType())) {
            // The master answers its paths at once, so a cancel comes too late to do anything.
            if (request.getConfig().isCancelPrevious()) {
                callback.onSuccess();
                return;
            }
            try {
                write(new ParcelMessage(ParcelResponse.success(request.getId(),
                        ParcelableParam.create(answer(request)))), IGNORED);
            } catch (CallException e) {
                fail(request, e);
            }
        } else {
            fail(request, new CallException(CallException.CODE_NOT_FOUND,
                    "No such responder. " + request.getContext().getResponderType()));
        }

        callback.onSuccess();
    }

    private void callService(ParcelRequest request) {
        String name = request.getContext().getResponder();
        if (mManifest.getServiceInfo(name) == null) {
            fail(request, new CallException(CallException.CODE_NOT_FOUND,
                    name + " service NOT found."));
            return;
        }

        ServiceState state = service(name);
        if (request.getConfig().isCancelPrevious()) {
            free(request.getConfig().getPreviousRequestId());
            write(new ParcelMessage(request), IGNORED);
        } else if (state.mQueued != null) {
            state.mQueued.add(request);
        } else {
            forward(request);
        }
    }

    /**
     * Hands a request to its service; in a competition session, it holds the session's items that
     * cover its path, and those of other services that the whole session takes, until its end.
     */
    private void forward(ParcelRequest request) {
        CompetitionSessionInfo session = request.getContext().getCompetingSession();
        if (session != null) {
            List<CompetingItem> items = new ArrayList<>();
            for (CompetingItem item : session.getCompetingItems()) {
                if (item.isSessionWide() || covers(item, request.getPath())) {
                    items.add(item);
                }
            }

            Set<String> held = heldGroups();
            mHeldItems.put(request.getId(), items);
            noticeGroups(held);
        }

        write(new ParcelMessage(request), IGNORED);
    }

    private boolean covers(CompetingItem item, String path) {
        ServiceState state = mServices.get(item.getService());
        for (CompetingItemDetail detail : state == null
                ? new ArrayList<CompetingItemDetail>() : state.mItems) {
            if (detail.getItemId().equals(item.getItemId())
                    && detail.getCallPathList().contains(path)) {
                return true;
            }
        }
        return false;
    }

    private void free(String requestId) {
        if (mHeldItems.containsKey(requestId)) {
            Set<String> held = heldGroups();
            mHeldItems.remove(requestId);
            noticeGroups(held);
        }
    }

    private boolean isHeld(CompetingItemGroup group) {
        for (List<CompetingItem> items : mHeldItems.values()) {
            for (CompetingItem item : group.getCompetingItems()) {
                if (items.contains(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Set<String> heldGroups() {
        Set<String> held = new HashSet<>();
        for (CompetingItemGroup group : mGroups.values()) {
            if (isHeld(group)) {
                held.add(group.getId());
            }
        }
        return held;
    }

    /**
     * Tells the app of each watched group that calls took or freed since the given held groups.
     */
    private void noticeGroups(Set<String> heldBefore) {
        Set<String> held = heldGroups();
        for (String groupId : mGroups.keySet()) {
            if (held.contains(groupId) != heldBefore.contains(groupId)) {
                Bundle param = new Bundle();
                param.putString("competing-item-group.id", groupId);
                command(held.contains(groupId)
                        ? MasterConnection.PATH_COMPETING_ITEM_GROUP_ACQUIRED
                        : MasterConnection.PATH_COMPETING_ITEM_GROUP_RELEASED, null, param, null);
            }
        }
    }

    /**
     * Answers a path of the master.
     */
    private Parcelable answer(ParcelRequest request) throws CallException {
        String path = request.getPath();
        switch (path) {
            case "/master/get/skill/started":
            case "/master/get/skill/paused":
            case "/master/get/skill/running":
                List<SkillInfo> skills = new ArrayList<>();
                for (Map.Entry<String, Boolean> skill : mSkills.entrySet()) {
                    if (path.endsWith("started") || skill.getValue() == path.endsWith("paused")) {
                        skills.add(mManifest.getSkillInfo(skill.getKey()));
                    }
                }
                return new SkillInfoList(skills);
            case "/master/resolve/skill/directives":
                Bundle call = read(request.getParam(), Bundle.class);
                List<SkillDirective> directives = new ArrayList<>();
                for (SkillInfo skillInfo : mManifest.getSkillInfoList()) {
                    SkillDirective directive = mManifest.getSkillDirective(skillInfo.getName());
                    if (directive.resolveCallPath(call.getString("skill-call-path"),
                            call.getString("skill-call-corpus")) != null) {
                        directives.add(directive);
                    }
                }
                return new SkillDirectiveList(directives);
            case "/master/sdk/pause/skill":
            case "/master/sdk/stop/skill":
                ComponentBaseInfo component = read(request.getParam(), Bundle.class)
                        .getParcelable("component-base-info");
                String name = component.getName();
                if (!mPackageName.equals(component.getPackageName()) || !mSkills.containsKey(name)
                        || path.contains("pause") && (mSkills.get(name) || !isForeground(name))) {
                    throw new CallException(CallException.CODE_ILLEGAL_ARGUMENT,
                            "Skill NOT running. " + name);
                }
                if (path.contains("pause")) {
                    pauseSkill(name, new SkillPauseCause(SkillStateCause.BY_SKILL_MANAGEMENT));
                } else {
                    stopSkill(name, new SkillStopCause(SkillStateCause.BY_SKILL_MANAGEMENT));
                }
                return null;
            case "/master/register/competition/listener":
                CompetingItemGroup group = read(request.getParam(), CompetingItemGroup.class);
                mGroups.put(group.getId(), group);
                return null;
            case "/master/unregister/competition/listener":
                mGroups.remove(read(request.getParam(), Bundle.class)
                        .getString("competing-item-group.id"));
                return null;
            case "/master/check/competing-item-group/released":
                Bundle released = new Bundle();
                released.putBoolean("is.competing-item-group.released.id",
                        !isHeld(read(request.getParam(), CompetingItemGroup.class)));
                return released;
            default:
                throw new CallException(CallException.CODE_NOT_FOUND, path + " NOT found.");
        }
    }

    /**
     * Hands a directive to the skill that declares it, started (and in the foreground) first.
     */
    private void dispatchDirective(ParcelRequest request) {
        if (request.getConfig().isCancelPrevious()) {
            write(new ParcelMessage(request), IGNORED);
            return;
        }

        Directive directive;
        try {
            directive = read(request.getParam(), Directive.class);
        } catch (CallException e) {
            fail(request, e);
            return;
        }

        for (SkillInfo skillInfo : mManifest.getSkillInfoList()) {
            if (mManifest.getSkillDirective(skillInfo.getName())
                    .resolveCallPath(directive.getAction(), directive.getCorpus()) != null) {
                startSkill(skillInfo.getName());
                write(new ParcelMessage(request), IGNORED);
                return;
            }
        }

        fail(request, new CallException(CallException.CODE_NOT_FOUND,
                "No skill for the directive. action=" + directive.getAction()
                        + ", corpus=" + directive.getCorpus()));
    }

    private boolean isForeground(String skillName) {
        try {
            return RobotSkill.class.isAssignableFrom(
                    Class.forName(mManifest.getSkillInfo(skillName).getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts or resumes a skill; a foreground one pauses the foreground skill before it, for the
     * system decided so.
     */
    private void startSkill(String name) {
        boolean foreground = isForeground(name);
        if (foreground && mForegroundSkill != null && !mForegroundSkill.equals(name)) {
            pauseSkill(mForegroundSkill, new SkillPauseCause(SkillStateCause.BY_SYSTEM_DECISION,
                    new SimpleCondition("skill-started", Arrays.asList(
                            new Parameter.Builder("package").setValue(mPackageName).build(),
                            new Parameter.Builder("skill").setValue(name).build()))));
        }
        if (foreground) {
            mForegroundSkill = name;
        }

        if (!Boolean.FALSE.equals(mSkills.get(name))) {
            Bundle param = new Bundle();
            param.putString("skill-name", name);
            param.putBoolean("directive-will-follow", true);
            command(SkillLifecycle.PATH_SKILL_START, name, param, null);
            mSkills.put(name, false);
            publish(SKILL_STARTED, mManifest.getSkillInfo(name));
        }
    }

    private void pauseSkill(String name, SkillPauseCause cause) {
        mSkills.put(name, true);
        if (name.equals(mForegroundSkill)) {
            mForegroundSkill = null;
        }
        command(SkillLifecycle.PATH_SKILL_PAUSE, name, skillCommand(name, cause), null);
        publish(SKILL_PAUSED, skillEvent(name, cause));
    }

    private void stopSkill(String name, SkillStopCause cause) {
        mSkills.remove(name);
        if (name.equals(mForegroundSkill)) {
            mForegroundSkill = null;
        }
        command(SkillLifecycle.PATH_SKILL_STOP, name, skillCommand(name, cause), null);
        publish(SKILL_STOPPED, skillEvent(name, cause));
    }

    private static Bundle skillCommand(String name, SkillStateCause cause) {
        Bundle param = new Bundle();
        param.putString("skill-name", name);
        param.putParcelable("skill-state-cause", cause);
        return param;
    }

    private Bundle skillEvent(String name, SkillStateCause cause) {
        Bundle param = new Bundle();
        param.putParcelable("skill-info", mManifest.getSkillInfo(name));
        param.putParcelable("skill-state-cause", cause);
        return param;
    }

    private void publish(String topic, Parcelable param) {
        try {
            write(new ParcelMessage(new ParcelEvent(topic, ParcelableMarshaller.CONTENT_TYPE,
                    new ParcelableMarshaller().marshall(param))), IGNORED);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The state of a service; the first time it is named, the app creates it and tells its
     * competing items, and its requests wait until then.
     */
    private ServiceState service(final String name) {
        ServiceState state = mServices.get(name);
        if (state != null) {
            return state;
        }

        final ServiceState newState = new ServiceState();
        mServices.put(name, newState);

        Bundle param = new Bundle();
        param.putString("service-name", name);
        command(MasterConnection.PATH_SERVICE_CREATE, name, param, null);
        command(MasterConnection.PATH_SERVICE_COMPETING_ITEMS, name, param, new Answer() {
            @Override
            public void onAnswer(ParcelResponse response) {
                if (response.getFailure() == null) {
                    newState.mItems = readAnswer(response, CompetingItemDetailList.class)
                            .getCompetingItemDetailList();
                    List<String> itemIds = new ArrayList<>();
                    for (CompetingItemDetail item : newState.mItems) {
                        itemIds.add(item.getItemId());
                    }
                    newState.mState = "available, competing items " + itemIds;
                } else {
                    newState.mState = "unavailable: " + response.getFailure().getMessage();
                }

                List<ParcelRequest> queued = newState.mQueued;
                newState.mQueued = null;
                for (ParcelRequest request : queued) {
                    forward(request);
                }
            }
        });
        return newState;
    }

    /**
     * Sends a command of the master to the app; a null answer ignores its answer.
     */
    private void command(String path, String responder, Parcelable param, Answer answer) {
        ParcelRequest request = new ParcelRequest(path, ParcelableParam.create(param),
                new ParcelRequestContext.Builder("app", responder)
                        .setRequesterType("master")
                        .build(),
                new ParcelRequestConfig.Builder().build());
        mOwnRequests.put(request.getId(), answer == null ? new Answer() {
            @Override
            public void onAnswer(ParcelResponse response) {
            }
        } : answer);
        write(new ParcelMessage(request), IGNORED);
    }

    private void fail(ParcelRequest request, CallException e) {
        write(new ParcelMessage(ParcelResponse.failure(request.getId(), e)), IGNORED);
    }

    private static <T extends Parcelable> T readAnswer(ParcelResponse response, Class<T> clazz) {
        try {
            return read(response.getParam(), clazz);
        } catch (CallException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends Parcelable> T read(ParcelableParam param, Class<T> clazz)
            throws CallException {
        try {
            return ParcelableParam.from(param, clazz).getParcelable();
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            throw new CallException(CallException.CODE_ILLEGAL_ARGUMENT,
                    "Illegal argument. " + e.getMessage());
        }
    }

    private interface Answer {

        void onAnswer(ParcelResponse response);

    }

    private static class ServiceState {

        String mState = "starting";
        List<CompetingItemDetail> mItems = new ArrayList<>();

        /**
         * Requests waiting for the service's competing items; null once they are known.
         */
        List<ParcelRequest> mQueued = new ArrayList<>();

    }

}
