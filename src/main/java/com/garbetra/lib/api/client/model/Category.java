/*
 * A category's id, name, subcategory count and active item count, read from JSON and carried in
 * parcels field by field.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class Category implements Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    /** How many subcategories it has; 0 makes it a leaf. */
    @JsonProperty("total_subs")
    private int totalSubs;

    /** How many active items it holds, subcategories included. */
    @JsonProperty("active_items")
    private int activeItems;

    public Category() {}

    /**
     * Reads in writeToParcel's order: id, name, totalSubs, activeItems; reordering either side
     * alone would misread every field after the change.
     */
    private Category(Parcel in) {
        id = in.readLong();
        name = in.readString();
        totalSubs = in.readInt();
        activeItems = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeInt(totalSubs);
        out.writeInt(activeItems);
    }

    /**
     * Rebuilds categories from a parcel; Module's CREATOR passes this creator to
     * createTypedArrayList to restore a module's categories.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
