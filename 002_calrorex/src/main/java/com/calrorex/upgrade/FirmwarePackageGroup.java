/*
 * Parcelable, read-only list of FirmwarePackages handled as one unit by detect, ready and upgrade.
 * Builder gathers packages, refusing null, and build copies them; the Parcel path restores them
 * through FirmwarePackage.CREATOR. An empty group stands for "nothing", both as a detection result
 * and as the downloader's group after clear.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Firmware packages downloaded and installed together. A group of no packages is the answer of a
 * detection that found nothing newer, and the download service holds one when it has none.
 */
public class FirmwarePackageGroup implements Parcelable {

    public static final Creator<FirmwarePackageGroup> CREATOR
            = new Creator<FirmwarePackageGroup>() {
        @Override
        public FirmwarePackageGroup createFromParcel(Parcel in) {
            return new FirmwarePackageGroup(in);
        }

        @Override
        public FirmwarePackageGroup[] newArray(int size) {
            return new FirmwarePackageGroup[size];
        }
    };

    private final List<FirmwarePackage> mPackageList;

    private FirmwarePackageGroup(Builder builder) {
        // Copies the list, so packages added to the builder after build do not change this group.
        mPackageList = Collections.unmodifiableList(new ArrayList<>(builder.mPackageList));
    }

    protected FirmwarePackageGroup(Parcel in) {
        // Read-only here too, so a group from a Parcel can't be changed either.
        mPackageList = Collections.unmodifiableList(
                in.createTypedArrayList(FirmwarePackage.CREATOR));
    }

    public List<FirmwarePackage> getPackageList() {
        return mPackageList;
    }

    /**
     * 0 marks the empty group, which is how a caller tells that a detection found nothing newer.
     */
    public int getPackageCount() {
        return mPackageList.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pairs with createTypedArrayList(FirmwarePackage.CREATOR) in the Parcel constructor.
        dest.writeTypedList(mPackageList);
    }

    @Override
    public String toString() {
        return "FirmwarePackageGroup{" +
                "packageList=" + mPackageList +
                '}';
    }

    public static class Builder {

        private final List<FirmwarePackage> mPackageList = new ArrayList<>();

        public Builder addPackage(FirmwarePackage firmwarePackage) {
            // Null is refused at once, so a built group never holds a null entry; the same package
            // can still be added twice.
            if (firmwarePackage == null) {
                throw new IllegalArgumentException(
                        "Illegal firmwarePackage argument which is null.");
            }

            mPackageList.add(firmwarePackage);
            return this;
        }

        /**
         * The builder can be reused: add P, build, add Q, build gives one group of [P] and one of
         * [P, Q].
         */
        public FirmwarePackageGroup build() {
            return new FirmwarePackageGroup(this);
        }

    }

}
