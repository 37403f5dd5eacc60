/*
 * An immutable intent of an understood text: a name plus JSON object parameters. The Builder
 * creates it, and it is passed as a Parcel. The Builder never lets the name be null and replaces
 * null parameters with an empty object, so every instance it builds has both.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.json.JsonObjectString;

/**
 * What an understood text asks for: the intent's name and its parameters.
 */
public class SpeechIntent implements Parcelable {

    public static final Creator<SpeechIntent> CREATOR = new Creator<SpeechIntent>() {
        @Override
        public SpeechIntent createFromParcel(Parcel in) {
            return new SpeechIntent(in);
        }

        @Override
        public SpeechIntent[] newArray(int size) {
            return new SpeechIntent[size];
        }
    };

    /**
     * No intent: the name is "" and there are no parameters.
     */
    public static final SpeechIntent EMPTY = new Builder("").build();

    private final String mName;
    private final JsonObjectString mParameters;

    private SpeechIntent(String name, JsonObjectString parameters) {
        mName = name;
        mParameters = parameters;
    }

    /**
     * Read order must match writeToParcel: the name, then the parameters.
     */
    protected SpeechIntent(Parcel in) {
        mName = in.readString();
        // JsonObjectString's class loader is passed so the Parcel can instantiate that class. The
        // parameters come back null only if null was written.
        mParameters = in.readParcelable(JsonObjectString.class.getClassLoader());
    }

    public String getName() {
        return mName;
    }

    public JsonObjectString getParameters() {
        return mParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        // writeParcelable records the class name with the data, which is what lets readParcelable
        // rebuild the parameters.
        dest.writeParcelable(mParameters, flags);
    }

    @Override
    public String toString() {
        return "SpeechIntent{" +
                "name='" + mName + '\'' +
                ", parameters=" + mParameters +
                '}';
    }

    public static class Builder {

        private final String mName;
        private JsonObjectString mParameters;

        /**
         * @throws IllegalArgumentException if name is null
         */
        public Builder(String name) {
            // An empty name is allowed, and EMPTY is built with one.
            if (name == null) {
                throw new IllegalArgumentException("Illegal name argument which is null.");
            }

            mName = name;
        }

        /**
         * Null is accepted here and turned into the empty object at build time.
         */
        public Builder setParameters(JsonObjectString parameters) {
            mParameters = parameters;
            return this;
        }

        /**
         * Null parameters become JsonObjectString.EMPTY_OBJECT.
         */
        public SpeechIntent build() {
            return new SpeechIntent(mName,
                    mParameters == null ? JsonObjectString.EMPTY_OBJECT : mParameters);
        }

    }

}
