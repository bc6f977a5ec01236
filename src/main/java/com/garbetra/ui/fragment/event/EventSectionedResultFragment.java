/*
 * Lists the events of a single day. The day is stored as a Calendar argument and used twice: to
 * build a date-only EventResult request and to title a non-selectable list header. Sorting, paging
 * and taps come unchanged from the event result list, which shifts tapped positions past the
 * header.
 */
package com.garbetra.ui.fragment.event;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.ui.widget.TintedTextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The events of one day, under a header naming the day.
 */
public class EventSectionedResultFragment extends EventResultFragment {

    /**
     * The only argument this fragment sets, so the search keys of the parent class stay unset.
     */
    private static final String ARG_CALENDAR = "arg:calendar";

    public static EventSectionedResultFragment newInstance(Calendar calendar) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CALENDAR, calendar);
        EventSectionedResultFragment f = new EventSectionedResultFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The date that both the header and the request use.
     */
    private Calendar getDay() {
        return (Calendar) getArguments().getSerializable(ARG_CALENDAR);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header is added before the base class builds the request and loads page 1.
        TintedTextView header = (TintedTextView) getLayoutInflater(savedInstanceState)
                .inflate(R.layout.list_event_header_label_view, null);
        // The full date format of the device's locale, including the weekday.
        header.setText(DateFormat.getDateInstance(DateFormat.FULL).format(getDay().getTime()));
        ((ListView) view.findViewById(R.id.listView)).addHeaderView(header, null, false);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected ClientRequest buildRequest() {
        // Filters only by date, without the search arguments; a stored sort order is still applied
        // by the base class.
        return new ClientRequest.Builder<>(EventResult.class).date(getDay().getTime()).create();
    }
}
