/*
 * A parcelable stop cause that adds only its own type and CREATOR to SkillStateCause. operate
 * reads it from the command Bundle under "skill-state-cause" and passes it to onStop.
 */
package com.calrorex.skill;

import android.os.Parcel;

import com.calrorex.policy.Condition;

/**
 * Why a skill was stopped: by a system decision, possibly based on a condition, or by skill
 * management.
 */
public class SkillStopCause extends SkillStateCause {

    /**
     * Lets a Bundle rebuild this exact subclass. The Parcel layout itself is entirely that of
     * SkillStateCause.
     */
    public static final Creator<SkillStopCause> CREATOR = new Creator<SkillStopCause>() {
        @Override
        public SkillStopCause createFromParcel(Parcel in) {
            return new SkillStopCause(in);
        }

        @Override
        public SkillStopCause[] newArray(int size) {
            return new SkillStopCause[size];
        }
    };

    public SkillStopCause(int cause) {
        super(cause);
    }

    public SkillStopCause(int cause, Condition condition) {
        super(cause);
        this.condition = condition;
    }

    private SkillStopCause(Parcel in) {
        super(in);
    }
}
