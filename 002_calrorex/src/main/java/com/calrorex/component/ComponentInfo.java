/*
 * Adds the implementing class name to ComponentBaseInfo and parcels it after the base fields.
 */
package com.calrorex.component;

import android.os.Parcel;

/**
 * A component as the robot manifest declares it: its name, its package and the fully qualified
 * name of its implementing class. Subclasses carry their own CREATOR.
 */
public abstract class ComponentInfo extends ComponentBaseInfo {

    private final String mClassName;

    protected ComponentInfo(String name, String packageName, String className) {
        super(name, packageName);
        mClassName = className;
    }

    protected ComponentInfo(Parcel in) {
        // The base fields must be read first, because super.writeToParcel writes them first.
        super(in);
        mClassName = in.readString();
    }

    public String getClassName() {
        return mClassName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name goes last, matching the read in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mClassName);
    }
}
