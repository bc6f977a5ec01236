/*
 * One check-in's name, quick tip and added time, all kept as the text the API sends.
 */
package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class CheckIn {

    @JsonProperty("name")
    private String name;

    @JsonProperty("quick_tip")
    private String quickTip;

    @JsonProperty("added")
    private String added;
}
