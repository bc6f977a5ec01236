/*
 * Payload of a quote block: the quoted text and its cite, both plain strings taken from the JSON
 * "text" and "cite" fields.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class Quote implements Parcelable {

    @JsonProperty("cite")
    private String cite;
    @JsonProperty("text")
    private String text;

    public Quote() {
    }

    private Quote(Parcel in) {
        // Reads cite before text because writeToParcel writes them in that order; changing the
        // order on only one side would swap the two values.
        cite = in.readString();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cite);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<Quote> CREATOR = new Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel in) {
            return new Quote(in);
        }

        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };
}
