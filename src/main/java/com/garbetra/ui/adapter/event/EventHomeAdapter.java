/*
 * Joins three kinds of rows in one list: plain category rows, an optional label view, then event
 * rows served by an inner EventAdapter. Each method maps a position the same way. Positions below
 * the category count are categories, the next one is the label when a view is set, and the rest
 * are shifted down to index the event adapter.
 */
package com.garbetra.ui.adapter.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;

import java.util.List;

/**
 * The events home: the top categories, then the label view once set, then the featured events.
 */
public class EventHomeAdapter extends BaseAdapter {

    /**
     * Values must stay below the 3 that getViewTypeCount reports, or the list's view recycling
     * fails.
     */
    private static final int TYPE_CATEGORY = 0, TYPE_LABEL = 1, TYPE_EVENT = 2;

    private final Context mContext;
    private final List<Category> mCategories;
    private final EventAdapter mEvents;
    /**
     * Stays null until setCustomView is called. While it is null the label takes no position and
     * the counts shrink by one.
     */
    private View mCustomView;

    public EventHomeAdapter(Context context, List<Category> categories, List<Event> events) {
        mContext = context;
        mCategories = categories;
        mEvents = new EventAdapter(context, events);
    }

    /**
     * Does not notify observers itself, although the item count changes with it.
     */
    public void setCustomView(View view) {
        mCustomView = view;
    }

    private int labelCount() {
        return mCustomView == null ? 0 : 1;
    }

    @Override
    public int getCount() {
        return mCategories.size() + labelCount() + mEvents.getCount();
    }

    @Override
    public Object getItem(int position) {
        if (position < mCategories.size()) return mCategories.get(position);
        // Example: with 3 categories and a label, position 3 gives -1, which is the label, and
        // position 4 gives event 0.
        int event = position - mCategories.size() - labelCount();
        return event < 0 ? null : mEvents.getItem(event);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Only the label slot returns null from getItem, so null stands for the label here.
        return item instanceof Category ? TYPE_CATEGORY : item == null ? TYPE_LABEL : TYPE_EVENT;
    }

    @Override
    public boolean isEnabled(int position) {
        // The label row, whose item is null, cannot be tapped.
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_CATEGORY:
                // The list recycles by view type, so any convertView passed here was a category
                // row built by this branch.
                TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                        .inflate(android.R.layout.simple_list_item_1, parent, false));
                row.setText(((Category) getItem(position)).getName());
                return row;
            case TYPE_LABEL:
                return mCustomView;
            default:
                // Applies the same offset as getItem, so the event adapter sees its own indexes
                // from 0.
                return mEvents.getView(position - mCategories.size() - labelCount(), convertView, parent);
        }
    }
}
