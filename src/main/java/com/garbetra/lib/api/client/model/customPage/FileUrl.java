/*
 * Wraps a single URL string from the JSON "url" field so Jackson can read it and it can pass
 * through a Parcel.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class FileUrl implements Parcelable {
    @JsonProperty("url")
    private String url;

    public FileUrl() {
    }

    private FileUrl(Parcel in) {
        // Reading must mirror writeToParcel, which writes only this one string; a null url
        // round-trips as null.
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<FileUrl> CREATOR = new Creator<FileUrl>() {
        @Override
        public FileUrl createFromParcel(Parcel in) {
            return new FileUrl(in);
        }

        @Override
        public FileUrl[] newArray(int size) {
            return new FileUrl[size];
        }
    };
}
