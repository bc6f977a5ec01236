package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

/**
 * What every directory item has. Modules travel in parcels as one serialized object, so the
 * subclasses add fields without parcel code of their own and share this CREATOR; only the
 * categories, which are Parcelable alone, travel beside it.
 */
@Data
public abstract class Module implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private long id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("friendly_url")
    private String friendlyUrl;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("gallery")
    private ArrayList<Photo> gallery;

    @JsonProperty("location_information")
    private String locationInformation;

    @JsonProperty("description")
    private String description;

    @JsonProperty("contact_name")
    private String contactName;

    @JsonProperty("email")
    private String email;

    @JsonProperty("phone")
    private String phone;

    /**
     * transient keeps the categories out of the serialized object. Category is not Serializable,
     * so they travel after it as a typed list.
     */
    @JsonProperty("categories")
    private transient ArrayList<Category> categories;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The serialized module goes first and the categories second; createFromParcel reads them
        // in that same order.
        out.writeSerializable(this);
        out.writeTypedList(categories);
    }

    public static final Parcelable.Creator<Module> CREATOR = new Parcelable.Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel in) {
            Module module = (Module) in.readSerializable();
            // Restored by hand, because deserialization leaves the transient field null.
            module.categories = in.createTypedArrayList(Category.CREATOR);
            return module;
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };
}
