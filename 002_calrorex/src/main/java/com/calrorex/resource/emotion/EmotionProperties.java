/*
 * Carries the display properties of an emotion resource (owning package, name resource id,
 * fallback name, icon Uri and style) across processes as a Parcelable. Instances come from the
 * nested Builder, which replaces null fields with empty values, or are rebuilt from a Parcel
 * through CREATOR. The name and icon are resolved only when a Context is supplied, by looking them
 * up in the owner package's resources through RemoteResourceHelper.
 */
package com.calrorex.resource.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.resource.RemoteResourceHelper;

public class EmotionProperties implements Parcelable {

    private String ownerPackage;
    private int nameResourceId;
    private String name;
    private Uri icon;
    private String style;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every field that follows.
     */
    protected EmotionProperties(Parcel in) {
        ownerPackage = in.readString();
        nameResourceId = in.readInt();
        name = in.readString();
        icon = in.readParcelable(Uri.class.getClassLoader());
        style = in.readString();
    }

    protected EmotionProperties() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ownerPackage);
        dest.writeInt(nameResourceId);
        dest.writeString(name);
        dest.writeParcelable(icon, flags);
        dest.writeString(style);
    }

    /**
     * Prefers the string found under nameResourceId in the owner package and falls back to the
     * stored name when that lookup comes back empty.
     */
    public String getName(Context context) {
        String name = RemoteResourceHelper.getString(context, ownerPackage, nameResourceId);
        return name.isEmpty() ? this.name : name;
    }

    public Uri getIcon() {
        return icon;
    }

    /**
     * Uses the icon path minus its first character as a drawable name in the owner package, so an
     * icon Uri with path "/ic_smile" looks up "ic_smile"; an empty path passes an empty name.
     */
    public Drawable getIcon(Context context) {
        return RemoteResourceHelper.getDrawable(context, ownerPackage,
                icon.getPath().isEmpty() ? "" : icon.getPath().substring(1));
    }

    public String getStyle() {
        return style;
    }

    public static final Creator<EmotionProperties> CREATOR = new Creator<EmotionProperties>() {
        @Override
        public EmotionProperties createFromParcel(Parcel in) {
            return new EmotionProperties(in);
        }

        @Override
        public EmotionProperties[] newArray(int size) {
            return new EmotionProperties[size];
        }
    };

    public static class Builder {
        private String ownerPackage;
        private int nameResourceId;
        private String name;
        private Uri icon;
        private String style;

        public Builder setOwnerPackage(String ownerPackage) {
            this.ownerPackage = ownerPackage;
            return this;
        }

        public Builder setNameResourceId(int nameResourceId) {
            this.nameResourceId = nameResourceId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIcon(Uri icon) {
            this.icon = icon;
            return this;
        }

        public Builder setStyle(String style) {
            this.style = style;
            return this;
        }

        /**
         * Fills null strings with "" and a null icon with Uri.EMPTY, so getIcon(Context) and
         * writeToParcel work on non-null values; a name resource id that was never set stays 0.
         */
        public EmotionProperties build() {
            EmotionProperties emotionProperties = new EmotionProperties();
            emotionProperties.ownerPackage = ownerPackage == null ? "" : ownerPackage;
            emotionProperties.name = name == null ? "" : name;
            emotionProperties.nameResourceId = nameResourceId;
            emotionProperties.icon = icon == null ? Uri.EMPTY : icon;
            emotionProperties.style = style == null ? "" : style;
            return emotionProperties;
        }
    }
}
