/*
 * Checks that Configuration parses the stub's configuration JSON and comes back equal from a
 * Parcel round trip. It also checks that permission and rich-text flags read the API's string
 * spellings.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbetra.lib.api.client.constant.SocialSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Unknown properties are ignored, so both the full stub data and the partial snippets below
     * parse.
     */
    private static Configuration read(String json) throws Exception {
        return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(json, Configuration.class);
    }

    @Test
    public void survivesAParcelAndKeepsItsPermissions() throws Exception {
        // The configuration object is cut out of the stub's data file and parsed again as text.
        Configuration conf = read(new ObjectMapper().readTree(new File("stubs/directory-api/data.json"))
                .get("configuration").toString());

        Parcel parcel = Parcel.obtain();
        conf.writeToParcel(parcel, 0);
        // Rewinding to 0 is required before reading back what was just written.
        parcel.setDataPosition(0);
        Configuration copy = Configuration.CREATOR.createFromParcel(parcel);

        // Equality with the original shows the parcel kept every field that equals compares.
        assertEquals(conf, copy);
        // Tab index 3 in the stub data is the custom page tab, pointing at page id 1.
        assertEquals("custompage", copy.getTabs().get(3).getLink());
        assertEquals(1, copy.getTabs().get(3).getPageId());
        assertTrue(copy.isReviewEnabled());
        assertFalse(copy.isHtmlRickText());
        assertTrue(copy.getPermission(SocialSetting.listing_rate));
    }

    @Test
    public void permissionFlagsReadTheApisSpellings() throws Exception {
        // A value of "1" reads as granted, while "n" and a missing key both read as refused.
        assertTrue(read("{\"social_network_settings\":{\"listing_rate\":{\"value\":\"1\"}}}").getPermission(SocialSetting.listing_rate));
        assertFalse(read("{\"social_network_settings\":{\"listing_rate\":{\"value\":\"n\"}}}").getPermission(SocialSetting.listing_rate));
        assertFalse(read("{\"social_network_settings\":{}}").getPermission(SocialSetting.listing_rate));
        // A custom_html value of "on" turns rich text on.
        assertTrue(read("{\"edir_reviews\":true,\"custom_html\":\"on\"}").isHtmlRickText());
    }
}
