/*
 * A custom page made of a title, an icon string and an ordered list of typed blocks, filled by
 * Jackson from JSON and carried between Android components as a Parcel.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class Custom implements Parcelable {

    @JsonProperty("data")
    private List<AbstractType<?>> data;
    @JsonProperty("title")
    private String title;
    @JsonProperty("icon")
    private String icon;

    public Custom() {
    }

    private Custom(Parcel in) {
        // Fields are read in the same order writeToParcel writes them. The list elements are
        // rebuilt through the CREATOR of each block class, found with this class loader.
        data = in.readArrayList(AbstractType.class.getClassLoader());
        title = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
        dest.writeString(title);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<Custom> CREATOR = new Creator<Custom>() {
        @Override
        public Custom createFromParcel(Parcel in) {
            return new Custom(in);
        }

        @Override
        public Custom[] newArray(int size) {
            return new Custom[size];
        }
    };
}
