/*
 * Parcelable options for one recognition request: mode, distance range, timeout, a JSON extension
 * and an optional understanding option. Instances come from Builder, which checks mode, range and
 * timeout and replaces a null extension or understanding option with its EMPTY object, so built
 * options never hold those as null. withUnderstanding records whether an understanding option was
 * actually supplied.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.json.JsonObjectString;

public class RecognitionOption implements Parcelable {

    /**
     * Built through the private no-arg Builder, so mode is 0 (neither single nor continuous) and
     * the range is near field. The range constant is a compile-time constant, so its value holds
     * even though EMPTY is initialized before the constants below.
     */
    public static final RecognitionOption EMPTY = new Builder().build();

    public static final Parcelable.Creator<RecognitionOption> CREATOR = new Parcelable.Creator<RecognitionOption>() {
        @Override
        public RecognitionOption createFromParcel(Parcel source) {
            return new RecognitionOption(source);
        }

        @Override
        public RecognitionOption[] newArray(int size) {
            return new RecognitionOption[size];
        }
    };

    public static final int MODE_SINGLE = 1;
    public static final int MODE_CONTINUOUS = 2;

    public static final int DISTANCE_RANGE_NEAR_FIELD = 1;
    public static final int DISTANCE_RANGE_FAR_FIELD = 2;
    public static final int DISTANCE_RANGE_CLOSE_TALK = 3;

    private int mode;
    private int distanceRange;
    private long timeoutMillis;
    private JsonObjectString extension;
    private boolean withUnderstanding;
    private UnderstandingOption understandingOption;

    private RecognitionOption(int mode) {
        this.mode = mode;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; the boolean travels as
     * one byte, nonzero meaning true.
     */
    private RecognitionOption(Parcel in) {
        mode = in.readInt();
        distanceRange = in.readInt();
        timeoutMillis = in.readLong();
        extension = in.readParcelable(JsonObjectString.class.getClassLoader());
        withUnderstanding = in.readByte() != 0;
        understandingOption = in.readParcelable(UnderstandingOption.class.getClassLoader());
    }

    public int getMode() {
        return mode;
    }

    public int getDistanceRange() {
        return distanceRange;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public JsonObjectString getExtension() {
        return extension;
    }

    public boolean withUnderstanding() {
        return withUnderstanding;
    }

    public UnderstandingOption getUnderstandingOption() {
        return understandingOption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(distanceRange);
        dest.writeLong(timeoutMillis);
        dest.writeParcelable(extension, flags);
        dest.writeByte((byte) (withUnderstanding ? 1 : 0));
        dest.writeParcelable(understandingOption, flags);
    }

    @Override
    public String toString() {
        return "RecognitionOption{" +
                "mode=" + mode +
                ", withUnderstanding=" + withUnderstanding +
                ", distanceRange=" + distanceRange +
                ", timeoutMillis=" + timeoutMillis +
                ", extension=" + extension +
                ", understandingOption=" + understandingOption +
                '}';
    }

    public static class Builder {

        private int mode;
        private int distanceRange = DISTANCE_RANGE_NEAR_FIELD;
        private long timeoutMillis;
        private JsonObjectString extension;
        private boolean withUnderstanding;
        private UnderstandingOption understandingOption;

        /**
         * Only 1 and 2 pass; for example, mode 3 or 0 throws IllegalArgumentException.
         */
        public Builder(int mode) {
            if (mode < MODE_SINGLE || mode > MODE_CONTINUOUS) {
                throw new IllegalArgumentException("Illegal argument mode. Only support MODE_SINGLE(1)," +
                        " MODE_CONTINUOUS(2)");
            }

            this.mode = mode;
        }

        /**
         * Skips the mode check and is used only to build EMPTY.
         */
        private Builder() {
        }

        /**
         * Copies every field unchecked, so a prototype with mode 0, such as EMPTY, keeps that
         * mode.
         */
        public Builder(RecognitionOption prototype) {
            if (null == prototype) {
                throw new IllegalArgumentException("Argument option is null.");
            }

            mode = prototype.mode;
            distanceRange = prototype.distanceRange;
            timeoutMillis = prototype.timeoutMillis;
            extension = prototype.extension;
            withUnderstanding = prototype.withUnderstanding;
            understandingOption = prototype.understandingOption;
        }

        public Builder setDistanceRange(int distanceRange) {
            // Accepts 1 to 3 inclusive; the default is near field.
            if (distanceRange < DISTANCE_RANGE_NEAR_FIELD || distanceRange > DISTANCE_RANGE_CLOSE_TALK) {
                throw new IllegalArgumentException("Illegal distanceRange argument. Only support " +
                        "DISTANCE_RANGE_NEAR_FIELD, DISTANCE_RANGE_FAR_FIELD, DISTANCE_RANGE_CLOSE_TALK.");
            }

            this.distanceRange = distanceRange;
            return this;
        }

        public Builder setTimeoutMillis(long timeoutMillis) {
            // Negative values throw; 0 is the default when the setter is never called.
            if (timeoutMillis < 0) {
                throw new IllegalArgumentException("Illegal timeoutMillis argument which < 0.");
            }

            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setExtension(JsonObjectString extension) {
            this.extension = extension;
            return this;
        }

        public Builder setUnderstandingOption(UnderstandingOption understandingOption) {
            this.understandingOption = understandingOption;
            // Passing null clears the flag, yet build still stores UnderstandingOption.EMPTY, so
            // callers should test withUnderstanding() rather than check for null.
            withUnderstanding = (null != understandingOption);
            return this;
        }

        public RecognitionOption build() {
            RecognitionOption option = new RecognitionOption(mode);
            option.distanceRange = distanceRange;
            option.timeoutMillis = timeoutMillis;
            // Null extension becomes JsonObjectString.EMPTY_OBJECT, so getExtension never returns
            // null on a built option.
            option.extension = null == extension ? JsonObjectString.EMPTY_OBJECT : extension;
            option.withUnderstanding = withUnderstanding;
            option.understandingOption = null == understandingOption ? UnderstandingOption.EMPTY : understandingOption;
            return option;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "mode=" + mode +
                    ", distanceRange=" + distanceRange +
                    ", timeoutMillis=" + timeoutMillis +
                    ", extension=" + extension +
                    ", withUnderstanding=" + withUnderstanding +
                    ", understandingOption=" + understandingOption +
                    '}';
        }
    }
}
