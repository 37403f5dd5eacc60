/*
 * A parcelable pause cause that adds only its own type and CREATOR to SkillStateCause. operate
 * reads it from the command Bundle under "skill-state-cause" and passes it to onPause.
 */
package com.calrorex.skill;

import android.os.Parcel;

import com.calrorex.policy.Condition;

/**
 * Why a skill was paused: by a system decision, possibly based on a condition, or by skill
 * management.
 */
public class SkillPauseCause extends SkillStateCause {

    /**
     * Lets a Bundle rebuild this exact subclass. The Parcel layout itself is entirely that of
     * SkillStateCause.
     */
    public static final Creator<SkillPauseCause> CREATOR = new Creator<SkillPauseCause>() {
        @Override
        public SkillPauseCause createFromParcel(Parcel in) {
            return new SkillPauseCause(in);
        }

        @Override
        public SkillPauseCause[] newArray(int size) {
            return new SkillPauseCause[size];
        }
    };

    public SkillPauseCause(int cause) {
        super(cause);
    }

    public SkillPauseCause(int cause, Condition condition) {
        super(cause);
        this.condition = condition;
    }

    private SkillPauseCause(Parcel in) {
        super(in);
    }
}
