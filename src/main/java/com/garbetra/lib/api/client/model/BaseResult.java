/*
 * Holds the fields every API answer shares: the success flag, the message, one page of results and
 * the paging counts. Jackson reads them from JSON, and success goes through BooleanDeserializer so
 * text flags become a boolean. Subclasses fix the item type and carry the ApiResource that
 * ClientRequest sends. The parcel form writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that order, so the two must change together.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.garbetra.lib.api.client.deserializer.BooleanDeserializer;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The envelope of every API answer: whether it worked, its message, and one page of results.
 */
@Getter @Setter
public abstract class BaseResult<T> implements Parcelable {

    @JsonProperty("success")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean success;

    @JsonProperty("message")
    private String message;

    @JsonProperty("results")
    private List<T> results;

    @JsonProperty("total_results")
    private int totalResults;

    @JsonProperty("results_per_page")
    private int resultsPerPage;

    @JsonProperty("total_pages")
    private int totalPages;

    public BaseResult() {}

    @SuppressWarnings("unchecked")
    protected BaseResult(Parcel in) {
        // Same order as writeToParcel.
        success = in.readByte() == 1;
        message = in.readString();
        // Uses the concrete subclass's class loader to rebuild the items; they must be types
        // Parcel.writeList can write, such as Parcelable or Serializable ones.
        results = in.readArrayList(getClass().getClassLoader());
        totalResults = in.readInt();
        resultsPerPage = in.readInt();
        totalPages = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The boolean travels as one byte, 1 for true and 0 for false.
        out.writeByte((byte) (success ? 1 : 0));
        out.writeString(message);
        out.writeList(results);
        out.writeInt(totalResults);
        out.writeInt(resultsPerPage);
        out.writeInt(totalPages);
    }
}
