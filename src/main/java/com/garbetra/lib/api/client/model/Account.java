/*
 * An account's id, name and email as read from JSON; Lombok's @Data generates its accessors,
 * equals and toString.
 */
package com.garbetra.lib.api.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

@Data
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("email")
    private String email;
}
