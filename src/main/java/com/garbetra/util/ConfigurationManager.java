/*
 * save writes the configuration as JSON under one key in private preferences, and restore parses
 * it again on each call. Because parsing happens on every read, frequent callers pay that cost
 * each time.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.garbetra.lib.api.client.model.Configuration;

import java.io.IOException;

/**
 * Keeps the last configuration the API gave, so every screen can read it without a request.
 */
public class ConfigurationManager {

    private static final String KEY = "configuration";
    /**
     * Unknown properties are ignored, so stored JSON with fields the model lacks still reads;
     * objects with no properties to write become {} instead of an error.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final SharedPreferences mPreferences;

    private ConfigurationManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    public static ConfigurationManager from(Context context) {
        return new ConfigurationManager(context);
    }

    public void save(Configuration configuration) {
        try {
            mPreferences.edit().putString(KEY, MAPPER.writeValueAsString(configuration)).apply();
        } catch (IOException e) {
            // A configuration Jackson cannot write fails here, and nothing is stored.
            throw new IllegalArgumentException(e);
        }
    }

    /** The stored configuration, or null before the first one was saved. */
    public Configuration restore() {
        String json = mPreferences.getString(KEY, null);
        try {
            // Text that fails to parse is logged and reported as no configuration, the same as
            // never saved.
            return json == null ? null : MAPPER.readValue(json, Configuration.class);
        } catch (IOException e) {
            Logger.e("Unreadable configuration", e);
            return null;
        }
    }
}
