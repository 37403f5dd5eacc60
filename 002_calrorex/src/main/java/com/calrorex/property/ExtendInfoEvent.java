/*
 * Carries an option name, two integers and an optional info string between processes as a
 * Parcelable. Instances come either from the Builder or from a Parcel through CREATOR. The Builder
 * requires a non-empty option and leaves value and data at 0 and info at null unless they are set.
 * writeToParcel and the Parcel constructor must keep the same field order: option, value, data,
 * info.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ExtendInfoEvent implements Parcelable {

    private String option;
    private int value;
    private int data;
    private String info;

    private ExtendInfoEvent(Builder builder) {
        this.option = builder.option;
        this.value = builder.value;
        this.data = builder.data;
        this.info = builder.info;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel holds no field names,
     * so reordering either side shifts every later value into the wrong field.
     */
    protected ExtendInfoEvent(Parcel in) {
        option = in.readString();
        value = in.readInt();
        data = in.readInt();
        info = in.readString();
    }

    public String getOption() {
        return option;
    }

    public int getValue() {
        return value;
    }

    public int getData() {
        return data;
    }

    public String getInfo() {
        return info;
    }

    /**
     * {@link ExtendInfoEvent}的构建类
     */
    public static final class Builder {

        private String option;
        private int value;
        private int data;
        private String info;

        public Builder(String option) {
            // TextUtils.isEmpty rejects both null and "", so every built event has a non-empty
            // option.
            if (TextUtils.isEmpty(option)) {
                throw new IllegalArgumentException("Argument option is null.");
            }
            this.option = option;
        }

        public Builder setValue(int value) {
            this.value = value;
            return this;
        }

        public Builder setData(int data) {
            this.data = data;
            return this;
        }

        public Builder setInfo(String info) {
            this.info = info;
            return this;
        }

        /**
         * Each build call creates a new event from the builder's current fields, so one builder
         * can produce several events.
         */
        public ExtendInfoEvent build() {
            return new ExtendInfoEvent(this);
        }
    }

    @Override
    public String toString() {
        return "ExtendInfoEvent{" +
                "option='" + option + '\'' +
                ", value=" + value +
                ", data=" + data +
                ", info='" + info + '\'' +
                '}';
    }

    public static final Creator<ExtendInfoEvent> CREATOR = new Creator<ExtendInfoEvent>() {
        @Override
        public ExtendInfoEvent createFromParcel(Parcel in) {
            return new ExtendInfoEvent(in);
        }

        @Override
        public ExtendInfoEvent[] newArray(int size) {
            return new ExtendInfoEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(option);
        dest.writeInt(value);
        dest.writeInt(data);
        dest.writeString(info);
    }
}
