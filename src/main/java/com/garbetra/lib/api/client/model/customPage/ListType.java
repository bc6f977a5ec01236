/*
 * A list block whose payload is a Text carrying the whole list as one markup string, as the sample
 * shows, rather than as separate items.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * ListType
 * {
 * "type": "list",
 * "data": {
 * "text": "<ul><li><p>1</p></li><li><p>2</p></li><li><p>3</p></li></ul>"
 * }
 * }
 *
 */
@Data
public class ListType extends AbstractType<Text> {
    @JsonProperty
    private Text data;

    public ListType() {
    }

    private ListType(Parcel in) {
        // Must stay in step with writeToParcel, which writes one parcelable Text. Its class name
        // is resolved through the Text class loader, and a null written there comes back as null
        // here.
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

    public static Creator<ListType> CREATOR = new Creator<ListType>() {
        @Override
        public ListType createFromParcel(Parcel in) {
            return new ListType(in);
        }

        @Override
        public ListType[] newArray(int size) {
            return new ListType[size];
        }
    };
}
