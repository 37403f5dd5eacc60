/*
 * Carries one face's id and image url across processes as a Parcelable. It has no public
 * constructor and no getters, so instances are made only from a parcel through CREATOR and are
 * read back only through toString.
 */
package com.velrerix.cruzr.identify_param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One face of a person in a face-search result.
 */
public class PersonFaces implements Parcelable {

    private String faceId;
    private String faceUrl;

    /**
     * Reads in the same order writeToParcel writes: id, then url.
     */
    protected PersonFaces(Parcel in) {
        faceId = in.readString();
        faceUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(faceId);
        dest.writeString(faceUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonFaces> CREATOR = new Creator<PersonFaces>() {
        @Override
        public PersonFaces createFromParcel(Parcel in) {
            return new PersonFaces(in);
        }

        @Override
        public PersonFaces[] newArray(int size) {
            return new PersonFaces[size];
        }
    };

    @Override
    public String toString() {
        return "PersonFaces{faceId='" + faceId + "', faceUrl='" + faceUrl + "'}";
    }
}
