/*
 * Parcelable rotation progress that adds a session id and an angle to the BaseProgress fields.
 * Instances come from Builder, which fills the fields after construction, or from a Parcel via
 * CREATOR. The parcel format is the base fields, then the session id, then the angle.
 */
package com.calrorex.servo;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * 舵机转动进度。
 */
public class RotationProgress extends BaseProgress {

    /**
     * The only value returned by legalProgresses.
     */
    public static final String PROGRESS_ROTATING = "rotating";

    public static final Parcelable.Creator<RotationProgress> CREATOR
            = new Parcelable.Creator<RotationProgress>() {
        @Override
        public RotationProgress createFromParcel(Parcel in) {
            return new RotationProgress(in);
        }

        @Override
        public RotationProgress[] newArray(int size) {
            return new RotationProgress[size];
        }
    };

    private String sessionId;
    private float angle;

    /**
     * The read order must match writeToParcel: base fields first, then the string, then the float.
     */
    protected RotationProgress(Parcel in) {
        super(in);
        sessionId = in.readString();
        angle = in.readFloat();
    }

    /**
     * Leaves sessionId null and angle 0; build assigns both only after this constructor returns.
     */
    public RotationProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sessionId);
        dest.writeFloat(angle);
    }

    public String getSessionId() {
        return sessionId;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_ROTATING,
        };
    }

    @Override
    public String toString() {
        return "RotationProgress{" +
                "progress='" + getProgress() + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", angle=" + angle +
                '}';
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private String sessionId;
        private float angle;

        public Builder(String progress) {
            super(progress);
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        @Override
        public RotationProgress build() {
            RotationProgress progress = new RotationProgress(this);

            // A null id becomes an empty string, so built instances, and parcels written from
            // them, never carry a null session id.
            progress.sessionId = sessionId == null ? "" : sessionId;
            progress.angle = angle;

            return progress;
        }

    }

}
