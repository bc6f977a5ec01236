/*
 * Holds modules in a list it owns or is handed and inflates list_module_item for each row. Title,
 * address and a line supplied by subclasses through getText are filled in, and empty ones are
 * hidden. None of add, addAll or clean calls notifyDataSetChanged, so the list view refreshes only
 * when that is called.
 */
package com.garbetra.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbetra.R;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.widget.DistanceTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of modules, one row each: title, address, a line of the module's own (see
 * {@link #getText}) and the distance of the ones with a place.
 */
public class ModuleAdapter<T extends Module> extends BaseAdapter {

    protected final Context mContext;
    private final List<T> mItems;

    public ModuleAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * The given list is used as is, not copied, so changes through either reference are seen by
     * both.
     */
    public ModuleAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    public void add(T item) {
        mItems.add(item);
    }

    public void addAll(Collection<? extends T> items) {
        mItems.addAll(items);
    }

    public void clean() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Module ids serve as row ids.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_module_item, parent, false);
        T item = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
        show((TextView) view.findViewById(R.id.address), item.getLocationInformation());
        show((TextView) view.findViewById(R.id.text), getText(item));
        DistanceTextView distance = (DistanceTextView) view.findViewById(R.id.distance);
        // Only MapItems have coordinates for the distance. Visibility is set on every call because
        // rows are recycled: a row reused from a listing for an article gets GONE.
        if (item instanceof MapItem) {
            distance.init(((MapItem) item).getLatitude(), ((MapItem) item).getLongitude());
        }
        distance.setVisibility(item instanceof MapItem ? View.VISIBLE : View.GONE);
        return view;
    }

    /** The row's own line for this module, or null for none. */
    protected CharSequence getText(T item) {
        return null;
    }

    /**
     * Null or empty text hides the view, so the row shows no blank gap; visibility is set again
     * each time because the view may be recycled.
     */
    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
