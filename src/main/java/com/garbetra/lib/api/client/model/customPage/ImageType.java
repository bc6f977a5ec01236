/*
 * An image block whose payload is an Image, parsed from the "data" object of an "image" block and
 * passed between components as a Parcel.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * ImageType
 * {
 * "type": "image",
 * "data": {
 * "file": { "url": "..." }
 * }
 * }
 *
 */
@Data
public class ImageType extends AbstractType<Image> {
    @JsonProperty
    private Image data;

    public ImageType() {
    }

    private ImageType(Parcel in) {
        // Uses the Image class loader so readParcelable can resolve the class name that
        // writeToParcel stored ahead of the payload; a null image reads back as null.
        data = in.readParcelable(Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<ImageType> CREATOR = new Creator<ImageType>() {
        @Override
        public ImageType createFromParcel(Parcel in) {
            return new ImageType(in);
        }

        @Override
        public ImageType[] newArray(int size) {
            return new ImageType[size];
        }
    };
}
