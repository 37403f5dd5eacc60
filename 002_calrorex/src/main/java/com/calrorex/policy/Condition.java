/*
 * Base of the condition types. It keeps only the type string, which ConditionParcelable reads to
 * choose how to write a condition and how to rebuild it.
 */
package com.calrorex.policy;

/**
 * A condition a system decision is based on. Its type is "simple" ({@link SimpleCondition}) or
 * "or" ({@link OrCondition}); the constructor is package-private so no other type exists.
 */
public abstract class Condition {

    private final String mType;

    Condition(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
