/*
 * Holds one Video payload and lets it travel both as JSON and as an Android Parcel. Jackson fills
 * the field named data through VideoDeserializer. The private constructor reads back exactly the
 * single parcelable that writeToParcel writes. equals and hashCode depend only on that payload.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.deserializer.VideoDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class VideoType extends AbstractType<Video> {
    /**
     * Android rebuilds instances through this creator, which hands the Parcel to the private
     * constructor.
     */
    public static Parcelable.Creator<VideoType> CREATOR = new Parcelable.Creator<VideoType>() {
        @Override
        public VideoType createFromParcel(Parcel source) {
            return new VideoType(source);
        }

        @Override
        public VideoType[] newArray(int size) {
            return new VideoType[size];
        }
    };
    /**
     * The JSON property name comes from the field name, and VideoDeserializer builds the Video
     * instead of default binding.
     */
    @JsonProperty
    @JsonDeserialize(using = VideoDeserializer.class)
    private Video data;

    public VideoType() {
    }

    private VideoType(Parcel in) {
        // Must read the same single value that writeToParcel writes. Any field added later has to
        // be read and written in the same order.
        this.data = in.readParcelable(Video.class.getClassLoader());
    }

    @Override
    public Video getData() {
        return data;
    }

    @Override
    public void setData(Video data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "VideoType(data=" + getData() + ")";
    }

    @Override
    public boolean canEqual(Object other) {
        return other instanceof VideoType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VideoType)) {
            return false;
        }
        VideoType other = (VideoType) o;
        // The reverse canEqual check keeps equals symmetric when a subclass overrides canEqual to
        // refuse plain VideoType instances.
        if (!other.canEqual(this)) {
            return false;
        }
        Video thisData = getData();
        Video otherData = other.getData();
        return thisData == null ? otherData == null : thisData.equals(otherData);
    }

    @Override
    public int hashCode() {
        Video data = getData();
        // A null payload hashes to 0 + 277 = 277, which matches equals treating two null payloads
        // as equal.
        return (data == null ? 0 : data.hashCode()) + 277;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, 0);
    }
}
