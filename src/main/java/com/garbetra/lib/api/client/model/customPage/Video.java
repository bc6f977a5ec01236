/*
 * Payload of a video block. The source and remote id map from the JSON "source" and "remote_id"
 * fields, and a VideoInfo object travels with them when the video is parceled.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.model.customPage.video.VideoInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class Video implements Parcelable {

    @JsonProperty("source")
    private String source;

    @JsonProperty("remote_id")
    private String remoteId;

    /**
     * Has no JsonProperty name of its own; writeToParcel writes it as the last value.
     */
    private VideoInfo videoInfo;

    public Video() {
    }

    private Video(Parcel in) {
        source = in.readString();
        remoteId = in.readString();
        // The order source, remoteId, videoInfo must match writeToParcel exactly, because a Parcel
        // is read by position and holds no field names.
        videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(remoteId);
        dest.writeParcelable(videoInfo, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
