/*
 * A parcelable holder for one protocol-data string, subscribed under
 * "event.action.PROTOCOL_DATA_CALLBACK" and passed to ProtocolDataListener.onProtocolData.
 * Instances come either from a Parcel through CREATOR or from the Builder, which accepts any
 * string, including null.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolDataEvent implements Parcelable {

    private String data;

    /**
     * Reads the single string field that writeToParcel writes.
     */
    protected ProtocolDataEvent(Parcel in) {
        data = in.readString();
    }

    private ProtocolDataEvent(Builder builder) {
        this.data = builder.data;
    }

    public String getProtocolData() {
        return data;
    }

    public static final Creator<ProtocolDataEvent> CREATOR = new Creator<ProtocolDataEvent>() {
        @Override
        public ProtocolDataEvent createFromParcel(Parcel in) {
            return new ProtocolDataEvent(in);
        }

        @Override
        public ProtocolDataEvent[] newArray(int size) {
            return new ProtocolDataEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, so the parcel holds exactly one string.
        dest.writeString(data);
    }

    @Override
    public String toString() {
        return "ProtocolDataEvent{" +
                ", data=" + data +
                '}';
    }

    public static final class Builder {

        private String data;

        public Builder(String data) {
            this.data = data;
        }

        public ProtocolDataEvent build() {
            return new ProtocolDataEvent(this);
        }
    }

}
