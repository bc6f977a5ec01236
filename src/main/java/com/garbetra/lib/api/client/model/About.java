/*
 * A value with no fields. It writes nothing to a parcel, and its CREATOR builds a fresh instance,
 * so the Lombok-generated equality makes any two instances equal.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.EqualsAndHashCode;

/**
 * The site's "about" block of the configuration; no screen reads its content.
 */
@EqualsAndHashCode
public class About implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * Reads nothing back, matching the empty writeToParcel.
     */
    public static final Parcelable.Creator<About> CREATOR = new Parcelable.Creator<About>() {
        @Override
        public About createFromParcel(Parcel in) {
            return new About();
        }

        @Override
        public About[] newArray(int size) {
            return new About[size];
        }
    };
}
