/*
 * Carries an orchestration resource's owning package, name resource id, fallback name and JSON
 * extension across processes as a Parcelable. The Builder turns nulls into empty values, CREATOR
 * rebuilds instances from a Parcel, and getName resolves the display name against the owner
 * package's resources through RemoteResourceHelper.
 */
package com.calrorex.resource.orchestration;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calrorex.json.JsonObjectString;
import com.calrorex.resource.RemoteResourceHelper;

public class OrchestrationProperties implements Parcelable {

    private String ownerPackage;
    private int nameResourceId;
    private String name;
    private JsonObjectString extension;

    /**
     * Field order must mirror writeToParcel; the extension is read with JsonObjectString's class
     * loader so the nested Parcelable can be instantiated.
     */
    protected OrchestrationProperties(Parcel in) {
        ownerPackage = in.readString();
        nameResourceId = in.readInt();
        name = in.readString();
        extension = in.readParcelable(JsonObjectString.class.getClassLoader());
    }

    protected OrchestrationProperties() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(ownerPackage);
        parcel.writeInt(nameResourceId);
        parcel.writeString(name);
        parcel.writeParcelable(extension, flag);
    }

    /**
     * TextUtils.isEmpty treats a null lookup result and an empty one alike, so either falls back
     * to the stored name.
     */
    public String getName(Context context) {
        String name = RemoteResourceHelper.getString(context, ownerPackage, nameResourceId);
        return !TextUtils.isEmpty(name) ? name : this.name;
    }

    public JsonObjectString getExtension() {
        return extension;
    }

    /**
     * Prints the raw fields for logging, including the stored fallback name rather than the
     * resolved one.
     */
    @Override
    public String toString() {
        return "OrchestrationProperties{" +
                "ownerPackage='" + ownerPackage + '\'' +
                ", nameResourceId=" + nameResourceId +
                ", name=" + name +
                ", extension=" + extension +
                '}';
    }

    public static final Creator<OrchestrationProperties> CREATOR = new Creator<OrchestrationProperties>() {
        @Override
        public OrchestrationProperties createFromParcel(Parcel in) {
            return new OrchestrationProperties(in);
        }

        @Override
        public OrchestrationProperties[] newArray(int size) {
            return new OrchestrationProperties[size];
        }
    };

    public static class Builder {
        private String ownerPackage;
        private int nameResourceId;
        private String name;
        private JsonObjectString extension;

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

        public Builder setExtension(JsonObjectString extension) {
            this.extension = extension;
            return this;
        }

        /**
         * A null package and name become "" and a null extension becomes
         * JsonObjectString.EMPTY_OBJECT, so getExtension never returns null for instances built
         * here; nameResourceId stays 0 when never set.
         */
        public OrchestrationProperties build() {
            OrchestrationProperties properties = new OrchestrationProperties();
            properties.ownerPackage = ownerPackage == null ? "" : ownerPackage;
            properties.nameResourceId = nameResourceId;
            properties.name = name == null ? "" : name;
            properties.extension = extension == null ? JsonObjectString.EMPTY_OBJECT : extension;
            return properties;
        }
    }
}
