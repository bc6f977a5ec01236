/*
 * A text block with a Text payload. Its data field carries no JsonProperty annotation, so Jackson
 * binds "data" through the Lombok getter and setter.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class TextType extends AbstractType<Text> {

    private Text data;

    public TextType() {
    }

    private TextType(Parcel in) {
        // Reads back the single Text that writeToParcel stores, finding its CREATOR through the
        // Text class loader.
        data = in.readParcelable(Text.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<TextType> CREATOR = new Creator<TextType>() {
        @Override
        public TextType createFromParcel(Parcel in) {
            return new TextType(in);
        }

        @Override
        public TextType[] newArray(int size) {
            return new TextType[size];
        }
    };
}
