/*
 * Hosts a calendar of events and opens the event results for the day the user clicks. The fragment
 * reports clicks through onDateClicked as day, month and year. These are packed into a Calendar
 * and passed to EventResultActivity, which shows a date-sectioned list when it gets one.
 */
package com.garbetra.ui.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.garbetra.R;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.event.EventCalendarFragment;

import java.util.Calendar;

public class EventCalendarActivity extends BaseActivity implements EventCalendarFragment.OnDateChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, or Android throws, so this
        // comes ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        // A recreated screen gets its calendar back from the saved state.
        if (savedInstanceState == null) {
            EventCalendarFragment ecf = EventCalendarFragment.newInstance();
            // The fragment is added only on the first create.
            getSupportFragmentManager().beginTransaction().add(R.id.container, ecf).commit();
        }
    }

    @Override
    public void onDateClicked(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        // The other fields keep the current time of day from getInstance. Month follows Calendar's
        // zero-based numbering, so 0 is January.
        c.set(year, month, day);
        Intent i = new Intent(this, EventResultActivity.class);
        // Calendar is Serializable, so it travels as a serializable extra; EventResultActivity
        // reads it back with getSerializableExtra.
        i.putExtra(EventResultActivity.EXTRA_CALENDAR, c);
        startActivity(i);
    }
}
