/*
 * Modules a review can target, sent lower-cased as the module parameter.
 */
package com.garbetra.lib.api.client.constant;

public enum ReviewModule {
    LISTING
}
