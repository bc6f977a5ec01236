/*
 * A gallery picture's image address and caption. It is Serializable so it can travel inside a
 * Module, which is written to parcels as one serialized object, and it is also Parcelable, written
 * field by field.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

@Data
public class Photo implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("caption")
    private String caption;

    public Photo() {}

    /**
     * Reads imageUrl and then caption, the order writeToParcel writes them; swapping either side
     * alone would exchange the two values.
     */
    private Photo(Parcel in) {
        imageUrl = in.readString();
        caption = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageUrl);
        out.writeString(caption);
    }

    /**
     * Rebuilds a photo from a parcel through the private constructor.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
