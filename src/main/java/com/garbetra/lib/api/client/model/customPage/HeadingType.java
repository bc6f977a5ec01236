/*
 * A heading block whose payload is a Text holding markup, as in the JSON sample. The
 * Lombok-generated getData and setData fulfil the abstract pair declared in AbstractType.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * HeadingType
 * {
 * "type": "heading",
 * "data": {
 * "text": "<p>h1</p>"
 * }
 * }
 *
 */
@Data
public class HeadingType extends AbstractType<Text> implements Parcelable {

    @JsonProperty
    private Text data;

    public HeadingType() {
    }

    private HeadingType(Parcel in) {
        data = in.readParcelable(Text.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name before the Text, which lets the constructor's
        // readParcelable find the CREATOR; a null data is written as null and read back as null.
        dest.writeParcelable(data, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<HeadingType> CREATOR = new Creator<HeadingType>() {
        @Override
        public HeadingType createFromParcel(Parcel in) {
            return new HeadingType(in);
        }

        @Override
        public HeadingType[] newArray(int size) {
            return new HeadingType[size];
        }
    };
}
