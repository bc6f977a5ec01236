/*
 * Holds one string from the JSON "text" field, used as the payload of heading, list and text
 * blocks; in the shown samples it carries HTML markup.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class Text implements Parcelable {

    @JsonProperty("text")
    private String text;

    public Text() {
    }

    private Text(Parcel in) {
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The single string written here is the single string the private constructor reads back.
        parcel.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<Text> CREATOR = new Creator<Text>() {
        @Override
        public Text createFromParcel(Parcel in) {
            return new Text(in);
        }

        @Override
        public Text[] newArray(int size) {
            return new Text[size];
        }
    };
}
