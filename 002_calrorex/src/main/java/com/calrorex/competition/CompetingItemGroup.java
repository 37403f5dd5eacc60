/*
 * A parcelable, immutable group of competing items whose id is derived from its members. The
 * Builder collects items without repeats, then build sorts their "service/itemId" keys into the
 * id. Equal sets of items therefore get equal ids whatever order they were added in. The item list
 * keeps insertion order and travels with the id through writeToParcel and the Parcel constructor.
 */
package com.calrorex.competition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * A set of competing items a competition listener watches. The id is made from the items, so
 * groups of the same items share one id, and so one registration with the master.
 */
public class CompetingItemGroup implements Parcelable {

    public static final Creator<CompetingItemGroup> CREATOR = new Creator<CompetingItemGroup>() {
        @Override
        public CompetingItemGroup createFromParcel(Parcel in) {
            return new CompetingItemGroup(in);
        }

        @Override
        public CompetingItemGroup[] newArray(int size) {
            return new CompetingItemGroup[size];
        }
    };

    /**
     * Set by Builder.build from the member keys. After unparcelling it is not recomputed and holds
     * whatever string was written.
     */
    private final String mId;
    private final List<CompetingItem> mCompetingItems;

    /**
     * Private, so groups come only from the Builder or from a Parcel. The caller passes a list
     * that is already unmodifiable.
     */
    private CompetingItemGroup(String id, List<CompetingItem> competingItems) {
        mId = id;
        mCompetingItems = competingItems;
    }

    /**
     * Read order must match writeToParcel: id, then the items.
     */
    protected CompetingItemGroup(Parcel in) {
        mId = in.readString();
        // Items are read after the id, in the order writeTypedList wrote them.
        mCompetingItems = Collections.unmodifiableList(
                in.createTypedArrayList(CompetingItem.CREATOR));
    }

    public String getId() {
        return mId;
    }

    public List<CompetingItem> getCompetingItems() {
        return mCompetingItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeTypedList(mCompetingItems);
    }

    @Override
    public String toString() {
        return "CompetingItemGroup{" +
                "id='" + mId + '\'' +
                ", competingItems=" + mCompetingItems +
                '}';
    }

    public static class Builder {

        /**
         * The LinkedHashSet relies on CompetingItem.equals, so it drops repeats by service and
         * item id while keeping first-added order.
         */
        private final LinkedHashSet<CompetingItem> mCompetingItems = new LinkedHashSet<>();

        /**
         * An item already in the group (same service and item id) is not added again.
         */
        public Builder addCompetingItem(CompetingItem competingItem) {
            mCompetingItems.add(competingItem);
            return this;
        }

        /**
         * The id lists the items as "service/itemId", sorted and joined by ";", e.g.
         * "servo/servo-a;servo/servo-b" whatever order they were added in.
         */
        public CompetingItemGroup build() {
            // The TreeSet sorts the keys and drops repeated keys. For example, items added as
            // servo/b and then servo/a give the keys servo/a and servo/b.
            TreeSet<String> keys = new TreeSet<>();
            for (CompetingItem competingItem : mCompetingItems) {
                keys.add(competingItem.getService() + "/" + competingItem.getItemId());
            }

            StringBuilder id = new StringBuilder();
            for (String key : keys) {
                // The separator goes before every key except the first, so the id never starts or
                // ends with ';'.
                if (id.length() > 0) {
                    id.append(';');
                }
                id.append(key);
            }

            // The item list is a snapshot copy, so items added to the builder after build do not
            // change this group.
            return new CompetingItemGroup(id.toString(),
                    Collections.unmodifiableList(new ArrayList<>(mCompetingItems)));
        }

    }

}
