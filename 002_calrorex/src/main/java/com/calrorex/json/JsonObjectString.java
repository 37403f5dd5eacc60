/*
 * Holds a JSON object as text or as a parsed JSONObject and defers whichever conversion is missing
 * until it is asked for. validate and getJsonObject parse the text once and cache either the
 * object or the failure. getContent and writeToParcel serialize a supplied object once and keep
 * that text. Only the text is parceled, so an unparceled instance starts unvalidated.
 */
package com.calrorex.json;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示 JSON Object 的字符串。
 * <p>
 * JsonObjectString 主要在于延迟解析与格式化。
 */
public class JsonObjectString implements Parcelable {

    public static final JsonObjectString EMPTY_OBJECT = JsonObjectString.from(new JSONObject());

    public static final Creator<JsonObjectString> CREATOR = new Creator<JsonObjectString>() {
        @Override
        public JsonObjectString createFromParcel(Parcel source) {
            return new JsonObjectString(source);
        }

        @Override
        public JsonObjectString[] newArray(int size) {
            return new JsonObjectString[size];
        }
    };

    private String content;
    private transient JSONObject jsonObject;
    /**
     * Marks that parsing has been attempted; it is set before the attempt, so a bad string is
     * parsed only once.
     */
    private transient boolean validated;
    private transient JSONException verificationException;
    private transient boolean fromJsonObject;

    private JsonObjectString(String content) {
        this.content = content;
        this.validated = false;
        this.fromJsonObject = false;
    }

    private JsonObjectString(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        this.validated = true;
        this.fromJsonObject = true;
    }

    private JsonObjectString(Parcel in) {
        // fromJsonObject stays false, so toString returns this restored text, which may be null.
        this.content = in.readString();
    }

    public static JsonObjectString from(String content) {
        return new JsonObjectString(content);
    }

    public static JsonObjectString from(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new IllegalArgumentException("Illegal argument jsonObject which is null.");
        }

        return new JsonObjectString(jsonObject);
    }

    public void validate() throws JSONException {
        synchronized (this) {
            if (!validated) {
                validated = true;

                if (content == null) {
                    jsonObject = new JSONObject();
                    // Null text still yields an empty object but counts as a failure, which each
                    // validate call rethrows.
                    verificationException = new JSONException("Json object string is null.");
                } else {
                    try {
                        jsonObject = new JSONObject(content);
                    } catch (JSONException e) {
                        // The empty fallback keeps getJsonObject from returning null when the text
                        // is malformed, for example for "[1]" or "{".
                        jsonObject = new JSONObject();
                        verificationException = e;
                    }
                }
            }

            if (verificationException != null) {
                throw verificationException;
            }
        }
    }

    public String getContent() {
        synchronized (this) {
            // The serialized text is computed once; mutations made later to the wrapped JSONObject
            // are not written to a Parcel.
            if (fromJsonObject && content == null) {
                content = jsonObject.toString();
            }

            return content;
        }
    }

    public JSONObject getJsonObject() {
        synchronized (this) {
            try {
                // The monitor is reentrant, so validate can lock again here. Its exception is
                // dropped, which turns bad text into an empty object instead of an error.
                validate();
            } catch (JSONException ignored) {
            }

            return jsonObject;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        getContent(); // Omit toString
        dest.writeString(content);
    }

    @Override
    public String toString() {
        return fromJsonObject ? jsonObject.toString() : content;
    }

}
