package com.garbetra.lib.api.client.constant;

/**
 * Keys of the configuration's social network settings; the names are the API's own.
 */
public enum SocialSetting {
    /**
     * Lower-case because the constant's name is the key itself.
     */
    listing_rate
}
