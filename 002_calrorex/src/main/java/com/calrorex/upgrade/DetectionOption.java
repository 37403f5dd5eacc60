/*
 * Immutable, parcelable filter for UpgradeController.detect. A Builder collects firmware names and
 * build copies them into a read-only list. The list crosses process boundaries as a string list,
 * written by writeToParcel and read back by the Parcel constructor, and an empty list means every
 * firmware.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which firmware to look for newer packages of: the named ones, or with no name all.
 */
public class DetectionOption implements Parcelable {

    public static final Creator<DetectionOption> CREATOR = new Creator<DetectionOption>() {
        @Override
        public DetectionOption createFromParcel(Parcel in) {
            return new DetectionOption(in);
        }

        @Override
        public DetectionOption[] newArray(int size) {
            return new DetectionOption[size];
        }
    };

    private final List<String> mFirmwareNames;

    private DetectionOption(Builder builder) {
        // Copies the builder's list before wrapping it, so names added to the same builder after
        // build do not show up in this option; order and duplicates are kept as given.
        mFirmwareNames = Collections.unmodifiableList(new ArrayList<>(builder.mFirmwareNames));
    }

    protected DetectionOption(Parcel in) {
        // Rebuilds the list that writeStringList wrote and wraps it read-only as well, so both
        // ways of building give the same unmodifiable view.
        mFirmwareNames = Collections.unmodifiableList(in.createStringArrayList());
    }

    /**
     * @return the firmware names, empty for all
     */
    public List<String> getFirmwareNames() {
        // Callers get the read-only list itself; add or remove on it throws
        // UnsupportedOperationException.
        return mFirmwareNames;
    }

    /**
     * 0 because no file descriptors are written; the same holds for every Parcelable here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mFirmwareNames);
    }

    @Override
    public String toString() {
        return "DetectionOption{" +
                "firmwareNames=" + mFirmwareNames +
                '}';
    }

    public static class Builder {

        /**
         * The builder can be reused: each build copies the names so far, so add A, build, add B,
         * build gives [A] and then [A, B].
         */
        private final List<String> mFirmwareNames = new ArrayList<>();

        public Builder addFirmwareName(String firmwareName) {
            mFirmwareNames.add(firmwareName);
            return this;
        }

        public DetectionOption build() {
            return new DetectionOption(this);
        }

    }

}
