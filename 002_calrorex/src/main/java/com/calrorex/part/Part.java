/*
 * Describes one part as a value holding an id, type, name, description, sibling number, a parent
 * link and a read-only child list, built through the nested Builder. Builder.build turns a missing
 * name or description into an empty string and a missing parent into EMPTY, so built parts have no
 * null text fields. Only the id, type, name, description and sibling number travel through a
 * Parcel. The parent and children links stay in the process that built the part, so a part read
 * back from a Parcel has both as null.
 */
package com.calrorex.part;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Part implements Parcelable {

    /**
     * Built with the private no-argument Builder, so its id and type are empty and isEmpty() is
     * true. Part.EMPTY is still null while this initializer runs, so EMPTY's own parent is null,
     * and that ends the chain of parents that toString walks.
     */
    public static final Part EMPTY = new Builder().build();

    public static final Creator<Part> CREATOR = new Creator<Part>() {
        @Override
        public Part createFromParcel(Parcel in) {
            return new Part(in);
        }

        @Override
        public Part[] newArray(int size) {
            return new Part[size];
        }
    };

    private String id;
    private String type;
    private String name;
    private String description;
    /**
     * Neither link is written by writeToParcel, and the Parcel constructor leaves both null.
     */
    private transient Part parent;
    private transient List<Part> children;
    private int siblingNumber;

    /**
     * Reads the fields in the same order writeToParcel writes them: id, type, name, description,
     * then siblingNumber. Changing one order without the other shifts every later field.
     */
    protected Part(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        description = in.readString();
        siblingNumber = in.readInt();
    }

    protected Part(String id, String type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(siblingNumber);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * True only when both id and type are null or empty, as for EMPTY. The public Builder
     * constructor rejects an empty id or type, so parts it builds are never empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(id) && TextUtils.isEmpty(type);
    }

    public Part getParent() {
        return parent;
    }

    /**
     * This list is read-only, and it is null for a part read from a Parcel.
     */
    public List<Part> getChildren() {
        return children;
    }

    public int getSiblingNumber() {
        return siblingNumber;
    }

    @Override
    public String toString() {
        // Prints the parent recursively, so the text includes every ancestor up to EMPTY.
        return "Part{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", parent=" + parent +
                ", children=" + children +
                ", siblingNumber=" + siblingNumber +
                '}';
    }

    public static class Builder {

        /**
         * These empty defaults serve the private constructor that builds EMPTY; the public
         * constructor overwrites both.
         */
        private String id = "";
        private String type = "";

        private String name;
        private String description;
        private Part parent;
        private LinkedList<Part> children;
        private int siblingNumber;

        /**
         * Requires a non-empty id and type, so isEmpty() is false on every part this constructor
         * leads to.
         */
        public Builder(String id, String type) {
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("Illegal id or type argument" +
                        " which is an empty string.");
            }

            this.id = id;
            this.type = type;
            children = new LinkedList<>();
        }

        private Builder() {
            children = new LinkedList<>();
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setParent(Part parent) {
            this.parent = parent;
            return this;
        }

        public Builder setChildren(List<Part> children) {
            if (children == null) {
                throw new IllegalArgumentException("Argument children is null.");
            }

            // Replaces the children rather than appending to them, unlike addChildren. The
            // elements are copied into the builder's own list, so later changes to the argument
            // list do not reach the builder.
            this.children.clear();
            this.children.addAll(children);
            return this;
        }

        public Builder addChildren(List<Part> children) {
            if (children == null) {
                throw new IllegalArgumentException("Argument children is null.");
            }

            this.children.addAll(children);
            return this;
        }

        public Builder addChild(Part child) {
            if (child == null) {
                throw new IllegalArgumentException("Argument child is null.");
            }

            children.add(child);
            return this;
        }

        public Builder addChild(int index, Part child) {
            // The index may equal the size, which appends. For example, with 2 children, index 2
            // adds a third child and index 3 throws.
            if (index < 0 || index > children.size()) {
                throw new IllegalArgumentException("Index out of bounds.");
            }

            if (child == null) {
                throw new IllegalArgumentException("Argument marker is null.");
            }

            children.add(index, child);
            return this;
        }

        public Builder setChild(int index, Part child) {
            // Unlike addChild, the index must name an existing child: with 2 children only 0 and 1
            // pass.
            if (index < 0 || index >= children.size()) {
                throw new IllegalArgumentException("Index out of bounds.");
            }

            if (child == null) {
                throw new IllegalArgumentException("Argument marker is null.");
            }

            children.set(index, child);
            return this;
        }

        public Builder removeChild(int index) {
            if (index < 0 || index >= children.size()) {
                throw new IllegalArgumentException("Index out of bounds.");
            }

            children.remove(index);
            return this;
        }

        public Builder setSiblingNumber(int siblingNumber) {
            this.siblingNumber = siblingNumber;
            return this;
        }

        public Part build() {
            Part part = new Part(id, type);
            part.name = name == null ? "" : name;
            part.description = description == null ? "" : description;
            // A missing parent becomes EMPTY, so getParent() on a built part is non-null except on
            // EMPTY itself.
            part.parent = parent == null ? Part.EMPTY : parent;
            // A read-only view over the builder's own list, not a copy.
            part.children = Collections.unmodifiableList(children);
            part.siblingNumber = siblingNumber;
            return part;
        }
    }
}
