/*
 * Lazily loads one value through a FieldGetter and reuses it afterwards. get is synchronized, so
 * concurrent first calls run the getter one at a time and then share the stored value.
 */
package com.calrorex.cache;

/**
 * A value fetched on the first {@link #get()} and kept. A null value is not kept: the next get()
 * fetches again.
 */
public class CachedField<T> {

    private final FieldGetter<T> mGetter;
    private T mValue;

    public CachedField(FieldGetter<T> getter) {
        mGetter = getter;
    }

    public synchronized T get() {
        if (mValue == null) {
            mValue = mGetter.get();
        }

        return mValue;
    }

    public interface FieldGetter<T> {

        T get();

    }

}
