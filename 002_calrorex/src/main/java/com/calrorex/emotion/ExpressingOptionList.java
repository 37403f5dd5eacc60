/*
 * Carries a series of expressing options as one parcelable param, read-only and in the caller's
 * order.
 */
package com.calrorex.emotion;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A series of expressing options, the param of "/emotion/express".
 */
public class ExpressingOptionList implements Parcelable {

    public static final Creator<ExpressingOptionList> CREATOR =
            new Creator<ExpressingOptionList>() {
                @Override
                public ExpressingOptionList createFromParcel(Parcel in) {
                    return new ExpressingOptionList(in);
                }

                @Override
                public ExpressingOptionList[] newArray(int size) {
                    return new ExpressingOptionList[size];
                }
            };

    private final List<ExpressingOption> mOptionList;

    public ExpressingOptionList(List<ExpressingOption> optionList) {
        // Copies first, so the caller may change or reuse its list afterwards; a null list throws
        // NullPointerException, though EmotionManager rejects null and empty before building one.
        mOptionList = Collections.unmodifiableList(new ArrayList<>(optionList));
    }

    protected ExpressingOptionList(Parcel in) {
        // Reads back what writeTypedList wrote, rebuilding each option with
        // ExpressingOption.CREATOR.
        mOptionList = Collections.unmodifiableList(
                in.createTypedArrayList(ExpressingOption.CREATOR));
    }

    public List<ExpressingOption> getOptionList() {
        return mOptionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mOptionList);
    }

}
