/*
 * Parcelable wrapper for a map from light id to ARGB colour, used as the param of the turn-on and
 * colour-change calls in LightManager. On the wire the map is split into a string list of ids and
 * a parallel int array of colours, and the parcel constructor zips them back into a read-only
 * HashMap.
 */
package com.calrorex.light;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightColorMap implements Parcelable {

    public static final Creator<LightColorMap> CREATOR = new Creator<LightColorMap>() {
        @Override
        public LightColorMap createFromParcel(Parcel in) {
            return new LightColorMap(in);
        }

        @Override
        public LightColorMap[] newArray(int size) {
            return new LightColorMap[size];
        }
    };

    /**
     * Not final, because the parcel constructor first points it at a fresh HashMap and then
     * replaces it with the read-only view.
     */
    private Map<String, Integer> map;

    /**
     * Expects a list of ids and an array of colours with matching indexes and equal lengths.
     * Anything else throws. If an id repeats, its last colour wins.
     */
    protected LightColorMap(Parcel in) {
        List<String> lightIds = in.createStringArrayList();
        int[] colors = in.createIntArray();

        // A null list or array, which Parcel returns when a null was written there, is rejected
        // before any entry is put, and so is a length mismatch such as two ids against three
        // colours.
        if (lightIds == null || colors == null || lightIds.size() != colors.length) {
            throw new IllegalArgumentException("Illegal parcel.");
        }

        map = new HashMap<>();
        int i = 0;
        for (String lightId : lightIds) {
            map.put(lightId, colors[i++]);
        }

        map = Collections.unmodifiableMap(map);
    }

    public LightColorMap(Map<String, Integer> map) {
        // unmodifiableMap wraps the caller's map, so later changes to that map show through here.
        this.map = Collections.unmodifiableMap(map);
    }

    public Map<String, Integer> getMap() {
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ids and colours are filled in the same iteration pass, so index i pairs them. A null
        // colour throws when unboxed.
        ArrayList<String> lightIds = new ArrayList<>(map.size());
        // An empty map gives an empty list and a zero-length array, which the parcel constructor
        // reads back as an empty map.
        int[] colors = new int[map.size()];

        int i = 0;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            lightIds.add(entry.getKey());
            colors[i++] = entry.getValue();
        }
        dest.writeStringList(lightIds);
        dest.writeIntArray(colors);
    }

    @Override
    public String toString() {
        return "LightColorMap{" +
                "map=" + map +
                '}';
    }

}
