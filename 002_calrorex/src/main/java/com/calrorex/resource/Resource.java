/*
 * Pairs a Uri with a Parcelable content of type P and carries both through a Parcel. Builder fills
 * the fields of an instance made with the private no-argument constructor. Both values are written
 * with writeParcelable, which records each class name, and are read back as the uri and then the
 * content.
 */
package com.calrorex.resource;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One resource: its Uri and its content, a Parcelable of the resource's kind.
 */
public class Resource<P extends Parcelable> implements Parcelable {

    /**
     * Declared with the raw Resource type because P cannot be known when reading; callers cast the
     * content to the type they expect.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    /**
     * Not final, so Builder.build can set the fields after the private constructor runs.
     */
    private Uri mUri;
    private P mContent;

    private Resource() {
    }

    /**
     * Read order must match writeToParcel: uri, content. The content's class is found through
     * this class's loader.
     */
    protected Resource(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mContent = in.readParcelable(Resource.class.getClassLoader());
    }

    public Uri getUri() {
        return mUri;
    }

    public P getContent() {
        return mContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
        // A null content is allowed: writeParcelable writes a null marker, and readParcelable then
        // returns null.
        dest.writeParcelable(mContent, flags);
    }

    @Override
    public String toString() {
        return "Resource{" +
                "uri=" + mUri +
                ", content=" + mContent +
                '}';
    }

    public static class Builder<P extends Parcelable> {

        private final Uri mUri;
        private final P mContent;

        public Builder(Uri uri, P content) {
            mUri = uri;
            mContent = content;
        }

        public Resource<P> build() {
            Resource<P> resource = new Resource<>();
            resource.mUri = mUri;
            resource.mContent = mContent;

            return resource;
        }

    }

}
