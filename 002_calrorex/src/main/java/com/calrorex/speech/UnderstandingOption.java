/*
 * Request for understanding: input text plus optional version, session id, parameter object,
 * context list and timeout, with no setters on the option itself and passed between processes as a
 * Parcelable. Builder.build replaces null fields with empty strings or empty JSON values and folds
 * every negative timeout into -1, so options made by build never return null from their getters.
 * The parcel constructor must read fields in the exact order writeToParcel writes them.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calrorex.json.JsonArrayString;
import com.calrorex.json.JsonObjectString;

public class UnderstandingOption implements Parcelable {
    /**
     * Built with the no-argument Builder, so its input text is "" and isEmpty returns true.
     */
    public static final UnderstandingOption EMPTY = new Builder().build();

    private String inputText;
    private String version;
    private String sessionId;
    private JsonObjectString parameters;
    private JsonArrayString contextList;
    private long timeoutMillis;

    /**
     * Only inputText is set here; build then overwrites every field, including this one.
     */
    private UnderstandingOption(String inputText) {
        this.inputText = inputText;
    }

    /**
     * Field order must match writeToParcel exactly, or every later field is read from the wrong
     * position; the class loaders let readParcelable find the JSON types.
     */
    private UnderstandingOption(Parcel parcel) {
        inputText = parcel.readString();
        version = parcel.readString();
        sessionId = parcel.readString();
        parameters = parcel.readParcelable(JsonObjectString.class.getClassLoader());
        contextList = parcel.readParcelable(JsonArrayString.class.getClassLoader());
        timeoutMillis = parcel.readLong();
    }

    public String getInputText() {
        return inputText;
    }

    public String getVersion() {
        return version;
    }

    public String getSessionId() {
        return sessionId;
    }

    public JsonObjectString getParameters() {
        return parameters;
    }

    public JsonArrayString getContextList() {
        return contextList;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * True for null or zero-length input; text of only spaces counts as not empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(inputText);
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild instances through the
     * private parcel constructor.
     */
    public static final Parcelable.Creator<UnderstandingOption> CREATOR =
            new Parcelable.Creator<UnderstandingOption>() {
                @Override
                public UnderstandingOption createFromParcel(Parcel source) {
                    return new UnderstandingOption(source);
                }

                @Override
                public UnderstandingOption[] newArray(int size) {
                    return new UnderstandingOption[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inputText);
        dest.writeString(version);
        dest.writeString(sessionId);
        // writeParcelable records the class name before the data, which is why the reader supplies
        // a class loader when it calls readParcelable.
        dest.writeParcelable(parameters, flags);
        dest.writeParcelable(contextList, flags);
        dest.writeLong(timeoutMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "UnderstandingOption{" +
                "inputText='" + inputText + '\'' +
                ", version='" + version + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", parameters=" + parameters +
                ", contextList=" + contextList +
                ", timeoutMillis=" + timeoutMillis +
                '}';
    }

    public static class Builder {
        private String inputText;
        private String version;
        private String sessionId;
        private JsonObjectString parameters;
        private JsonArrayString contextList;
        /**
         * Defaults to -1, the same value build stores for any negative timeout.
         */
        private long timeoutMillis = -1L;

        /**
         * Null input text is rejected here, while an empty string is accepted and yields an option
         * for which isEmpty is true.
         */
        public Builder(String inputText) {
            if (inputText == null) {
                throw new IllegalArgumentException("Illegal inputText argument which is null.");
            }
            this.inputText = inputText;
        }

        public Builder() {
            this.inputText = "";
        }

        /**
         * Copies every field so one option can be changed into another; the JSON values are shared
         * by reference, not copied.
         */
        public Builder(UnderstandingOption option) {
            this.inputText = option.inputText;
            this.version = option.version;
            this.sessionId = option.sessionId;
            this.parameters = option.parameters;
            this.contextList = option.contextList;
            this.timeoutMillis = option.timeoutMillis;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setParameters(JsonObjectString parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder setContextList(JsonArrayString contextList) {
            this.contextList = contextList;
            return this;
        }

        public Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public UnderstandingOption build() {
            UnderstandingOption option = new UnderstandingOption(inputText);
            // Guards input text that came in null through the copying constructor, for example
            // from a parcelled option.
            option.inputText = inputText == null ? "" : inputText;
            option.version = version == null ? "" : version;
            option.sessionId = sessionId == null ? "" : sessionId;
            option.parameters = parameters == null ? JsonObjectString.EMPTY_OBJECT : parameters;
            option.contextList = contextList == null ? JsonArrayString.EMPTY_ARRAY : contextList;
            // Any negative value collapses to -1: -5 becomes -1, while 0 and 3000 are kept as
            // given.
            option.timeoutMillis = timeoutMillis < 0 ? -1L : timeoutMillis;
            return option;
        }
    }
}
