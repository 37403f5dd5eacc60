/*
 * Wraps a list of Module objects so it can be sent as a Parcelable, written and read as a typed
 * list through Module.CREATOR. The public constructor stores an unmodifiable view of the caller's
 * list, so later changes to that list show through and a null list throws NullPointerException. A
 * list rebuilt from a Parcel is instead the ArrayList that createTypedArrayList returns.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class ModuleList implements Parcelable {

    private List<Module> ModuleList;

    public ModuleList(List<Module> moduleList) {
        ModuleList = Collections.unmodifiableList(moduleList);
    }

    protected ModuleList(Parcel in) {
        ModuleList = in.createTypedArrayList(Module.CREATOR);
    }

    public static final Creator<ModuleList> CREATOR = new Creator<ModuleList>() {
        @Override
        public ModuleList createFromParcel(Parcel in) {
            return new ModuleList(in);
        }

        @Override
        public ModuleList[] newArray(int size) {
            return new ModuleList[size];
        }
    };

    public List<Module> getModuleList() {
        return ModuleList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ModuleList);
    }

    @Override
    public String toString() {
        return "ModuleList{" +
                "ModuleList=" + ModuleList +
                '}';
    }
}
