/*
 * Lists events from one of three inputs in the launching intent: a calendar day, a category, or a
 * keyword and location search. A day shows the sectioned fragment, and the other two show the
 * plain result fragment. A picked event opens EventActivity by its id, which loads the event
 * again.
 */
package com.garbetra.ui.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.fragment.event.EventResultFragment;
import com.garbetra.ui.fragment.event.EventSectionedResultFragment;

import java.util.Calendar;

public class EventResultActivity extends SearchableActivity implements OnModuleSelectionListener {

    public static final String EXTRA_CALENDAR = "extra:calendar";
    public static final String EXTRA_CATEGORY = "extra:category";
    public static final String EXTRA_KEYWORD = "extra:keyword";
    public static final String EXTRA_LOCATION = "extra:location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress feature is requested after super.onCreate but before setContentView,
        // because content must not be set first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        // The cast is on a nullable extra; a missing calendar gives null and falls through to the
        // next choice.
        Calendar calendar = (Calendar) getIntent().getSerializableExtra(EXTRA_CALENDAR);
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        String location = getIntent().getStringExtra(EXTRA_LOCATION);
        Fragment fr;
        // Priority is date, then category, then search terms. For example, a calendar sent with a
        // category shows the date list and ignores the category. If nothing is sent, keyword and
        // location are both null.
        if (calendar != null) {
            fr = EventSectionedResultFragment.newInstance(calendar);
        } else if (category != null) {
            fr = EventResultFragment.newInstance(category);
        } else {
            fr = EventResultFragment.newInstance(keyword, location);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fr).commit();
    }

    @Override
    public void onModuleSelected(int position, Module event) {
        Intent intent = new Intent(this, EventActivity.class);
        // EventActivity finishes at once for id 0, so such an event opens nothing lasting.
        intent.putExtra(EventActivity.EXTRA_EVENT_ID, event.getId());
        startActivity(intent);
    }
}
