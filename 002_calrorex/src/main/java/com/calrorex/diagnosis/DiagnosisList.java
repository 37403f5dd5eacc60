/*
 * Wraps a list of diagnoses so it can cross a parcel, and keeps it read-only whether it was built
 * locally or unparcelled.
 */
package com.calrorex.diagnosis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The diagnoses answered by "/diagnosis/diagnose".
 */
public class DiagnosisList implements Parcelable {

    public static final Creator<DiagnosisList> CREATOR = new Creator<DiagnosisList>() {
        @Override
        public DiagnosisList createFromParcel(Parcel in) {
            return new DiagnosisList(in);
        }

        @Override
        public DiagnosisList[] newArray(int size) {
            return new DiagnosisList[size];
        }
    };

    private final List<Diagnosis> mDiagnosisList;

    public DiagnosisList(List<Diagnosis> diagnosisList) {
        // Copies before wrapping, so later changes to the caller's list do not show here; a null
        // list throws NullPointerException from the ArrayList copy.
        mDiagnosisList = Collections.unmodifiableList(new ArrayList<>(diagnosisList));
    }

    protected DiagnosisList(Parcel in) {
        // Reads back the length and elements that writeTypedList wrote, rebuilding each with
        // Diagnosis.CREATOR.
        mDiagnosisList = Collections.unmodifiableList(in.createTypedArrayList(Diagnosis.CREATOR));
    }

    public List<Diagnosis> getDiagnosisList() {
        return mDiagnosisList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mDiagnosisList);
    }

}
