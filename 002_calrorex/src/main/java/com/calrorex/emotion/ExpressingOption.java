/*
 * Describes one emotion to express as a parcelable value: its URI, a sticky flag, a loop count and
 * a JSON extension. Options are made through Builder, which rejects a null URI, clamps negative
 * loops to zero and substitutes an empty JSON object for a missing extension. EMPTY, which has no
 * URI, is the only instance made without the builder, and isEmpty reports it. writeToParcel and
 * the Parcel constructor must use the same field order.
 */
package com.calrorex.emotion;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.json.JsonObjectString;

public class ExpressingOption implements Parcelable {

    /**
     * Built by the no-argument constructor, so its URI and extension are both null and loops is 0;
     * isEmpty returns true for it.
     */
    public static final ExpressingOption EMPTY = new ExpressingOption();

    public static final Creator<ExpressingOption> CREATOR = new Creator<ExpressingOption>() {
        @Override
        public ExpressingOption createFromParcel(Parcel in) {
            return new ExpressingOption(in);
        }

        @Override
        public ExpressingOption[] newArray(int size) {
            return new ExpressingOption[size];
        }
    };

    private Uri emotionUri;

    private boolean sticky;

    private int loops;

    private JsonObjectString extension;

    private ExpressingOption() {
    }

    protected ExpressingOption(Parcel in) {
        // The read order of URI, sticky byte, loops and extension mirrors writeToParcel; changing
        // the order in one requires the same change in the other.
        emotionUri = in.readParcelable(Uri.class.getClassLoader());
        sticky = in.readByte() != 0;
        loops = in.readInt();
        extension = in.readParcelable(JsonObjectString.class.getClassLoader());
    }

    protected ExpressingOption(Uri emotionUri) {
        this.emotionUri = emotionUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(emotionUri, flags);
        // The boolean travels as a byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte((byte) (sticky ? 1 : 0));
        dest.writeInt(loops);
        dest.writeParcelable(extension, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Uri getEmotionUri() {
        return emotionUri;
    }

    public boolean isSticky() {
        return sticky;
    }

    public int getLoops() {
        return loops;
    }

    public JsonObjectString getExtension() {
        return extension;
    }

    /**
     * Emptiness depends only on the URI being null; sticky, loops and extension are not checked.
     */
    public boolean isEmpty() {
        return emotionUri == null;
    }

    @Override
    public String toString() {
        return "ExpressingOption{" +
                "emotionUri=" + emotionUri +
                ", sticky=" + sticky +
                ", loops=" + loops +
                ", extension=" + extension +
                '}';
    }

    public static class Builder {

        private Uri emotionUri;

        private boolean sticky;

        private int loops;

        private JsonObjectString extension;

        public Builder(Uri emotionUri) {
            // Rejecting a null URI means an option built from this constructor is never empty.
            if (emotionUri == null) {
                throw new IllegalArgumentException("Illegal emotionUri argument which is null.");
            }

            this.emotionUri = emotionUri;
        }

        public Builder(ExpressingOption option) {
            // The copy constructor skips the null check, so Builder(EMPTY).build() yields an
            // option whose isEmpty is true.
            this.emotionUri = option.emotionUri;
            this.sticky = option.sticky;
            this.loops = option.loops;
            this.extension = option.extension;
        }

        public Builder setSticky(boolean sticky) {
            this.sticky = sticky;
            return this;
        }

        public Builder setLoops(int loops) {
            this.loops = loops;
            return this;
        }

        public Builder setExtension(JsonObjectString extension) {
            this.extension = extension;
            return this;
        }

        public ExpressingOption build() {
            ExpressingOption option = new ExpressingOption(emotionUri);
            option.sticky = sticky;
            // Negative loop counts are clamped: setLoops(-3) builds an option with loops 0, while
            // 2 stays 2.
            option.loops = loops < 0 ? 0 : loops;
            // A missing extension becomes JsonObjectString.EMPTY_OBJECT, so built options never
            // hold a null extension.
            option.extension = extension == null ? JsonObjectString.EMPTY_OBJECT : extension;

            return option;
        }
    }
}
