/*
 * Immutable parameters for performing one action: the action URI, loop count, start offset and
 * speed, which can be sent through an Android Parcel. Callers create instances through the nested
 * Builder, whose setters check ranges and whose build normalizes loops. The parcel constructor and
 * writeToParcel carry the same fields without those checks.
 */
package com.calrorex.motion;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PerformingOption implements Parcelable {

    public static final float DEFAULT_SPEED = 1.0f;

    /**
     * Built by the private Builder with Uri.EMPTY, 1 loop, offset 0 and speed 1.0.
     */
    public static final PerformingOption EMPTY = new Builder().build();

    public static final Creator<PerformingOption> CREATOR = new Creator<PerformingOption>() {
        public PerformingOption createFromParcel(Parcel source) {
            return new PerformingOption(source);
        }

        public PerformingOption[] newArray(int size) {
            return new PerformingOption[size];
        }
    };

    private Uri actionUri;
    private int loops;
    private long offsetTime;
    private float speed;

    private PerformingOption() {
    }

    /**
     * Fields are read in the exact order writeToParcel writes them (Uri, int, long, float);
     * changing one side alone misaligns every later field.
     */
    private PerformingOption(Parcel in) {
        actionUri = in.readParcelable(Uri.class.getClassLoader());
        loops = in.readInt();
        offsetTime = in.readLong();
        speed = in.readFloat();
    }

    public Uri getActionUri() {
        return actionUri;
    }

    public int getLoops() {
        return loops;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(actionUri, flags);
        dest.writeInt(loops);
        dest.writeLong(offsetTime);
        dest.writeFloat(speed);
    }

    @Override
    public String toString() {
        return "PerformingOption{" +
                "actionUri=" + actionUri +
                ", loops=" + loops +
                ", offsetTime=" + offsetTime +
                ", speed=" + speed +
                '}';
    }

    public static class Builder {

        private Uri actionUri;
        /**
         * Defaults give one loop at normal speed from the start of the action.
         */
        private int loops = 1;
        private long offsetTime;
        private float speed = DEFAULT_SPEED;

        public Builder(Uri actionUri) {
            if (actionUri == null) {
                throw new IllegalArgumentException("Illegal argument actionUri which is null.");
            }

            this.actionUri = actionUri;
        }

        private Builder() {
            this.actionUri = Uri.EMPTY;
        }

        /**
         * Copies every field as is, so values that came in through a parcel are kept without the
         * setter checks.
         */
        public Builder(PerformingOption performingOption) {
            this.actionUri = performingOption.actionUri;
            this.loops = performingOption.loops;
            this.offsetTime = performingOption.offsetTime;
            this.speed = performingOption.speed;
        }

        /**
         * Not checked here; build turns any negative count into 1, while zero passes through.
         */
        public Builder setLoops(int loops) {
            this.loops = loops;
            return this;
        }

        public Builder setOffsetTime(long offsetTime) {
            // Offset 0 is allowed and is the default.
            if (offsetTime < 0) {
                throw new IllegalArgumentException("Argument offsetTime < 0.");
            }

            this.offsetTime = offsetTime;
            return this;
        }

        public Builder setSpeed(float speed) {
            // Zero is rejected too, so 0.0 throws just as -1.0 does.
            if (speed <= 0) {
                throw new IllegalArgumentException("Argument speed <= 0.");
            }

            this.speed = speed;
            return this;
        }

        public PerformingOption build() {
            PerformingOption performingOption = new PerformingOption();
            performingOption.actionUri = actionUri;
            // Example: setLoops(-3) builds loops 1, while setLoops(0) and setLoops(5) are kept as
            // given.
            performingOption.loops = loops < 0 ? 1 : loops;
            performingOption.offsetTime = offsetTime;
            performingOption.speed = speed;

            return performingOption;
        }
    }
}
