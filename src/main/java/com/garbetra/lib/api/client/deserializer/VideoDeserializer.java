/*
 * Builds a Video from a JSON tree by reading its "source" and "remote_id" fields, then fetches
 * extra details over HTTP from an oEmbed endpoint picked by the source. newInstance chooses the
 * subclass for "youtube" or "vimeo"; each subclass only builds the request URL, and the shared
 * getVideoInfo reads that URL with its own ObjectMapper. Deserialization therefore waits on a
 * network call for each video.
 */
package com.garbetra.lib.api.client.deserializer;

import com.garbetra.lib.api.client.model.customPage.Video;
import com.garbetra.lib.api.client.model.customPage.video.VideoInfo;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;

/**
 * Deserializes {@link com.garbetra.lib.api.client.model.customPage.Video} object of JSON.
 * <p/>
 * In addition to regular deserialization, tries to acquire more information about the video using YouTube's and
 * Vimeo's oEmbed API.
 */
public class VideoDeserializer extends JsonDeserializer<Video> {

    @Override
    public Video deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonNode json = jp.getCodec().readTree(jp);

        Video video = new Video();
        video.setSource(json.get("source").asText());
        video.setRemoteId(json.get("remote_id").asText());
        // The source and id must be set first because the fetcher is built from them; an unknown
        // source throws IllegalArgumentException out of deserialize, and a failed fetch leaves the
        // video info null.
        video.setVideoInfo(GetVideoInfo.newInstance(video.getSource(), video.getRemoteId()).getVideoInfo());
        return video;
    }

    abstract static class GetVideoInfo {

        final ObjectMapper mapper = new ObjectMapper();

        final String url;

        protected GetVideoInfo(String url) {
            this.url = url;
            // Fields in the response that VideoInfo does not map are skipped rather than failing
            // the read.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        }

        static GetVideoInfo newInstance(String source, String remoteId) throws IllegalArgumentException {
            GetVideoInfo instance;
            if ("youtube".equals(source)) {
                instance = new GetYouTubeInfo(remoteId);
            } else if ("vimeo".equals(source)) {
                instance = new GetVimeoInfo(remoteId);
            } else {
                throw new IllegalArgumentException("Unknown source: " + source);
            }
            return instance;
        }

        public VideoInfo getVideoInfo() {
            VideoInfo info = null;
            try {
                // Opens the URL, reads the body as JSON into VideoInfo; any network or parse
                // IOException is printed and null is returned.
                info = mapper.readValue(new URL(url), VideoInfo.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return info;
        }
    }

    static class GetYouTubeInfo extends GetVideoInfo {
        GetYouTubeInfo(String videoId) {
            // For id "abc" this requests ...watch?v=abc&format=json.
            super("http://www.youtube.com/oembed?url=http://www.youtube.com/watch?v=" + videoId + "&format=json");
        }
    }

    static class GetVimeoInfo extends GetVideoInfo {
        GetVimeoInfo(String videoId) {
            super("http://vimeo.com/api/oembed.json?url=http://vimeo.com/" + videoId);
        }
    }
}
