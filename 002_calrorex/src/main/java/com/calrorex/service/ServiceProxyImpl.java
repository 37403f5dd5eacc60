/*
 * Builds proxies that send "service" requests for one named service over the master IPC channel,
 * with a requester type and name taken from the caller's RobotContext. Builder.build resolves the
 * requester first, then turns an optional CompetitionSession into a CompetitionSessionInfo, and
 * then wires everything into a ParcelRequestContext. The same session info feeds both the request
 * context and the proxy's own list of competing items. Request dispatch itself comes from
 * BaseConvenientStickyCallable; this class only adds getCompetingItems.
 */
package com.calrorex.service;

import android.os.Handler;
import android.util.Pair;

import com.calrorex.call.BaseConvenientStickyCallable;
import com.calrorex.call.IPCByMasterCallable;
import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.competition.CompetitionSessionInfo;
import com.calrorex.context.GlobalContext;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiverContext;
import com.calrorex.master.Unsafe;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.skill.RobotSkill;

import java.util.List;

public class ServiceProxyImpl extends BaseConvenientStickyCallable implements ServiceProxy {

    /**
     * Null when the builder had no competition session; otherwise the items copied into the
     * session info at build time.
     */
    private List<CompetingItem> mCompetingItems;

    /**
     * Private, so instances come only from Builder.build, which supplies the IPC callable and
     * main-thread handler from Unsafe.
     */
    private ServiceProxyImpl(IPCByMasterCallable ipcByMasterCallable, Handler handler,
                             ParcelRequestContext requestContext, List<CompetingItem> competingItems) {
        // Each proxy gets a fresh, unconfigured ParcelRequestConfig.Builder.
        super(ipcByMasterCallable, handler, requestContext, new ParcelRequestConfig.Builder());
        mCompetingItems = competingItems;
    }

    @Override
    public List<CompetingItem> getCompetingItems() {
        return mCompetingItems;
    }

    /**
     * Holds the service name and caller context; the competition session is optional and may be
     * left unset. Each build call creates a new proxy.
     */
    public static class Builder {

        private String mServiceName;
        private RobotContext mRobotContext;

        private CompetitionSession mCompetitionSession;

        public Builder(String serviceName, RobotContext robotContext) {
            mServiceName = serviceName;
            mRobotContext = robotContext;
        }

        public ServiceProxyImpl.Builder setCompetitionSession(CompetitionSession competitionSession) {
            mCompetitionSession = competitionSession;
            return this;
        }

        public ServiceProxyImpl build() {
            // Runs before anything else in build, so an unknown context type throws
            // IllegalStateException before Unsafe or the session are touched.
            Pair<String, String> context = resolveRequestContext(mRobotContext);
            CompetitionSessionInfo competitionSessionInfo = buildSessionInfo(mCompetitionSession, context.second);
            Unsafe unsafe = Unsafe.get();
            // The request is tagged with kind "service" and the service name. The competing
            // session may be null here, and the requester type and name come from the resolved
            // pair.
            return new ServiceProxyImpl(unsafe.getIpcByMasterCallable(), unsafe.getHandlerOnMainThread(),
                    new ParcelRequestContext.Builder(
                            "service",
                            mServiceName
                    ).setCompetingSession(competitionSessionInfo)
                            .setRequesterType(context.first)
                            .setRequester(context.second)
                            .build(),
                    competitionSessionInfo == null ? null : competitionSessionInfo.getCompetingItems()
            );
        }

        /**
         * A null session yields null, which also leaves the proxy's competing items null.
         * Otherwise the session id and all its competing items are copied into a new
         * CompetitionSessionInfo.
         */
        private CompetitionSessionInfo buildSessionInfo(CompetitionSession competitionSession, String requesterName) {
            if (null == competitionSession) {
                return null;
            }

            CompetitionSessionInfo.Builder sessionInfoBuilder = new CompetitionSessionInfo.Builder();

            sessionInfoBuilder.setSessionId(competitionSession.getSessionId());

            sessionInfoBuilder.addCompetingItemAll(competitionSession.getCompetingItems());

            return sessionInfoBuilder.build();
        }

        /**
         * Maps the runtime type of the context to a (type, name) pair, and the first matching
         * check wins. For example, a RobotSkill named "dance" gives ("skill", "dance"), even if it
         * were also a RobotService. Event receivers and the global context get a null name.
         */
        private Pair<String, String> resolveRequestContext(RobotContext robotContext) {
            if (robotContext instanceof RobotSkill) {
                return new Pair<>(
                        "skill",
                        ((RobotSkill) robotContext).getName()
                );
            }

            if (robotContext instanceof RobotService) {
                return new Pair<>(
                        "service",
                        ((RobotService) robotContext).getName()
                );
            }

            if (robotContext instanceof EventReceiverContext) {
                return new Pair<>(
                        "event-receiver",
                        null
                );
            }

            if (robotContext instanceof GlobalContext) {
                return new Pair<>(
                        "global-context",
                        null
                );
            }

            // Reached for any other RobotContext type and also for a null context, since
            // instanceof is false for null.
            throw new IllegalStateException("Internal error. Unknown context type.");
        }

    }

}
