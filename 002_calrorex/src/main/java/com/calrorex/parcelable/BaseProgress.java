/*
 * Immutable progress string shared by the progress types. It is checked against the subclass's
 * legal values when built from a GenericBuilder, but not when read from a Parcel.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Base of the progress of a sticky call: a progress value, one of {@link #legalProgresses()}, that
 * subclasses extend with their own fields, written to a Parcel after the base fields.
 */
public abstract class BaseProgress implements Parcelable {

    private final String mProgress;

    protected BaseProgress(Parcel in) {
        mProgress = in.readString();
    }

    /**
     * @throws IllegalArgumentException if the builder's progress is not one of
     * {@link #legalProgresses()}
     */
    protected BaseProgress(GenericBuilder<?> builder) {
        // legalProgresses runs here, before the subclass's fields are set, so it must not read
        // them; a null progress is never in the list and so throws.
        if (!Arrays.asList(legalProgresses()).contains(builder.mProgress)) {
            throw new IllegalArgumentException("Illegal progress " + builder.mProgress + " for "
                    + getClass().getSimpleName());
        }

        mProgress = builder.mProgress;
    }

    public String getProgress() {
        return mProgress;
    }

    /**
     * @return the progress values this type accepts
     */
    protected abstract String[] legalProgresses();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and append their own fields after it, then read them back in
        // the same order.
        dest.writeString(mProgress);
    }

    public static abstract class GenericBuilder<T extends GenericBuilder<T>> {

        /**
         * Fixed at construction; subclass builders pass it up through super(progress).
         */
        private final String mProgress;

        public GenericBuilder(String progress) {
            mProgress = progress;
        }

        public abstract BaseProgress build();

    }

}
