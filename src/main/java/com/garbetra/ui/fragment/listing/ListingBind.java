package com.garbetra.ui.fragment.listing;

import android.widget.TextView;

import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.ui.widget.DistanceTextView;

/**
 * Fills a listing's title, address and distance into the views of a screen.
 */
public class ListingBind {

    public static class Holder {
        public TextView title;
        public TextView address;
        public DistanceTextView distance;
    }

    /**
     * Every holder view must be set before binding; the distance starts from the listing's point
     * and then follows later location changes.
     */
    public static void bind(Holder holder, Listing listing) {
        holder.title.setText(listing.getTitle());
        holder.address.setText(listing.getLocationInformation());
        holder.distance.init(listing.getLatitude(), listing.getLongitude());
    }
}
