package com.garbetra.ui.adapter.listing;

import android.content.Context;

import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.ui.adapter.ModuleAdapter;

import java.util.List;

/**
 * This adds nothing to ModuleAdapter except the two constructors for listings.
 */
public class ListingAdapter extends ModuleAdapter<Listing> {

    public ListingAdapter(Context context) {
        super(context);
    }

    public ListingAdapter(Context context, List<Listing> items) {
        super(context, items);
    }
}
