/*
 * A map item with the listing's website and the deals it offers, read from JSON as a list of Deal.
 */
package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Listing extends MapItem {

    /** The listing's website. */
    @JsonProperty("url")
    private String url;

    @JsonProperty("deals")
    private ArrayList<Deal> deals;
}
