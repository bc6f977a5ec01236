/*
 * One banner: the image address to show and the link it points to.
 */
package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class Banner {

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("link")
    private String link;
}
