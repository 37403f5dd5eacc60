/*
 * Parcelable binding of one skill to the call paths it handles and the corpora routed to each.
 * Builder collects paths in order and rejects duplicates. build copies its map into a
 * LinkedHashMap, so declaration order holds in getCallPathList, in resolveCallPath's search and on
 * the Parcel. resolveCallPath tries an exact path match first and then searches the corpus lists.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One skill's declared directive binding: the skill, its package, the call paths (directive
 * actions) it handles and, for each path, the corpora that also lead to it.
 */
public class SkillDirective implements Parcelable {

    public static final Creator<SkillDirective> CREATOR = new Creator<SkillDirective>() {
        @Override
        public SkillDirective createFromParcel(Parcel in) {
            return new SkillDirective(in);
        }

        @Override
        public SkillDirective[] newArray(int size) {
            return new SkillDirective[size];
        }
    };

    private final String mSkillName;
    private final String mPackageName;
    /**
     * Corpora by call path, in declaration order.
     */
    private final LinkedHashMap<String, List<String>> mCorpusMap;

    private SkillDirective(Builder builder) {
        mSkillName = builder.mSkillName;
        mPackageName = builder.mPackageName;
        // Copies the map so that later addCallPath calls on the same builder do not change this
        // directive. The corpus lists inside are the builder's own copies and are shared with it.
        mCorpusMap = new LinkedHashMap<>(builder.mCorpusMap);
    }

    /**
     * Reads the order writeToParcel writes: names, the paths, then each path's corpora.
     */
    private SkillDirective(Parcel in) {
        mSkillName = in.readString();
        mPackageName = in.readString();
        mCorpusMap = new LinkedHashMap<>();
        // The path list comes first, and its size decides how many corpus lists follow. One list
        // is read per path, in the same order writeToParcel iterates keys and values.
        List<String> callPaths = in.createStringArrayList();
        for (String callPath : callPaths) {
            mCorpusMap.put(callPath, in.createStringArrayList());
        }
    }

    public String getSkillName() {
        return mSkillName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public List<String> getCallPathList() {
        // Returns a new list on each call, so the caller may change it without touching the map.
        return new ArrayList<>(mCorpusMap.keySet());
    }

    /**
     * Returns the corpora of a call path (empty when it declares none), or null when the skill
     * does not handle the path.
     */
    public List<String> getCorpusList(String callPath) {
        // Returns the stored list itself, not a copy.
        return mCorpusMap.get(callPath);
    }

    /**
     * @return the call path a directive of this action, or else of this corpus, leads to, or null
     * when the skill handles neither
     */
    public String resolveCallPath(String action, String corpus) {
        // An action that is itself a declared path wins over any corpus match.
        if (action != null && mCorpusMap.containsKey(action)) {
            return action;
        }

        // Example: with "play" mapped to ["music"] and "stop" to ["music", "halt"],
        // resolveCallPath("pause", "music") returns "play", the first path in declaration order
        // whose corpora hold "music". resolveCallPath(null, "halt") returns "stop".
        for (Map.Entry<String, List<String>> entry : mCorpusMap.entrySet()) {
            // A null corpus never matches, so without a matching action the method reaches the
            // final null.
            if (corpus != null && entry.getValue().contains(corpus)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSkillName);
        dest.writeString(mPackageName);
        // A LinkedHashMap's keySet and values iterate in the same order, so the i-th corpus list
        // written belongs to the i-th path.
        dest.writeStringList(new ArrayList<>(mCorpusMap.keySet()));
        for (List<String> corpusList : mCorpusMap.values()) {
            dest.writeStringList(corpusList);
        }
    }

    public static final class Builder {

        private final String mSkillName;
        private final String mPackageName;
        private final LinkedHashMap<String, List<String>> mCorpusMap = new LinkedHashMap<>();

        public Builder(String skillName, String packageName) {
            mSkillName = skillName;
            mPackageName = packageName;
        }

        /**
         * A path added twice throws IllegalStateException.
         */
        public Builder addCallPath(String callPath, List<String> corpusList) {
            // Checked before the put, so a duplicate leaves the earlier corpora in place.
            if (mCorpusMap.containsKey(callPath)) {
                throw new IllegalStateException("Directive " + callPath + " declared twice in skill " + mSkillName + ".");
            }
            // Copies the corpora so later changes to the caller's list do not reach the directive.
            // A null corpusList throws NullPointerException here.
            mCorpusMap.put(callPath, new ArrayList<>(corpusList));
            return this;
        }

        public SkillDirective build() {
            return new SkillDirective(this);
        }
    }
}
