/*
 * Records why a skill changed state: a cause code plus an optional policy Condition, both carried
 * across processes as a Parcelable. In the parcel, the cause int comes first, then a presence
 * byte, then the condition written through ConditionParcelable; the Parcel constructor reads them
 * back in that same order. The query methods walk the condition tree. An "or" condition matches if
 * any sub-condition matches, a "simple" condition is checked as a leaf, and any other type never
 * matches.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.policy.Condition;
import com.calrorex.policy.ConditionParcelable;
import com.calrorex.policy.OrCondition;
import com.calrorex.policy.Parameter;
import com.calrorex.policy.SimpleCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SkillStateCause implements Parcelable {

    /**
     * Cause codes compared by causedBy. The constructor stores whatever int it is given without
     * checking it.
     */
    public static final int BY_SYSTEM_DECISION = 1;

    public static final int BY_SKILL_MANAGEMENT = 2;

    protected final int cause;

    /**
     * Not final because the Parcel constructor sets it only when the presence byte is 1; otherwise
     * it stays null.
     */
    protected Condition condition;

    protected SkillStateCause(int cause) {
        this.cause = cause;
    }

    protected SkillStateCause(Parcel in) {
        this.cause = in.readInt();

        // Must match writeToParcel: a byte of 1 means a condition follows, and any other value
        // means none.
        boolean hasCondition = in.readByte() == 1;
        if (hasCondition) {
            // Create the condition by ConditionParcelable
            this.condition = (new ConditionParcelable(in)).getCondition();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cause);

        // Write condition(with ConditionParcelable) into parcel
        if (condition == null) {
            // Writing 0 keeps the reader in step, so it does not try to parse a condition.
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            (new ConditionParcelable(condition)).writeToParcel(dest, 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCause() {
        return cause;
    }

    /**
     * 获取系统决策的条件
     *
     * @return 系统决策的条件，可能为 null
     */
    public Condition getSystemDecisionCondition() {
        return condition;
    }

    /**
     * 停止动作是否是由系统决策依据某些条件进行的
     *
     * @param conditionName 待判定是否满足的条件名
     * @return 是否是由系统自动决策依据指定条件停止
     */
    public boolean systemDecisionBasedOn(String conditionName) {
        // Matches by name: true when the condition, or any leaf under an "or", is a simple
        // condition named conditionName. A null conditionName throws as soon as a simple leaf is
        // reached.
        if (null != condition) {
            return conditionBy(condition, conditionName);
        }

        return false;
    }

    /**
     * 停止动作是否是由于指定的停止原因
     *
     * @param cause {@link #BY_SYSTEM_DECISION} 或 {@link #BY_SKILL_MANAGEMENT}
     * @return 是否是由于指定的停止原因
     */
    public boolean causedBy(int cause) {
        return this.cause == cause;
    }

    /**
     * 技能停止是否是由系统依据某些因素自动决策引起的
     *
     * @param packageName 包名
     * @param skillName   技能名
     * @return 是否是由系统决策引起的停止
     */
    public boolean systemDecisionBasedOn(String packageName, final String skillName) {
        // Builds a "package" and a "skill" parameter and asks whether some simple leaf's parameter
        // group contains both.
        if (null != condition) {
            List<Parameter> parameterList = new ArrayList<>();
            Parameter parameterPackage = new Parameter.Builder("package")
                    .setValue(packageName)
                    .build();
            parameterList.add(parameterPackage);

            Parameter parameterSkill = new Parameter.Builder("skill")
                    .setValue(skillName)
                    .build();
            parameterList.add(parameterSkill);

            // Sorting by name always puts "package" before "skill".
            Collections.sort(parameterList, new Comparator<Parameter>() {
                @Override
                public int compare(Parameter lhs, Parameter rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            return conditionBy(condition, parameterList);
        }

        return false;
    }

    private boolean conditionBy(Condition condition, List<Parameter> parameterList) {
        if (null != condition) {
            // A simple leaf with a null parameter group never matches.
            if (condition.getType().equals("simple")) {
                SimpleCondition simpleCondition = (SimpleCondition) condition;
                return null != simpleCondition.getParameterGroup()
                        && simpleCondition.getParameterGroup().containsAll(parameterList);
            } else if (condition.getType().equals("or")) {
                OrCondition orCondition = (OrCondition) condition;
                // Returns on the first matching sub-condition; an "or" with no sub-conditions
                // yields false.
                for (Condition cond : orCondition.getSubConditionList()) {
                    if (conditionBy(cond, parameterList)) {
                        return true;
                    }
                }

                return false;
            }
        }

        return false;
    }

    private boolean conditionBy(Condition condition, String conditionName) {
        if (null != condition) {
            if (condition.getType().equals("simple")) {
                SimpleCondition simpleCondition = (SimpleCondition) condition;
                // Only the leaf's name is compared; its parameters are ignored here.
                return conditionName.equals(simpleCondition.getName());
            } else if (condition.getType().equals("or")) {
                OrCondition orCondition = (OrCondition) condition;
                for (Condition cond : orCondition.getSubConditionList()) {
                    if (conditionBy(cond, conditionName)) {
                        return true;
                    }
                }

                return false;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("SkillStateCause{")
                .append(",cause=")
                .append(cause)
                .append(",condition=")
                .append(condition)
                .append("}")
                .toString();
    }
}
