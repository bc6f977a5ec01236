/*
 * A quote block that wraps one Quote as its payload. It is chosen by the name "quote" in
 * AbstractType and parceled by writing the Quote with its class name.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class QuoteType extends AbstractType<Quote> {
    @JsonProperty
    private Quote data;

    public QuoteType() {
    }

    private QuoteType(Parcel in) {
        data = in.readParcelable(Quote.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the Quote, so the private constructor reads back exactly one parcelable.
        dest.writeParcelable(data, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<QuoteType> CREATOR = new Creator<QuoteType>() {
        @Override
        public QuoteType createFromParcel(Parcel in) {
            return new QuoteType(in);
        }

        @Override
        public QuoteType[] newArray(int size) {
            return new QuoteType[size];
        }
    };
}
