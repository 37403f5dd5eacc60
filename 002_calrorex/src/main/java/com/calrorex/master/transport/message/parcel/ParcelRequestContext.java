/*
 * Records both ends of a request and flattens them to a Parcel as four nullable strings followed
 * by an optional CompetitionSessionInfo. Only the Builder makes instances. Its constructor fixes
 * the responder type and, optionally, the responder name, and setters add the requester and the
 * session. CREATOR reads the Parcel back in writeToParcel's order and passes each value into a new
 * Builder, so those two methods and the Builder's constructor argument order must change together.
 */
package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.competition.CompetitionSessionInfo;

/**
 * Who a request is for and who sends it: the responder's type ("service", "skills", "master") and
 * name, the requester's type ("skill", "service", "event-receiver", "global-context") and name,
 * and the competition session the request runs in, if any.
 */
public class ParcelRequestContext implements Parcelable {

    public static final Creator<ParcelRequestContext> CREATOR =
            new Creator<ParcelRequestContext>() {
                @Override
                public ParcelRequestContext createFromParcel(Parcel in) {
                    // The first two strings become the Builder's constructor arguments, responder
                    // type then responder, matching the first two writes in writeToParcel.
                    return new Builder(in.readString(), in.readString())
                            .setRequesterType(in.readString())
                            .setRequester(in.readString())
                            .setCompetingSession((CompetitionSessionInfo) in.readParcelable(
                                    CompetitionSessionInfo.class.getClassLoader()))
                            .build();
                }

                @Override
                public ParcelRequestContext[] newArray(int size) {
                    return new ParcelRequestContext[size];
                }
            };

    /**
     * Fixed when the Builder is constructed, so the responder is the one part of the context with
     * no setter.
     */
    private final String mResponderType;
    private final String mResponder;
    private final String mRequesterType;
    private final String mRequester;
    private final CompetitionSessionInfo mCompetingSession;

    private ParcelRequestContext(Builder builder) {
        mResponderType = builder.mResponderType;
        mResponder = builder.mResponder;
        mRequesterType = builder.mRequesterType;
        mRequester = builder.mRequester;
        mCompetingSession = builder.mCompetingSession;
    }

    public String getResponderType() {
        return mResponderType;
    }

    public String getResponder() {
        return mResponder;
    }

    public String getRequesterType() {
        return mRequesterType;
    }

    public String getRequester() {
        return mRequester;
    }

    /**
     * @return the session, or null when the request runs in none
     */
    public CompetitionSessionInfo getCompetingSession() {
        return mCompetingSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResponderType);
        dest.writeString(mResponder);
        dest.writeString(mRequesterType);
        dest.writeString(mRequester);
        // Written last, after the four strings; moving it would shift every read in CREATOR.
        dest.writeParcelable(mCompetingSession, flags);
    }

    @Override
    public String toString() {
        return "ParcelRequestContext{responder=" + mResponderType + '/' + mResponder
                + ", requester=" + mRequesterType + '/' + mRequester
                + ", competingSession=" + mCompetingSession + '}';
    }

    public static class Builder {

        private final String mResponderType;
        private final String mResponder;
        private String mRequesterType;
        private String mRequester;
        private CompetitionSessionInfo mCompetingSession;

        /**
         * Leaves the responder name null, for a responder addressed by type alone.
         */
        public Builder(String responderType) {
            this(responderType, null);
        }

        public Builder(String responderType, String responder) {
            mResponderType = responderType;
            mResponder = responder;
        }

        /**
         * Null, the default, means the request runs in no competition session.
         */
        public Builder setCompetingSession(CompetitionSessionInfo competingSession) {
            mCompetingSession = competingSession;
            return this;
        }

        public Builder setRequesterType(String requesterType) {
            mRequesterType = requesterType;
            return this;
        }

        public Builder setRequester(String requester) {
            mRequester = requester;
            return this;
        }

        public ParcelRequestContext build() {
            return new ParcelRequestContext(this);
        }

    }

}
