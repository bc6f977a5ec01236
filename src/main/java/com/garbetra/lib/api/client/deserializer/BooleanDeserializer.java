/*
 * Reads a JSON flag from its text form: 1, y, yes, true and on count as true, ignoring case and
 * surrounding spaces, and anything else, null included, is false.
 */
package com.garbetra.lib.api.client.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * The API writes flags as "y"/"n", "1"/"0", "on"/"off" or JSON booleans.
 */
public class BooleanDeserializer extends JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // getValueAsString turns a JSON true into the text true, so real booleans take the same
        // path as strings.
        return toBoolean(jp.getValueAsString());
    }

    public static boolean toBoolean(String value) {
        if (value == null) return false;
        String v = value.trim().toLowerCase();
        return v.equals("1") || v.equals("y") || v.equals("yes") || v.equals("true") || v.equals("on");
    }
}
