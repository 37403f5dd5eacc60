/*
 * Parcelable list of SkillInfo entries. The constructor copies the given list. CREATOR rebuilds
 * each entry through SkillInfo.CREATOR in the order writeTypedList wrote them and hands the result
 * to the constructor.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of skills, as the master answers the started, paused and running skill queries.
 */
public class SkillInfoList implements Parcelable {

    public static final Creator<SkillInfoList> CREATOR = new Creator<SkillInfoList>() {
        @Override
        public SkillInfoList createFromParcel(Parcel in) {
            return new SkillInfoList(in.createTypedArrayList(SkillInfo.CREATOR));
        }

        @Override
        public SkillInfoList[] newArray(int size) {
            return new SkillInfoList[size];
        }
    };

    private final List<SkillInfo> mSkillInfoList;

    public SkillInfoList(List<SkillInfo> skillInfoList) {
        mSkillInfoList = new ArrayList<>(skillInfoList);
    }

    public List<SkillInfo> getSkillInfoList() {
        // Returns the internal list itself, so a caller's changes show here and in what is later
        // parceled.
        return mSkillInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSkillInfoList);
    }
}
