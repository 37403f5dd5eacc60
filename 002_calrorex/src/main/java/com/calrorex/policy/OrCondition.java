/*
 * A Condition of type "or" that keeps its sub-condition list as given, without a copy.
 * getSubConditionList returns that same list, and ConditionParcelable writes its entries in list
 * order.
 */
package com.calrorex.policy;

import java.util.List;

/**
 * A condition of type "or": it holds when any of its sub-conditions holds.
 */
public class OrCondition extends Condition {

    private final List<Condition> mSubConditionList;

    public OrCondition(List<Condition> subConditionList) {
        super("or");
        mSubConditionList = subConditionList;
    }

    public List<Condition> getSubConditionList() {
        return mSubConditionList;
    }

    @Override
    public String toString() {
        return "OrCondition{" +
                "subConditionList=" + mSubConditionList +
                '}';
    }
}
