/*
 * Turns a sort order into the localized label shown for it by looking up a string resource for
 * each OrderBy constant.
 */
package com.garbetra;

import android.content.Context;

import com.garbetra.lib.api.client.constant.OrderBy;

public class Constants {

    /**
     * Returns an empty string for any constant that has no case below; a null orderBy throws when
     * the switch reads it.
     */
    public final static CharSequence getLabelByOrderBy(Context context, OrderBy orderBy){
        String label = "";
        switch (orderBy){
            case Alphabetically:
                label = context.getString(R.string.sort_alphabetically);
                break;
            case Distance:
                label = context.getString(R.string.sort_distance);
                break;
            case LastUpdated:
                label = context.getString(R.string.sort_last_distance);
                break;
            case Popular:
                label = context.getString(R.string.sort_popular);
                break;
            case Rating:
                label = context.getString(R.string.sort_rating);
                break;
            case StartDate:
                label = context.getString(R.string.sort_start_date);
                break;
            case Level:
                label = context.getString(R.string.sort_level);
                break;
            case PublicationDate:
                label = context.getString(R.string.sort_publication_date);
                break;
            case EndDate:
                label = context.getString(R.string.sort_end_date);
                break;
        }

        return label;
    }


}
