/*
 * Parcelable wrapper that sends a servo-id-to-angle map across IPC as two parallel arrays. Both
 * constructors keep the map behind an unmodifiable wrapper.
 */
package com.calrorex.servo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServoAngleMap implements Parcelable {

    public static final Creator<ServoAngleMap> CREATOR = new Creator<ServoAngleMap>() {
        @Override
        public ServoAngleMap createFromParcel(Parcel in) {
            return new ServoAngleMap(in);
        }

        @Override
        public ServoAngleMap[] newArray(int size) {
            return new ServoAngleMap[size];
        }
    };

    private Map<String, Float> map;

    protected ServoAngleMap(Parcel in) {
        // Both values are read in the order writeToParcel writes them: ids first, then angles.
        List<String> servoIds = in.createStringArrayList();
        float[] angles = in.createFloatArray();

        // The two arrays must pair up one to one; a missing array or a size mismatch such as 3 ids
        // and 2 angles throws.
        if (servoIds == null || angles == null || servoIds.size() != angles.length) {
            throw new IllegalArgumentException("Illegal parcel.");
        }

        map = new HashMap<>();
        int i = 0;
        for (String servoId : servoIds) {
            // If the id list repeats a key, the later angle replaces the earlier one.
            map.put(servoId, angles[i++]);
        }

        map = Collections.unmodifiableMap(map);
    }

    public ServoAngleMap(Map<String, Float> map) {
        // Wraps the given map rather than copying it, so later changes to that map show through
        // getMap.
        this.map = Collections.unmodifiableMap(map);
    }

    public Map<String, Float> getMap() {
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both arrays are filled in one pass over the entries, so index i of each refers to the
        // same servo.
        ArrayList<String> servoIds = new ArrayList<>(map.size());
        float[] angles = new float[map.size()];

        int i = 0;
        for (Map.Entry<String, Float> entry : map.entrySet()) {
            servoIds.add(entry.getKey());
            // Each angle is unboxed, so every value in the map must be non-null.
            angles[i++] = entry.getValue();
        }
        dest.writeStringList(servoIds);
        dest.writeFloatArray(angles);
    }

    @Override
    public String toString() {
        return "ServoAngleMap{" +
                "map=" + map +
                '}';
    }

}
