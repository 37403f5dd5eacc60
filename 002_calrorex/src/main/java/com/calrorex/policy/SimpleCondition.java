/*
 * A Condition of type "simple": a name plus an optional list of Parameters, both stored as given
 * without a copy. ConditionParcelable writes a null group as the count -1, so a null group and an
 * empty group are read back as different things.
 */
package com.calrorex.policy;

import java.util.List;

/**
 * A condition of type "simple": a name, for example "skill-started", and a parameter group that
 * may be null.
 */
public class SimpleCondition extends Condition {

    private final String mName;
    private final List<Parameter> mParameterGroup;

    public SimpleCondition(String name, List<Parameter> parameterGroup) {
        super("simple");
        mName = name;
        mParameterGroup = parameterGroup;
    }

    public String getName() {
        return mName;
    }

    /**
     * @return the parameters of this condition, or null when it was built without a group
     */
    public List<Parameter> getParameterGroup() {
        return mParameterGroup;
    }

    @Override
    public String toString() {
        return "SimpleCondition{" +
                "name='" + mName + '\'' +
                ", parameterGroup=" + mParameterGroup +
                '}';
    }
}
