/*
 * A parcelable pair of component name and package name, and the base that ComponentInfo extends
 * with a class name. writeToParcel writes the two strings in a fixed order, and the Parcel
 * constructor reads them back in that order. Subclasses append their own fields after these two.
 */
package com.calrorex.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names a component (a skill or a service) and the package that declares it. It travels to the
 * master in a Bundle under "component-base-info".
 */
public class ComponentBaseInfo implements Parcelable {

    /**
     * Rebuilds a plain base info. Subclasses need their own CREATOR to rebuild their extra fields.
     */
    public static final Creator<ComponentBaseInfo> CREATOR = new Creator<ComponentBaseInfo>() {
        @Override
        public ComponentBaseInfo createFromParcel(Parcel in) {
            return new ComponentBaseInfo(in);
        }

        @Override
        public ComponentBaseInfo[] newArray(int size) {
            return new ComponentBaseInfo[size];
        }
    };

    private final String mName;
    private final String mPackageName;

    public ComponentBaseInfo(String name, String packageName) {
        mName = name;
        mPackageName = packageName;
    }

    /**
     * Reads the name and then the package name, the order writeToParcel uses. Subclass Parcel
     * constructors call this first.
     */
    protected ComponentBaseInfo(Parcel in) {
        mName = in.readString();
        mPackageName = in.readString();
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this before writing their own fields, so the base fields always come
        // first in the parcel.
        dest.writeString(mName);
        dest.writeString(mPackageName);
    }
}
