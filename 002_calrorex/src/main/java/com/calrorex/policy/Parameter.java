/*
 * An immutable name and value pair, built only through Builder because the constructor is private.
 * Either field may be null. equals and hashCode treat a null as equal to a null, so parameters can
 * serve as set elements or map keys.
 */
package com.calrorex.policy;

/**
 * A named value of a {@link SimpleCondition}, for example "package" = the package of a skill.
 * Two parameters are equal when their names and values are.
 */
public class Parameter {

    private final String mName;
    private final String mValue;

    private Parameter(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Parameter that = (Parameter) o;
        return (mName == null ? that.mName == null : mName.equals(that.mName))
                && (mValue == null ? that.mValue == null : mValue.equals(that.mValue));
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 * hash(name) + hash(value), with a null counting as 0. For
        // example, a null name and a null value give 0.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Parameter{" +
                "name='" + mName + '\'' +
                ", value='" + mValue + '\'' +
                '}';
    }

    public static class Builder {

        private final String mName;
        /**
         * Not final: the value stays null until setValue is called.
         */
        private String mValue;

        public Builder(String name) {
            mName = name;
        }

        public Builder setValue(String value) {
            mValue = value;
            return this;
        }

        public Parameter build() {
            return new Parameter(mName, mValue);
        }
    }
}
