/*
 * Names of result orderings; ClientRequest.orderBy takes a plain String instead.
 */
package com.garbetra.lib.api.client.constant;

public enum OrderBy {
    Alphabetically, Distance, LastUpdated, Popular, Rating, StartDate, Level, PublicationDate, EndDate
}
