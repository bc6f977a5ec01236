package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Deal extends MapItem {

    /** The listing that offers the deal; deals have no screen of their own. */
    @JsonProperty("listing")
    private Listing listing;

    /**
     * Parsed as midnight of that day in the device's default time zone, set on the shared mapper.
     */
    @JsonProperty("end_date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date endDate;
}
