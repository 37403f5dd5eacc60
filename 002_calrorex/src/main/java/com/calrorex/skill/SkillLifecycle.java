/*
 * Runs the app side of the skill lifecycle for commands and directives that arrive from the
 * master. handleCommand and handleDirective both post their work to the main-thread Handler, so
 * mSkills and mPausedSkills are only ever changed on that one thread. operate and start create,
 * resume, pause and stop BaseSkill instances, which are built by reflection from the manifest's
 * SkillInfo. deliver finds a living skill whose declared directive resolves to a call path and
 * invokes its matching @OnCall method. mResponders keeps open directive responders by request id,
 * so a later cancel request can find them. The context sets and the pause and stop calls to the
 * master run apart from this flow.
 */
package com.calrorex.skill;

import android.os.Bundle;
import android.os.Handler;

import com.calrorex.annotation.OnCall;
import com.calrorex.component.ComponentBaseInfo;
import com.calrorex.component.validate.ManifestComponentInfoSource;
import com.calrorex.master.Unsafe;
import com.calrorex.master.log.MasterLoggerFactory;
import com.calrorex.master.transport.message.IPCResponder;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.ulog.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs this app's skills as the master orders: it creates, starts, resumes, pauses and stops them
 * (the PATH_ commands, each with a Bundle holding "skill-name"), and hands them the directives
 * they declare. A skill handles a directive in a method
 * {@code @OnCall(path = action) public void m(Directive, Responder)}. Skill callbacks run on the
 * main thread.
 */
public class SkillLifecycle {

    /**
     * Starts or resumes a skill; Bundle "directive-will-follow" tells a resumed skill whether a
     * directive follows.
     */
    public static final String PATH_SKILL_START = "/app/skill/start";

    /**
     * Pauses a running skill with Bundle "skill-state-cause", a SkillPauseCause.
     */
    public static final String PATH_SKILL_PAUSE = "/app/skill/pause";

    /**
     * Stops a skill with Bundle "skill-state-cause", a SkillStopCause.
     */
    public static final String PATH_SKILL_STOP = "/app/skill/stop";

    private static final Logger LOGGER = MasterLoggerFactory.getLogger("SkillLifecycle");

    /**
     * Source of the manifest-declared skills: every operation here looks up names, class names and
     * directives through it.
     */
    private final ManifestComponentInfoSource mSource;
    private final Unsafe mUnsafe;
    /**
     * Fetched once, in the constructor. Every command and directive is posted to it, which keeps
     * mSkills and mPausedSkills single-threaded.
     */
    private final Handler mMainHandler;

    /**
     * Living skills by name, and which of them are paused. Touched on the main thread only.
     */
    private final HashMap<String, BaseSkill> mSkills = new HashMap<>();
    /**
     * Always a subset of the keys of mSkills, and only RobotSkill names enter it. A name is added
     * on pause and dropped on resume or stop.
     */
    private final Set<String> mPausedSkills = new LinkedHashSet<>();

    /**
     * Guarded by itself.
     */
    private final HashMap<Class<?>, Set<String>> mEnteredContexts = new HashMap<>();
    /**
     * Concurrent because a cancel-previous request removes entries on the calling thread, while
     * puts happen on the main thread.
     */
    private final ConcurrentHashMap<String, IPCResponder> mResponders = new ConcurrentHashMap<>();

    public SkillLifecycle(ManifestComponentInfoSource source, Unsafe unsafe) {
        mSource = source;
        mUnsafe = unsafe;
        mMainHandler = unsafe.getHandlerOnMainThread();
    }

    /**
     * @throws IllegalStateException for a skill the manifest does not declare
     */
    public String getSkillName(Class<? extends BaseSkill> skillClass) {
        // Looks a skill up by class, while operate looks one up by name.
        SkillInfo skillInfo = mSource.getSkillInfo(skillClass);
        if (skillInfo == null) {
            throw new IllegalStateException("Skill NOT configured in the xml file. " + skillClass);
        }
        return skillInfo.getName();
    }

    /**
     * @return whether the context was not entered before
     */
    public boolean enterContext(Class<? extends RobotSkill> skillClass, String context) {
        // One lock guards both the map and each per-class set, since each set is created lazily
        // inside it.
        synchronized (mEnteredContexts) {
            Set<String> contexts = mEnteredContexts.get(skillClass);
            if (contexts == null) {
                contexts = new LinkedHashSet<>();
                mEnteredContexts.put(skillClass, contexts);
            }
            // Set.add returns false for a duplicate, so entering the same context twice reports
            // false the second time. LinkedHashSet keeps entry order for enteredContext.
            return contexts.add(context);
        }
    }

    /**
     * @return whether the context was entered
     */
    public boolean exitContext(Class<? extends RobotSkill> skillClass, String context) {
        synchronized (mEnteredContexts) {
            Set<String> contexts = mEnteredContexts.get(skillClass);
            // A class that never entered a context has no set, so the null check short-circuits to
            // false.
            return contexts != null && contexts.remove(context);
        }
    }

    public List<String> enteredContext(Class<? extends RobotSkill> skillClass) {
        synchronized (mEnteredContexts) {
            Set<String> contexts = mEnteredContexts.get(skillClass);
            // Returns a copy taken under the lock, so the caller can iterate it freely, and later
            // enter or exit calls do not change it.
            return contexts == null ? new ArrayList<String>() : new ArrayList<>(contexts);
        }
    }

    /**
     * Asks the master to pause the skill, as skill management does.
     */
    public void pauseSkill(RobotSkill skill) {
        askMaster("/master/sdk/pause/skill", skill);
    }

    /**
     * Asks the master to stop the skill, as skill management does.
     */
    public void stopSkill(BaseSkill skill) {
        askMaster("/master/sdk/stop/skill", skill);
    }

    private void askMaster(final String path, BaseSkill skill) {
        Bundle param = new Bundle();
        // Sends the skill's name together with this app's package name.
        param.putParcelable("component-base-info", new ComponentBaseInfo(skill.getName(),
                mUnsafe.getApplicationContext().getPackageName()));
        // Success is ignored and a failure is only logged, so callers learn nothing of the
        // outcome.
        mUnsafe.getGlobalCallMasterCallable().call(path, ParcelableParam.create(param),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        LOGGER.e(e, "%s failed.", path);
                    }
                });
    }

    /**
     * Carries out a command of the master (a PATH_ constant) on the main thread and answers it.
     */
    public void handleCommand(final ParcelRequest request) {
        // Posting puts the work on the main thread, where skill callbacks run and where mSkills is
        // touched.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IPCResponder responder =
                        new IPCResponder(mUnsafe.getMasterConnection(), request);
                try {
                    // A param that cannot be read as a Bundle is answered with
                    // CODE_ILLEGAL_ARGUMENT, carrying the message of the exception.
                    Bundle param = ParcelableParam.from(request.getParam(), Bundle.class)
                            .getParcelable();
                    operate(request.getPath(), param.getString("skill-name"), param);
                    // Sent only after operate returns without throwing; a CallException from
                    // operate becomes the failure reply instead.
                    responder.respondSuccess();
                } catch (ParcelableParam.InvalidParcelableParamException e) {
                    responder.respondFailure(CallException.CODE_ILLEGAL_ARGUMENT,
                            "Illegal argument. " + e.getMessage());
                } catch (CallException e) {
                    responder.respondFailure(e);
                }
            }
        });
    }

    private void operate(String path, String skillName, Bundle param) throws CallException {
        // Any command needs a skill declared in the manifest; otherwise it fails with
        // CODE_NOT_FOUND before any state changes.
        SkillInfo skillInfo = mSource.getSkillInfo(skillName);
        if (skillInfo == null) {
            throw new CallException(CallException.CODE_NOT_FOUND,
                    "Skill NOT found. name=" + skillName);
        }

        BaseSkill skill = mSkills.get(skillName);
        // Start can repeat safely. A missing skill is created, a paused one is resumed with its
        // directive-will-follow flag, and a running unpaused one is left as is. All three cases
        // are answered as success.
        if (PATH_SKILL_START.equals(path)) {
            if (skill == null) {
                start(skillInfo);
            } else if (mPausedSkills.remove(skillName)) {
                ((RobotSkill) skill).onResume(param.getBoolean("directive-will-follow"));
            }
            return;
        }

        // Pause and stop need a living skill. An unknown path for a skill that is not running is
        // therefore reported as not started, not as not implemented.
        if (skill == null) {
            throw new CallException(CallException.CODE_ILLEGAL_ARGUMENT,
                    "Skill NOT started. name=" + skillName);
        }
        if (PATH_SKILL_PAUSE.equals(path)) {
            // Only a RobotSkill can pause. add fails when the name is already paused, so a second
            // pause of the same skill is rejected before onPause runs.
            if (!(skill instanceof RobotSkill) || !mPausedSkills.add(skillName)) {
                throw new CallException(CallException.CODE_ILLEGAL_ARGUMENT,
                        "Skill can NOT pause. name=" + skillName);
            }
            ((RobotSkill) skill).onPause((SkillPauseCause) param.getParcelable("skill-state-cause"));
        } else if (PATH_SKILL_STOP.equals(path)) {
            // The skill leaves both collections before its callbacks run, so a directive posted
            // later finds it gone.
            mSkills.remove(skillName);
            mPausedSkills.remove(skillName);
            // A RobotSkill gets onStop with the cause; any other skill is cast to
            // RobotBackgroundSkill and gets onDestroy. onCallableDestroy follows in both cases.
            if (skill instanceof RobotSkill) {
                ((RobotSkill) skill).onStop((SkillStopCause) param.getParcelable("skill-state-cause"));
            } else {
                ((RobotBackgroundSkill) skill).onDestroy();
            }
            skill.onCallableDestroy();
        } else {
            throw new CallException(CallException.CODE_NOT_FOUND, path + " Not implemented.");
        }
    }

    private void start(SkillInfo skillInfo) throws CallException {
        BaseSkill skill;
        try {
            // The declared class needs a public no-argument constructor. A missing class or failed
            // instantiation becomes CODE_INTERNAL_ERROR, and nothing is registered.
            skill = (BaseSkill) Class.forName(skillInfo.getClassName()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new CallException(CallException.CODE_INTERNAL_ERROR,
                    "Can NOT start skill. skillClass=" + skillInfo.getClassName(), e);
        }

        // Registered before its callbacks run, so deliver already sees the skill as living.
        // Callbacks then run as onCallableCreate, followed by onStart for a RobotSkill or onCreate
        // otherwise.
        mSkills.put(skillInfo.getName(), skill);
        skill.onCallableCreate();
        if (skill instanceof RobotSkill) {
            ((RobotSkill) skill).onStart();
        } else {
            ((RobotBackgroundSkill) skill).onCreate();
        }
    }

    /**
     * Hands a directive request to the living skill of this app that declares it, on the main
     * thread; a request that cancels an earlier one cancels that one.
     */
    public void handleDirective(final ParcelRequest request) {
        // A cancel request has no work of its own. It runs on the calling thread, cancels the
        // earlier responder through the main handler if it is still open, and gets no reply here.
        // An unknown or finished id does nothing.
        if (request.getConfig().isCancelPrevious()) {
            IPCResponder responder = mResponders.remove(request.getConfig().getPreviousRequestId());
            if (responder != null) {
                responder.cancel(mMainHandler);
            }
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final IPCResponder responder =
                        new IPCResponder(mUnsafe.getMasterConnection(), request);
                // Timing starts before delivery, so the skill's handling time counts toward any
                // timeout the request has.
                responder.startTimeoutTimingIfCan();
                // Registered by id so that a later cancel can find it. The unavailable listener
                // removes it again, which keeps the map to open responders only.
                mResponders.put(request.getId(), responder);
                responder.setUnavailableListener(new IPCResponder.UnavailableListener() {
                    @Override
                    public void onUnavailable() {
                        mResponders.remove(request.getId());
                    }
                });

                try {
                    deliver(request, responder);
                } catch (CallException e) {
                    responder.respondFailure(e);
                }
            }
        });
    }

    private void deliver(ParcelRequest request, Responder responder) throws CallException {
        // A directive cached under this request id is used first; the request's own param is
        // parsed only when the cache has none.
        Directive directive = mUnsafe.getSkillParamCache().getDirective(request.getId());
        try {
            if (directive == null) {
                directive = ParcelableParam.from(request.getParam(), Directive.class)
                        .getParcelable();
            }
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            throw new CallException(CallException.CODE_ILLEGAL_ARGUMENT,
                    "Illegal directive. " + e.getMessage());
        }

        // Skills are tried in manifest order. The first skill that both resolves the action and
        // corpus to a path and is living is the only one asked.
        for (SkillInfo skillInfo : mSource.getSkillInfoList()) {
            String path = mSource.getSkillDirective(skillInfo.getName())
                    .resolveCallPath(directive.getAction(), directive.getCorpus());
            BaseSkill skill = mSkills.get(skillInfo.getName());
            if (path == null || skill == null) {
                continue;
            }

            // getMethods returns public methods only, inherited ones included. The first method
            // whose @OnCall path equals the resolved path gets the directive and the responder,
            // and the skill answers through that responder.
            for (Method method : skill.getClass().getMethods()) {
                OnCall onCall = method.getAnnotation(OnCall.class);
                if (onCall != null && onCall.path().equals(path)) {
                    try {
                        method.invoke(skill, directive, responder);
                    } catch (ReflectiveOperationException e) {
                        // A reflection failure, including an exception thrown inside the handler,
                        // is rethrown unchecked rather than as a CallException.
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
            // A living skill that resolves the path but has no matching method ends the search
            // with CODE_INTERNAL_ERROR; later skills are not tried.
            throw new CallException(CallException.CODE_INTERNAL_ERROR,
                    skillInfo.getName() + " does NOT handle " + path);
        }

        // Reached when no declared skill both resolves the directive and is living. An example is
        // a skill that declares the action but was never started or has been stopped.
        throw new CallException(CallException.CODE_NOT_FOUND,
                "No living skill for the directive. action=" + directive.getAction());
    }

}
