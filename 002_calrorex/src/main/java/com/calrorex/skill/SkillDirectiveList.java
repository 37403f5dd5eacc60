/*
 * Parcelable list of SkillDirective bindings. The constructor copies the given list. CREATOR
 * passes it the list from createTypedArrayList, which rebuilds each entry through
 * SkillDirective.CREATOR in the order writeTypedList wrote them.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of skill directive bindings, as the master answers a directive resolution.
 */
public class SkillDirectiveList implements Parcelable {

    public static final Creator<SkillDirectiveList> CREATOR = new Creator<SkillDirectiveList>() {
        @Override
        public SkillDirectiveList createFromParcel(Parcel in) {
            return new SkillDirectiveList(in.createTypedArrayList(SkillDirective.CREATOR));
        }

        @Override
        public SkillDirectiveList[] newArray(int size) {
            return new SkillDirectiveList[size];
        }
    };

    private final List<SkillDirective> mSkillDirectiveList;

    public SkillDirectiveList(List<SkillDirective> skillDirectiveList) {
        mSkillDirectiveList = new ArrayList<>(skillDirectiveList);
    }

    public List<SkillDirective> getSkillDirectiveList() {
        // Returns the internal list itself, so a caller's changes show in this object and in what
        // it later writes to a Parcel.
        return mSkillDirectiveList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSkillDirectiveList);
    }
}
