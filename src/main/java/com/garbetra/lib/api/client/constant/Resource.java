package com.garbetra.lib.api.client.constant;

/**
 * What a request asks the API for; sent as the lower-case name.
 */
public enum Resource {
    /**
     * Renaming a constant changes the resource name the API receives.
     */
    LISTING, DEAL, EVENT, CLASSIFIED,
    EVENT_CATEGORY, CLASSIFIED_CATEGORY, DEAL_CATEGORY,
    CUSTOM_PAGE, CONFIGURATION, BANNER,
    CHECK_IN, REVIEW, LOGIN, SIGN_UP, RECOVER_PASSWORD
}
