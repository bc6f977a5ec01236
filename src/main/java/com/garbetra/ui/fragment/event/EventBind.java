package com.garbetra.ui.fragment.event;

import android.text.TextUtils;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Event;
import com.garbetra.ui.widget.DistanceTextView;

import java.text.DateFormat;

/**
 * Fills an event's title, address and distance into the views of a screen, and says when it
 * happens.
 */
public class EventBind {

    public static class Holder {
        public TextView title;
        public TextView address;
        public DistanceTextView distance;
    }

    public static void bind(Holder holder, Event event) {
        holder.title.setText(event.getTitle());
        holder.address.setText(event.getLocationInformation());
        holder.distance.init(event.getLatitude(), event.getLongitude());
    }

    /**
     * For example "Dec 20, 2026 19:00 - 23:00" for an evening, "Dec 18, 2026 - Dec 22, 2026" for
     * days without times; empty without a start date.
     */
    public static String getWhen(Event event) {
        if (event.getStartDate() == null) return "";
        // The date uses MEDIUM style in the default locale. Times are appended exactly as the
        // event gives them.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String start = join(format.format(event.getStartDate()), event.getStartTime());
        // A missing end date, or one equal to the start date, leaves only the end time. A one-day
        // event therefore reads "date start - end".
        String end = event.getEndDate() == null || event.getEndDate().equals(event.getStartDate())
                ? event.getEndTime() : join(format.format(event.getEndDate()), event.getEndTime());
        // Without an end part, no dash is shown.
        return TextUtils.isEmpty(end) ? start : start + " - " + end;
    }

    private static String join(String date, String time) {
        return TextUtils.isEmpty(time) ? date : date + " " + time;
    }
}
