/*
 * Wraps a JSON array held either as raw text or as a parsed JSONArray, and converts between the
 * two lazily. Text is parsed only on the first validate or getJsonArray call, and a supplied
 * JSONArray becomes text only when getContent or parceling needs it. The parse result, including
 * any failure, is cached in the transient fields. Only the text crosses a Parcel, so a received
 * copy parses again on first use. Every access to the cached state locks the instance.
 */
package com.calrorex.json;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Like {@link JsonObjectString}
 */
public class JsonArrayString implements Parcelable {

    public static final JsonArrayString EMPTY_ARRAY = JsonArrayString.from(new JSONArray());

    public static final Creator<JsonArrayString> CREATOR = new Creator<JsonArrayString>() {
        @Override
        public JsonArrayString createFromParcel(Parcel source) {
            return new JsonArrayString(source);
        }

        @Override
        public JsonArrayString[] newArray(int size) {
            return new JsonArrayString[size];
        }
    };

    private String content;
    private transient JSONArray jsonArray;
    /**
     * Set before parsing starts, so a failed parse is never retried.
     */
    private transient boolean validated;
    /**
     * Kept so that every later validate call rethrows the same failure.
     */
    private transient JSONException verificationException;
    private transient boolean fromJsonArray;

    private JsonArrayString(String content) {
        this.content = content;
        this.validated = false;
        this.fromJsonArray = false;
    }

    private JsonArrayString(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        this.validated = true;
        this.fromJsonArray = true;
    }

    /**
     * Only the text is restored and validated stays false, so this copy is parsed on first use,
     * like one made from a string.
     */
    private JsonArrayString(Parcel in) {
        this.content = in.readString();
    }

    public static JsonArrayString from(String content) {
        return new JsonArrayString(content);
    }

    public static JsonArrayString from(JSONArray jsonArray) {
        if (jsonArray == null) {
            throw new IllegalArgumentException("Argument jsonArray is null.");
        }
        return new JsonArrayString(jsonArray);
    }

    public void validate() throws JSONException {
        synchronized (this) {
            if (!validated) {
                validated = true;

                if (content == null) {
                    jsonArray = new JSONArray();
                    verificationException = new JSONException("Json array string is null.");
                } else {
                    try {
                        jsonArray = new JSONArray(content);
                    } catch (JSONException e) {
                        // An empty array stands in for unparseable text, so getJsonArray never
                        // returns null on any construction path.
                        jsonArray = new JSONArray();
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
            // Cached after the first call, so later changes to the wrapped JSONArray are not seen
            // here, although toString still reflects them.
            if (fromJsonArray && content == null) {
                content = jsonArray.toString();
            }

            return content;
        }
    }

    public JSONArray getJsonArray() {
        synchronized (this) {
            try {
                validate();
            } catch (JSONException ignored) {
            }

            return jsonArray;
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
        return fromJsonArray ? jsonArray.toString() : content;
    }

}
