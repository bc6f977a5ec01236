/*
 * Event results built on the generic result list. Both factories store search arguments, and the
 * request is an EventResult search made from them. The sort menu offers event-specific orders, led
 * by start date, and rows use EventAdapter, whose text is the event's date span.
 */
package com.garbetra.ui.fragment.event;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.event.EventAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;

/**
 * The events of a category, or of a keyword and place search.
 */
public class EventResultFragment extends GenericResultFragment<Event> {

    /**
     * Category search; the subtitle shows the category name.
     */
    public static EventResultFragment newInstance(Category category) {
        EventResultFragment f = new EventResultFragment();
        f.setArguments(searchArguments(category));
        return f;
    }

    /**
     * Keyword search, plus the place when given; empty values are skipped.
     */
    public static EventResultFragment newInstance(String keyword, String location) {
        EventResultFragment f = new EventResultFragment();
        f.setArguments(searchArguments(keyword, location));
        return f;
    }

    @Override
    protected ClientRequest buildRequest() {
        // Subclasses can replace this request while keeping the adapter and sort options.
        return buildSearchRequest(EventResult.class);
    }

    @Override
    protected OrderBy[] getOrderByOptions() {
        // Replaces the default sort options, which leaves out last updated and rating.
        return new OrderBy[]{OrderBy.StartDate, OrderBy.Alphabetically, OrderBy.Distance, OrderBy.Popular};
    }

    @Override
    protected ModuleAdapter<Event> getAdapter() {
        // A new adapter per call, as the base class needs for each view.
        return new EventAdapter(getActivity());
    }
}
