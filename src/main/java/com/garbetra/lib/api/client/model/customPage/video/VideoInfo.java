/*
 * Carries a video's width, height and embed markup, filled from JSON by Jackson through the
 * annotated fields and passed between Android components as a Parcelable.
 */
package com.garbetra.lib.api.client.model.customPage.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * What an oEmbed answer says of a video: its size and the markup that embeds it.
 */
@Data
public class VideoInfo implements Parcelable {

    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    @JsonProperty("html")
    private String html;

    public VideoInfo() {
    }

    /**
     * Reads width, height and then html, the same order writeToParcel writes them; changing one
     * order without the other mixes the values up.
     */
    private VideoInfo(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        html = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(html);
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild instances; createFromParcel delegates to the
     * private Parcel constructor.
     */
    public static Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
