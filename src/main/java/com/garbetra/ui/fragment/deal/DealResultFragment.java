/*
 * Deal results built on the generic result list. Both factories store search arguments, and the
 * request is a DealResult search made from them. The sort menu offers deal-specific orders, led by
 * end date, and rows use DealAdapter.
 */
package com.garbetra.ui.fragment.deal;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.DealResult;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.deal.DealAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;

/**
 * The deals of a category, or of a keyword and place search.
 */
public class DealResultFragment extends GenericResultFragment<Deal> {

    /**
     * Category search; the subtitle shows the category name.
     */
    public static DealResultFragment newInstance(Category category) {
        DealResultFragment f = new DealResultFragment();
        f.setArguments(searchArguments(category));
        return f;
    }

    /**
     * Keyword search, plus the place when given; empty values are skipped.
     */
    public static DealResultFragment newInstance(String keyword, String location) {
        DealResultFragment f = new DealResultFragment();
        f.setArguments(searchArguments(keyword, location));
        return f;
    }

    @Override
    protected ClientRequest buildRequest() {
        // Uses the category, keyword and place from the arguments.
        return buildSearchRequest(DealResult.class);
    }

    @Override
    protected OrderBy[] getOrderByOptions() {
        // Replaces the default sort options, which leaves out last updated and rating.
        return new OrderBy[]{OrderBy.EndDate, OrderBy.Alphabetically, OrderBy.Distance, OrderBy.Popular};
    }

    @Override
    protected ModuleAdapter<Deal> getAdapter() {
        // A new adapter per call, as the base class needs for each view.
        return new DealAdapter(getActivity());
    }
}
