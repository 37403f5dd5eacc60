/*
 * Writes a condition tree to a Parcel and rebuilds it, recursing through the "or" nodes.
 * writeToParcel switches on the condition's type string and casts to the matching subclass. The
 * Parcel constructor switches on the same string, which it reads first. Each sub-condition is
 * handled by a new wrapper on the same Parcel, so sub-conditions sit inline, one after another.
 */
package com.calrorex.policy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a {@link Condition} through a Parcel. Layout: the type as a string, then for "simple"
 * the name and the parameter count (-1 for a null group) followed by each name and value, and for
 * "or" the sub-condition count followed by each sub-condition in this same layout. The Parcel
 * constructor reads exactly what writeToParcel writes, so callers may read it inline.
 */
public class ConditionParcelable implements Parcelable {

    public static final Creator<ConditionParcelable> CREATOR = new Creator<ConditionParcelable>() {
        @Override
        public ConditionParcelable createFromParcel(Parcel in) {
            return new ConditionParcelable(in);
        }

        @Override
        public ConditionParcelable[] newArray(int size) {
            return new ConditionParcelable[size];
        }
    };

    private final Condition mCondition;

    public ConditionParcelable(Condition condition) {
        mCondition = condition;
    }

    public ConditionParcelable(Parcel in) {
        String type = in.readString();
        if ("simple".equals(type)) {
            String name = in.readString();
            List<Parameter> parameterGroup = null;
            // A size of -1 marks a null group and leaves parameterGroup null. This keeps an empty
            // group (size 0) and no group distinct after the trip.
            int size = in.readInt();
            if (size >= 0) {
                parameterGroup = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    String parameterName = in.readString();
                    // The name is read before the value because writeToParcel writes them in that
                    // order. Each pair becomes a Parameter through its builder, since the
                    // Parameter constructor is private.
                    parameterGroup.add(new Parameter.Builder(parameterName)
                            .setValue(in.readString())
                            .build());
                }
            }
            mCondition = new SimpleCondition(name, parameterGroup);
        } else if ("or".equals(type)) {
            int size = in.readInt();
            List<Condition> subConditionList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Reads one whole sub-condition, including any nested "or" levels, and leaves the
                // Parcel at the start of the next one. For example, a two-entry "or" reads "or",
                // then 2, then two complete condition layouts.
                subConditionList.add(new ConditionParcelable(in).getCondition());
            }
            mCondition = new OrCondition(subConditionList);
        } else {
            // Any other type string means the Parcel does not hold this layout, so reading stops
            // here.
            throw new IllegalArgumentException("Unknown condition type: " + type);
        }
    }

    public Condition getCondition() {
        return mCondition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String type = mCondition.getType();
        dest.writeString(type);
        if ("simple".equals(type)) {
            SimpleCondition simpleCondition = (SimpleCondition) mCondition;
            dest.writeString(simpleCondition.getName());
            List<Parameter> parameterGroup = simpleCondition.getParameterGroup();
            if (parameterGroup == null) {
                dest.writeInt(-1);
            } else {
                dest.writeInt(parameterGroup.size());
                for (Parameter parameter : parameterGroup) {
                    dest.writeString(parameter.getName());
                    dest.writeString(parameter.getValue());
                }
            }
        } else if ("or".equals(type)) {
            List<Condition> subConditionList = ((OrCondition) mCondition).getSubConditionList();
            dest.writeInt(subConditionList.size());
            for (Condition subCondition : subConditionList) {
                // Writing through a fresh wrapper reuses this method for each sub-condition,
                // nesting to any depth.
                new ConditionParcelable(subCondition).writeToParcel(dest, flags);
            }
        }
    }
}
