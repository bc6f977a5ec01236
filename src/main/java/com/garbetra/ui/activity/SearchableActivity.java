package com.garbetra.ui.activity;

import android.content.Intent;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.Searchable;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.classified.ClassifiedActivity;
import com.garbetra.ui.activity.classified.ClassifiedResultActivity;
import com.garbetra.ui.activity.deal.DealResultActivity;
import com.garbetra.ui.activity.event.EventActivity;
import com.garbetra.ui.activity.event.EventResultActivity;
import com.garbetra.ui.activity.listing.ListingActivity;

/**
 * A screen a search can be handed to: it opens the results of the searched module. A module
 * handed to it opens in its own screen; articles have none.
 */
public abstract class SearchableActivity extends BaseActivity implements Searchable, OnModuleSelectionListener {

    @Override
    public void search(String keyword, String where, Class<? extends Module> moduleCls) {
        // Only events, classifieds and deals have result screens; a search in any other module
        // opens nothing.
        Class<?> results = Event.class.equals(moduleCls) ? EventResultActivity.class
                : Classified.class.equals(moduleCls) ? ClassifiedResultActivity.class
                : Deal.class.equals(moduleCls) ? DealResultActivity.class : null;
        if (results != null) {
            startActivity(new Intent(this, results)
                    // The result screens all read their search under these keys.
                    .putExtra(EventResultActivity.EXTRA_KEYWORD, keyword)
                    .putExtra(EventResultActivity.EXTRA_LOCATION, where));
        }
    }

    @Override
    public void onModuleSelected(int position, Module module) {
        // Tested in this order, and the first type that matches wins. Any other module opens
        // nothing.
        if (module instanceof Classified) {
            startActivity(new Intent(this, ClassifiedActivity.class)
                    .putExtra(ClassifiedActivity.EXTRA_CLASSIFIED_ID, module.getId()));
        } else if (module instanceof Event) {
            startActivity(new Intent(this, EventActivity.class).putExtra(EventActivity.EXTRA_EVENT_ID, module.getId()));
        } else if (module instanceof Deal) {
            // Deals have no screen of their own: the listing shows them first.
            startActivity(new Intent(this, ListingActivity.class)
                    .putExtra(ListingActivity.EXTRA_LISTING, ((Deal) module).getListing().getId())
                    .putExtra(ListingActivity.EXTRA_DEAL, true));
        } else if (module instanceof Listing) {
            // A listing opens with its own id; a deal above opens with its listing's id.
            startActivity(new Intent(this, ListingActivity.class).putExtra(ListingActivity.EXTRA_LISTING, module.getId()));
        }
    }
}
