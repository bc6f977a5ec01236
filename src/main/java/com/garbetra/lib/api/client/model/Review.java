/*
 * One review's rating, title and text as read from the API.
 */
package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class Review {

    @JsonProperty("rating")
    private int rating;

    @JsonProperty("title")
    private String title;

    @JsonProperty("text")
    private String text;
}
