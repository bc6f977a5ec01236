/*
 * Search modes, sent lower-cased as search_by, for example keyword_where.
 */
package com.garbetra.lib.api.client.constant;

public enum SearchBy {
    CATEGORY, KEYWORD, KEYWORD_WHERE, MAP
}
