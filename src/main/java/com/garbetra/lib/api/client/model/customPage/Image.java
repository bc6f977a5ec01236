/*
 * Holds an image block's file and carries it through parcels as one nested Parcelable.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * The payload of an "image" block.
 */
@Data
public class Image implements Parcelable {

    @JsonProperty("file")
    private FileUrl file;

    public Image() {
    }

    private Image(Parcel in) {
        // FileUrl's class loader lets readParcelable find its CREATOR; a file written as null by
        // writeParcelable reads back as null.
        file = in.readParcelable(FileUrl.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(file, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks up this field by name to rebuild images, including those nested in other
     * parcelables.
     */
    public static Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
