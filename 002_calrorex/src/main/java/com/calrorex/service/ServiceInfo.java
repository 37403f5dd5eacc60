/*
 * Parcelable description of a service. Its name, package and class name are stored by
 * ComponentInfo, which also reads and writes them on a Parcel.
 */
package com.calrorex.service;

import android.os.Parcel;

import com.calrorex.component.ComponentInfo;

/**
 * A service declared in the robot manifest: its name, package and RobotService class.
 */
public class ServiceInfo extends ComponentInfo {

    /**
     * Redeclared here so that unparceling this type yields a ServiceInfo rather than the base
     * type.
     */
    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    public ServiceInfo(String name, String packageName, String className) {
        super(name, packageName, className);
    }

    /**
     * Private, so only CREATOR rebuilds an instance from a Parcel.
     */
    private ServiceInfo(Parcel in) {
        super(in);
    }
}
