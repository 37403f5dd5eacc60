/*
 * Serializes Parcelables through an Android Parcel, obtaining a pooled Parcel for each call and
 * recycling it afterwards. Unmarshalling needs the target class to expose a public static CREATOR
 * field. Any reflective or runtime failure is reported as an IOException.
 */
package com.calrorex.marshall;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * The marshaller of "content-type/parcelable": a Parcelable written to a Parcel, read back through
 * the CREATOR of the asked class.
 */
public class ParcelableMarshaller implements Marshaller {

    public static final String CONTENT_TYPE = "content-type/parcelable";

    @Override
    public byte[] marshall(Object object) throws IOException {
        if (!(object instanceof Parcelable)) {
            throw new IOException("Not a Parcelable: " + object);
        }

        Parcel parcel = Parcel.obtain();
        try {
            ((Parcelable) object).writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // Recycled in finally, so the pooled Parcel is returned even when writeToParcel
            // throws.
            parcel.recycle();
        }
    }

    @Override
    public <T> T unmarshall(byte[] bytes, Class<T> clazz) throws IOException {
        if (bytes == null) {
            throw new IOException("No bytes to unmarshall.");
        }

        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so without this reset reading
            // would start past it.
            parcel.setDataPosition(0);

            Parcelable.Creator<?> creator =
                    (Parcelable.Creator<?>) clazz.getField("CREATOR").get(null);
            Object object = creator.createFromParcel(parcel);
            if (object instanceof Bundle) {
                // Parcelables inside the Bundle are classes of this app.
                ((Bundle) object).setClassLoader(ParcelableMarshaller.class.getClassLoader());
            }

            // A CREATOR that yields another type makes the cast throw ClassCastException, which
            // the catch turns into an IOException.
            return clazz.cast(object);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IOException("Can not unmarshall " + clazz.getName(), e);
        } finally {
            parcel.recycle();
        }
    }

}
