/*
 * An event on the map, with a venue name, video snippet, web address, start and end days and
 * optional times. The days are parsed with the yyyy-MM-dd pattern in the reading mapper's time
 * zone; ClientRequest's mapper uses the device default.
 */
package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Event extends MapItem {

    @JsonProperty("location_name")
    private String locationName;

    @JsonProperty("video_snippet")
    private String videoSnippet;

    @JsonProperty("url")
    private String url;

    @JsonProperty("start_date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date startDate;

    @JsonProperty("end_date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date endDate;

    /** "HH:mm", or empty for an all-day event. */
    @JsonProperty("start_time")
    private String startTime;

    @JsonProperty("end_time")
    private String endTime;
}
