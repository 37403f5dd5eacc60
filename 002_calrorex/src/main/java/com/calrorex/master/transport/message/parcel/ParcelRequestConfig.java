/*
 * Describes how a request is carried and flattens that to a Parcel as two int flags, a long
 * timeout and a nullable string id. Only the Builder makes instances, and it starts from an
 * answered, non-sticky request with the 10000 ms default timeout. CREATOR rebuilds a config by
 * feeding the Parcel values back through the same Builder, in the order writeToParcel emits them.
 * A non-null previous request id is what turns on cancelling.
 */
package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a request is carried: whether it is answered, whether it reports progress (sticky), its
 * timeout, and whether it cancels an earlier request.
 */
public class ParcelRequestConfig implements Parcelable {

    /**
     * Milliseconds, so 10 seconds, used whenever the builder's timeout is not set.
     */
    public static final long DEFAULT_TIMEOUT = 10000;

    public static final Creator<ParcelRequestConfig> CREATOR = new Creator<ParcelRequestConfig>() {
        @Override
        public ParcelRequestConfig createFromParcel(Parcel in) {
            // The four reads follow writeToParcel's order: hasCallback, stickily, timeout, then
            // previous id. Any int other than 0 counts as true.
            return new Builder()
                    .setHasCallback(in.readInt() != 0)
                    .setStickily(in.readInt() != 0)
                    .setTimeout(in.readLong())
                    .setCancelPrevious(in.readString())
                    .build();
        }

        @Override
        public ParcelRequestConfig[] newArray(int size) {
            return new ParcelRequestConfig[size];
        }
    };

    private final boolean mHasCallback;
    private final boolean mStickily;
    private final long mTimeout;
    private final String mPreviousRequestId;

    private ParcelRequestConfig(Builder builder) {
        mHasCallback = builder.mHasCallback;
        mStickily = builder.mStickily;
        mTimeout = builder.mTimeout;
        mPreviousRequestId = builder.mPreviousRequestId;
    }

    public boolean isHasCallback() {
        return mHasCallback;
    }

    public boolean isStickily() {
        return mStickily;
    }

    /**
     * @return ms after which a request that is not sticky fails
     */
    public long getTimeout() {
        return mTimeout;
    }

    /**
     * Derived rather than stored: setCancelPrevious("abc") makes this true and
     * getPreviousRequestId return "abc", while null makes it false.
     */
    public boolean isCancelPrevious() {
        return mPreviousRequestId != null;
    }

    public String getPreviousRequestId() {
        return mPreviousRequestId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHasCallback ? 1 : 0);
        dest.writeInt(mStickily ? 1 : 0);
        dest.writeLong(mTimeout);
        // writeString accepts null and readString gives null back, so a plain request round-trips
        // as not cancelling.
        dest.writeString(mPreviousRequestId);
    }

    @Override
    public String toString() {
        return "ParcelRequestConfig{hasCallback=" + mHasCallback + ", stickily=" + mStickily
                + ", timeout=" + mTimeout + ", previousRequestId=" + mPreviousRequestId + '}';
    }

    public static class Builder {

        /**
         * Defaults to true, so a request expects an answer unless setHasCallback(false) is called.
         */
        private boolean mHasCallback = true;
        private boolean mStickily;
        private long mTimeout = DEFAULT_TIMEOUT;
        private String mPreviousRequestId;

        public Builder setHasCallback(boolean hasCallback) {
            mHasCallback = hasCallback;
            return this;
        }

        public Builder setStickily(boolean stickily) {
            mStickily = stickily;
            return this;
        }

        /**
         * No range check is made, so the value is carried as given, including zero or negative
         * numbers.
         */
        public Builder setTimeout(long timeout) {
            mTimeout = timeout;
            return this;
        }

        /**
         * Makes the request cancel the earlier one of this id, or a plain request for null.
         */
        public Builder setCancelPrevious(String previousRequestId) {
            mPreviousRequestId = previousRequestId;
            return this;
        }

        public ParcelRequestConfig build() {
            return new ParcelRequestConfig(this);
        }

    }

}
