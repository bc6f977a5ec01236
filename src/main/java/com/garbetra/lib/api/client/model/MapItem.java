package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A module with a place on the map.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class MapItem extends Module {

    /**
     * Both coordinates are 0 when missing, which the map cannot tell from a real 0,0.
     */
    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;
}
