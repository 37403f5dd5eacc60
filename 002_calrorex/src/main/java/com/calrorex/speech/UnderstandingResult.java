/*
 * Holds one immutable speech understanding result: session and input strings, a session-incomplete
 * flag, two JsonArrayString lists, an intent, a fulfillment and a fulfillment status. Outside code
 * creates instances through the Builder or, from a Parcel, through CREATOR. The build step
 * replaces every null with an empty string or the type's EMPTY constant, so getters on a built
 * result return non-null values. The Builder can also start from an existing result to derive a
 * changed copy that shares the same nested objects. writeToParcel and the Parcel constructor move
 * the eleven fields in one fixed order so a result can be rebuilt after crossing a Parcel.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.json.JsonArrayString;

public class UnderstandingResult implements Parcelable {

    private String sessionId;
    private String source;
    private String inputText;
    private String language;
    private String version;
    private boolean sessionIncomplete;
    private JsonArrayString contextList;
    private SpeechIntent intent;
    private SpeechFulfillment speechFulfillment;
    private JsonArrayString fulfillmentList;
    private FulfillmentStatus fulfillmentStatus;

    /**
     * Left empty because build assigns every field directly after construction; it is private so
     * outside code must go through the Builder.
     */
    private UnderstandingResult() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side but not the other shifts every later read. No null defaults are applied
     * here, so each field gets whatever was written.
     */
    private UnderstandingResult(Parcel in) {
        this.sessionId = in.readString();
        this.source = in.readString();
        this.inputText = in.readString();
        this.language = in.readString();
        this.version = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.sessionIncomplete = in.readByte() != 0;
        // Each nested value is read with its own type's class loader, which readParcelable uses to
        // load the class named in the parcel.
        this.contextList = in.readParcelable(JsonArrayString.class.getClassLoader());
        this.intent = in.readParcelable(SpeechIntent.class.getClassLoader());
        this.speechFulfillment = in.readParcelable(SpeechFulfillment.class.getClassLoader());
        this.fulfillmentList = in.readParcelable(JsonArrayString.class.getClassLoader());
        this.fulfillmentStatus = in.readParcelable(FulfillmentStatus.class.getClassLoader());
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSource() {
        return source;
    }

    public String getInputText() {
        return inputText;
    }

    public String getLanguage() {
        return language;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSessionIncomplete() {
        return sessionIncomplete;
    }

    public JsonArrayString getContextList() {
        return contextList;
    }

    public SpeechIntent getIntent() {
        return intent;
    }

    public SpeechFulfillment getSpeechFulfillment() {
        return speechFulfillment;
    }

    public JsonArrayString getFulfillmentList() {
        return fulfillmentList;
    }

    public FulfillmentStatus getFulfillmentStatus() {
        return fulfillmentStatus;
    }

    @Override
    public int describeContents() {
        // Returning 0 reports that the flattened form carries no special contents such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeString(this.source);
        dest.writeString(this.inputText);
        dest.writeString(this.language);
        dest.writeString(this.version);
        // The flag is stored as a single byte, true as 1 and false as 0, matching the readByte
        // check in the Parcel constructor.
        dest.writeByte((byte) (this.sessionIncomplete ? 1 : 0));
        // writeParcelable stores each nested object's class name before its data and passes the
        // same flags down to it.
        dest.writeParcelable(this.contextList, flags);
        dest.writeParcelable(this.intent, flags);
        dest.writeParcelable(this.speechFulfillment, flags);
        dest.writeParcelable(this.fulfillmentList, flags);
        dest.writeParcelable(this.fulfillmentStatus, flags);
    }

    @Override
    public String toString() {
        // Strings are shown in quotes, and nested values use their own toString.
        return "UnderstandingResult{" +
                "sessionId='" + sessionId + '\'' +
                ", source='" + source + '\'' +
                ", inputText='" + inputText + '\'' +
                ", language='" + language + '\'' +
                ", version='" + version + '\'' +
                ", sessionIncomplete=" + sessionIncomplete +
                ", contextList=" + contextList +
                ", intent=" + intent +
                ", speechFulfillment=" + speechFulfillment +
                ", fulfillmentList=" + fulfillmentList +
                ", fulfillmentStatus=" + fulfillmentStatus +
                '}';
    }

    /**
     * Built from a Builder with nothing set, so its strings are "", its flag is false and its
     * nested fields are the EMPTY or EMPTY_ARRAY constants; it gives a shared placeholder where
     * null would otherwise be used.
     */
    public static final UnderstandingResult EMPTY = new Builder().build();

    /**
     * Android looks up this public static field by name to recreate results from a Parcel.
     */
    public static final Creator<UnderstandingResult> CREATOR = new Creator<UnderstandingResult>() {
        @Override
        public UnderstandingResult createFromParcel(Parcel in) {
            return new UnderstandingResult(in);
        }

        @Override
        public UnderstandingResult[] newArray(int size) {
            // Returns an array of nulls of the requested length for Parcel to fill.
            return new UnderstandingResult[size];
        }
    };

    /**
     * Collects values in mutable fields and produces a result on build. Each setter returns the
     * builder so calls can be chained, and unset fields stay null until build replaces them.
     */
    public static class Builder {

        private String sessionId;
        private String source;
        private String inputText;
        private String language;
        private String version;
        private boolean sessionIncomplete;
        private JsonArrayString contextList;
        private SpeechIntent intent;
        private SpeechFulfillment speechFulfillment;
        private JsonArrayString fulfillmentList;
        private FulfillmentStatus fulfillmentStatus;

        public Builder() {
        }

        /**
         * Copies references, so nested objects such as the intent and the lists are shared with
         * the source result, not cloned. A result made by build never holds nulls, so this builder
         * starts with every field set.
         */
        public Builder(UnderstandingResult understandingResult) {
            this.sessionId = understandingResult.sessionId;
            this.source = understandingResult.source;
            this.inputText = understandingResult.inputText;
            this.language = understandingResult.language;
            this.version = understandingResult.version;
            this.sessionIncomplete = understandingResult.sessionIncomplete;
            this.contextList = understandingResult.contextList;
            this.intent = understandingResult.getIntent();
            this.speechFulfillment = understandingResult.speechFulfillment;
            this.fulfillmentList = understandingResult.fulfillmentList;
            this.fulfillmentStatus = understandingResult.fulfillmentStatus;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setInputText(String inputText) {
            this.inputText = inputText;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setSessionIncomplete(boolean sessionIncomplete) {
            this.sessionIncomplete = sessionIncomplete;
            return this;
        }

        public Builder setContextList(JsonArrayString contextList) {
            this.contextList = contextList;
            return this;
        }

        public Builder setIntent(SpeechIntent intent) {
            this.intent = intent;
            return this;
        }

        public Builder setSpeechFulfillment(SpeechFulfillment speechFulfillment) {
            this.speechFulfillment = speechFulfillment;
            return this;
        }

        public Builder setFulfillmentList(JsonArrayString fulfillmentList) {
            this.fulfillmentList = fulfillmentList;
            return this;
        }

        public Builder setFulfillmentStatus(FulfillmentStatus fulfillmentStatus) {
            this.fulfillmentStatus = fulfillmentStatus;
            return this;
        }

        public UnderstandingResult build() {
            // Fields are assigned after construction so that each null can be replaced on the way
            // in.
            final UnderstandingResult result = new UnderstandingResult();

            // Null strings become "". For example, a builder with only setInputText("hi") builds a
            // result whose sessionId, source, language and version are all "".
            result.sessionId = sessionId == null ? "" : sessionId;
            result.source = source == null ? "" : source;
            result.inputText = inputText == null ? "" : inputText;
            result.language = language == null ? "" : language;
            result.version = version == null ? "" : version;
            // A primitive, so it is false when never set and needs no default.
            result.sessionIncomplete = sessionIncomplete;
            // Both JsonArrayString fields fall back to the same shared EMPTY_ARRAY instance.
            result.contextList = contextList == null ? JsonArrayString.EMPTY_ARRAY : contextList;
            result.intent = intent == null ? SpeechIntent.EMPTY : intent;
            result.speechFulfillment = speechFulfillment == null ? SpeechFulfillment.EMPTY : speechFulfillment;
            result.fulfillmentList = fulfillmentList == null ? JsonArrayString.EMPTY_ARRAY : fulfillmentList;
            result.fulfillmentStatus = fulfillmentStatus == null ? FulfillmentStatus.EMPTY : fulfillmentStatus;

            return result;
        }

        @Override
        public String toString() {
            // Shows the raw builder fields, so unset ones print as null, unlike the result's
            // toString after build.
            return "UnderstandingResult.Builder{" +
                    "sessionId='" + sessionId + '\'' +
                    ", source='" + source + '\'' +
                    ", inputText='" + inputText + '\'' +
                    ", language='" + language + '\'' +
                    ", version='" + version + '\'' +
                    ", sessionIncomplete=" + sessionIncomplete +
                    ", contextList=" + contextList +
                    ", intent=" + intent +
                    ", speechFulfillment=" + speechFulfillment +
                    ", fulfillmentList=" + fulfillmentList +
                    ", fulfillmentStatus=" + fulfillmentStatus +
                    '}';
        }
    }
}
