/*
 * A parcelable key/value pair sent as the argument of several remote property calls. The builder
 * is the public way to create one and is where a non-empty key is enforced. toBuilder copies an
 * existing option into a new builder. Parcel reading and writing must keep the same order, key
 * first and then value.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class PropertyOption implements Parcelable {

    private String propertyKey; //属性名称
    private String propertyValue; //属性值

    protected PropertyOption(String propertyKey, String propertyValue) {
        this.propertyKey = propertyKey;
        this.propertyValue = propertyValue;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    /**
     * Reads in the order writeToParcel writes, key then value; changing one side without the other
     * swaps the fields on the receiving end.
     */
    protected PropertyOption(Parcel in) {
        propertyKey = in.readString();
        propertyValue = in.readString();
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing with getClass means a subclass instance never equals a plain PropertyOption,
        // even with the same key and value.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PropertyOption that = (PropertyOption) o;
        return Objects.equals(propertyKey, that.propertyKey) &&
                Objects.equals(propertyValue, that.propertyValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyKey, propertyValue);
    }

    @Override
    public String toString() {
        return "PropertyOption{" +
                "propertyKey='" + propertyKey + '\'' +
                ", propertyValue='" + propertyValue + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(propertyKey);
        dest.writeString(propertyValue);
    }

    public static class Builder {

        private String propertyKey;
        private String propertyValue;

        public Builder(String propertyKey, String propertyValue) {
            // TextUtils.isEmpty is true for both null and "", so either key is rejected; the value
            // may be null or empty.
            if (TextUtils.isEmpty(propertyKey)) {
                throw new IllegalArgumentException("Argument propertyKey is null.");
            }

            this.propertyKey = propertyKey;
            this.propertyValue = propertyValue;
        }

        /**
         * Copies both fields from an existing option so they can be rebuilt into a new one.
         */
        public Builder(PropertyOption option) {
            propertyKey = option.getPropertyKey();
            propertyValue = option.getPropertyValue();
        }

        public PropertyOption build() {
            PropertyOption option = new PropertyOption(propertyKey, propertyValue);
            option.propertyKey = this.propertyKey;
            option.propertyValue = this.propertyValue;

            return option;
        }

    }

    /**
     * Used by the Android parcel machinery to rebuild options on the receiving side through the
     * Parcel constructor.
     */
    public static final Creator<PropertyOption> CREATOR = new Creator<PropertyOption>() {
        @Override
        public PropertyOption createFromParcel(Parcel in) {
            return new PropertyOption(in);
        }

        @Override
        public PropertyOption[] newArray(int size) {
            return new PropertyOption[size];
        }
    };

}
