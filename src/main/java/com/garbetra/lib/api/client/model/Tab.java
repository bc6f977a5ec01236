package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * One entry of the app's navigation; the link names the screen (see Navigations).
 */
@Data
public class Tab implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("link")
    private String link;

    @JsonProperty("label")
    private String label;

    /** The custom page a "custompage" tab shows. */
    @JsonProperty("page_id")
    private long pageId;
}
