/*
 * Lists events through the shared module adapter, with each event's text being the date and time
 * span that EventBind.getWhen formats, or empty when it has no start date.
 */
package com.garbetra.ui.adapter.event;

import android.content.Context;

import com.garbetra.lib.api.client.model.Event;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.fragment.event.EventBind;

import java.util.List;

public class EventAdapter extends ModuleAdapter<Event> {

    public EventAdapter(Context context) {
        super(context);
    }

    public EventAdapter(Context context, List<Event> items) {
        super(context, items);
    }

    @Override
    protected CharSequence getText(Event item) {
        return EventBind.getWhen(item);
    }
}
