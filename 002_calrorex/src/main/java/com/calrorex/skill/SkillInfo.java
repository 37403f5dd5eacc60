/*
 * Parcelable description of a skill. Its name, package and class name are stored by ComponentInfo,
 * which also reads and writes them on a Parcel.
 */
package com.calrorex.skill;

import android.os.Parcel;

import com.calrorex.component.ComponentInfo;

/**
 * A skill declared in the robot manifest: its name, package and BaseSkill class.
 */
public class SkillInfo extends ComponentInfo {

    /**
     * Redeclared here so that unparceling this type yields a SkillInfo rather than the base type.
     */
    public static final Creator<SkillInfo> CREATOR = new Creator<SkillInfo>() {
        @Override
        public SkillInfo createFromParcel(Parcel in) {
            return new SkillInfo(in);
        }

        @Override
        public SkillInfo[] newArray(int size) {
            return new SkillInfo[size];
        }
    };

    public SkillInfo(String name, String packageName, String className) {
        super(name, packageName, className);
    }

    /**
     * Private, so only CREATOR rebuilds an instance from a Parcel.
     */
    private SkillInfo(Parcel in) {
        super(in);
    }
}
