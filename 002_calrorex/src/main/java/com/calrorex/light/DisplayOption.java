/*
 * An immutable, parcelable description of one light effect. Builder checks the light id and effect
 * Uri up front and keeps loops at 1 or more, then build() copies its fields into a new instance
 * made through the private constructor. The parcel constructor restores the same four fields
 * without those checks. A second Builder constructor seeds a builder from an existing option, so a
 * changed copy can be made without touching the original.
 */
package com.calrorex.light;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One effect on one light: the effect, named by its Uri, runs its loops; a sticky effect leaves
 * the light as the effect left it, a non-sticky one gives back the state from before.
 */
public class DisplayOption implements Parcelable {

    public static final Creator<DisplayOption> CREATOR = new Creator<DisplayOption>() {
        @Override
        public DisplayOption createFromParcel(Parcel in) {
            return new DisplayOption(in);
        }

        @Override
        public DisplayOption[] newArray(int size) {
            return new DisplayOption[size];
        }
    };

    /**
     * Not final, so build() can fill them in after the private constructor; nothing outside this
     * class writes them.
     */
    private String mLightId;
    private Uri mEffectUri;
    private boolean mSticky;
    private int mLoops;

    private DisplayOption() {
    }

    /**
     * Read order must match writeToParcel: light id, effect uri, sticky byte, loops.
     */
    protected DisplayOption(Parcel in) {
        mLightId = in.readString();
        mEffectUri = in.readParcelable(Uri.class.getClassLoader());
        // Sticky travels as one byte, and any non-zero value reads as true.
        mSticky = in.readByte() != 0;
        mLoops = in.readInt();
    }

    public String getLightId() {
        return mLightId;
    }

    public Uri getEffectUri() {
        return mEffectUri;
    }

    public boolean isSticky() {
        return mSticky;
    }

    public int getLoops() {
        return mLoops;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLightId);
        dest.writeParcelable(mEffectUri, flags);
        dest.writeByte((byte) (mSticky ? 1 : 0));
        dest.writeInt(mLoops);
    }

    @Override
    public String toString() {
        return "DisplayOption{" +
                "lightId='" + mLightId + '\'' +
                ", effectUri=" + mEffectUri +
                ", sticky=" + mSticky +
                ", loops=" + mLoops +
                '}';
    }

    public static class Builder {

        private String mLightId;
        private Uri mEffectUri;
        private boolean mSticky;
        /**
         * One loop unless set.
         */
        private int mLoops = 1;

        public Builder(String lightId, Uri effectUri) {
            // Both the id and the effect are required, and an empty id is rejected like a null
            // one.
            if (lightId == null || lightId.isEmpty()) {
                throw new IllegalArgumentException("Illegal lightId argument which is null or empty.");
            }
            if (effectUri == null) {
                throw new IllegalArgumentException("Illegal effectUri argument which is null.");
            }

            mLightId = lightId;
            mEffectUri = effectUri;
        }

        /**
         * Copies every field without revalidating them; a null argument throws
         * NullPointerException.
         */
        public Builder(DisplayOption displayOption) {
            mLightId = displayOption.mLightId;
            mEffectUri = displayOption.mEffectUri;
            mSticky = displayOption.mSticky;
            mLoops = displayOption.mLoops;
        }

        public Builder setSticky(boolean sticky) {
            mSticky = sticky;
            return this;
        }

        public Builder setLoops(int loops) {
            // Zero or a negative count is rejected, so setLoops(0) throws and the earlier value is
            // kept.
            if (loops < 1) {
                throw new IllegalArgumentException("Argument loops < 1.");
            }

            mLoops = loops;
            return this;
        }

        public DisplayOption build() {
            // Each call makes a new option from the builder's current values, so the builder can
            // be changed and built again without altering options already built. For example,
            // setLoops(2), build, setLoops(3), build gives two options with 2 and 3 loops.
            DisplayOption option = new DisplayOption();
            option.mLightId = mLightId;
            option.mEffectUri = mEffectUri;
            option.mSticky = mSticky;
            option.mLoops = mLoops;

            return option;
        }

    }

}
