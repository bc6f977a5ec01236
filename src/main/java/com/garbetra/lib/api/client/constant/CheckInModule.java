/*
 * Kinds of item a check-in names, sent lower-cased as the module parameter.
 */
package com.garbetra.lib.api.client.constant;

public enum CheckInModule {
    LISTING, EVENT
}
