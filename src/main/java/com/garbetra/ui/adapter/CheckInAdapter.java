/*
 * Binds check-ins to platform two-line rows, letting ArrayAdapter inflate and recycle them and
 * then writing both lines itself.
 */
package com.garbetra.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.CheckIn;

import java.util.List;

/**
 * Check-ins, one row each: who and when, then the quick tip.
 */
public class CheckInAdapter extends ArrayAdapter<CheckIn> {

    public CheckInAdapter(Context context, List<CheckIn> checkIns) {
        // Naming text1 lets ArrayAdapter bind toString into it first; getView overwrites it right
        // after.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, checkIns);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CheckIn checkIn = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(checkIn.getName() + " · " + checkIn.getAdded());
        ((TextView) view.findViewById(android.R.id.text2)).setText(checkIn.getQuickTip());
        return view;
    }
}
