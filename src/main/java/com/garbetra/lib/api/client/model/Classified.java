/*
 * A map item with a price, read from a JSON number into a double.
 */
package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Classified extends MapItem {

    @JsonProperty("price")
    private double price;
}
