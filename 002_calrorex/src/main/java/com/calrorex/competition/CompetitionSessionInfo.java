/*
 * A parcelable, immutable snapshot of a competition session: its id and the items it claims. The
 * nested Builder gathers the session id and items, and build copies the items into an unmodifiable
 * list. writeToParcel and the Parcel constructor carry the same two fields in the same order.
 */
package com.calrorex.competition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A competition session as it travels with a request: the session id and the items it claims.
 */
public class CompetitionSessionInfo implements Parcelable {

    /**
     * Lets Parcel readers rebuild session infos through the Parcel constructor.
     */
    public static final Creator<CompetitionSessionInfo> CREATOR =
            new Creator<CompetitionSessionInfo>() {
                @Override
                public CompetitionSessionInfo createFromParcel(Parcel in) {
                    return new CompetitionSessionInfo(in);
                }

                @Override
                public CompetitionSessionInfo[] newArray(int size) {
                    return new CompetitionSessionInfo[size];
                }
            };

    private final String mSessionId;
    private final List<CompetingItem> mCompetingItems;

    private CompetitionSessionInfo(Builder builder) {
        mSessionId = builder.mSessionId;
        // Copied so that items added to the builder after build are not seen here. Repeats given
        // to the builder are kept, because a list is used.
        mCompetingItems = Collections.unmodifiableList(new ArrayList<>(builder.mCompetingItems));
    }

    /**
     * Read order must match writeToParcel: session id, then the items.
     */
    protected CompetitionSessionInfo(Parcel in) {
        mSessionId = in.readString();
        mCompetingItems = Collections.unmodifiableList(
                in.createTypedArrayList(CompetingItem.CREATOR));
    }

    public String getSessionId() {
        return mSessionId;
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
        dest.writeString(mSessionId);
        // writeTypedList pairs with createTypedArrayList and CompetingItem.CREATOR on the reading
        // side.
        dest.writeTypedList(mCompetingItems);
    }

    @Override
    public String toString() {
        return "CompetitionSessionInfo{" +
                "sessionId='" + mSessionId + '\'' +
                ", competingItems=" + mCompetingItems +
                '}';
    }

    public static class Builder {

        /**
         * Stays null unless setSessionId is called, and build does not check it.
         */
        private String mSessionId;
        private final List<CompetingItem> mCompetingItems = new ArrayList<>();

        public Builder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        /**
         * Appends in the collection's iteration order and may be called several times to add more
         * items.
         */
        public Builder addCompetingItemAll(Collection<CompetingItem> competingItems) {
            mCompetingItems.addAll(competingItems);
            return this;
        }

        public CompetitionSessionInfo build() {
            return new CompetitionSessionInfo(this);
        }

    }

}
