/*
 * Drives the event screens under Robolectric against the test API server, which each test starts
 * first, and checks what they show and which screen a tap opens next. The helpers `open`, `list`,
 * `rows` and `next` build an activity from an intent, find its list, wait for the list's
 * asynchronous rows and read the intent of the next started screen. An intent read with `next` is
 * passed straight back to `open`, so each test walks calendar or category, then results, then
 * event, the way a user would. The fixed event, category and place names asserted here are the
 * data the server returns.
 */
package com.garbetra.ui.activity.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServer;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.CheckInActivity;
import com.garbetra.ui.fragment.event.EventOverviewFragment;
import com.garbetra.util.ConfigurationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /**
     * Runs before every test, so each screen opened below can reach the server from its first
     * request.
     */
    @Before
    public void setUp() throws Exception {
        ApiServer.startWithConfiguration();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // `setClass` changes the given intent in place and points it at the requested class, so an
        // intent captured from a tap can be opened as is; `setup()` runs the lifecycle through
        // resume and makes the activity visible.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The modules, or category names, a list shows once it has at least the given number. */
    private static List<String> rows(final ListView list, final int count) throws Exception {
        // Rows arrive after a network answer, so this polls until the data rows, which are the
        // adapter count minus header and footer views, reach `count`; for example 4 adapter items
        // with 1 header and 1 footer give 2 rows.
        ApiServer.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= count);
        List<String> rows = new ArrayList<>();
        // Positions count header views first, so reading starts after them and stops before the
        // footers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Any item that is not a `Module` is cast to `Category`; an item of any other type
            // fails the test with a ClassCastException.
            rows.add(item instanceof Module ? ((Module) item).getTitle() : ((Category) item).getName());
        }
        return rows;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aCalendarDayOpensThatDaysEventsUnderItsName() throws Exception {
        // `recreate()` destroys and rebuilds the screen, so the check below catches a second
        // calendar added on restore.
        EventCalendarActivity calendar = Robolectric.buildActivity(EventCalendarActivity.class).setup().recreate().get();
        // A recreated screen shows its one calendar again.
        assertEquals(1, ((ViewGroup) calendar.findViewById(R.id.container)).getChildCount());
        GridView days = findGrid(calendar.findViewById(R.id.container));
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Counts the cells before day 1 in a week that starts on the locale's first day; if the
        // 1st is a Wednesday (4) and weeks start on Sunday (1), offset = (4 - 1 + 7) % 7 = 3, and
        // the `+ 7` keeps the result from going negative.
        int offset = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        // Day 1 sits at position `offset`, so position `offset + 9` is day 10, the day the asserts
        // below expect.
        days.performItemClick(null, offset + 9, offset + 9);
        Calendar picked = (Calendar) next(calendar).getSerializableExtra(EventResultActivity.EXTRA_CALENDAR);
        assertEquals(10, picked.get(Calendar.DAY_OF_MONTH));
        assertEquals(first.get(Calendar.MONTH), picked.get(Calendar.MONTH));
        // The calendar is the screen itself: Back closes it.
        calendar.onBackPressed();
        assertTrue(calendar.isFinishing());

        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 20);
        EventResultActivity results = open(EventResultActivity.class,
                new Intent().putExtra(EventResultActivity.EXTRA_CALENDAR, day));
        assertEquals(List.of("Riverside Jazz Night", "Winter Market"), rows(list(results), 2));
        // The first child view must show the day number of the requested day, 20.
        assertTrue(((TextView) list(results).getChildAt(0)).getText().toString().contains("20"));
    }

    /**
     * Depth-first search for the first `GridView` under a view; it returns null when there is
     * none, so a missing grid fails at the click, not here.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    @Test
    public void categoriesWithSubcategoriesOpenAnotherLevelAndLeavesTheirEvents() throws Exception {
        EventCategoryActivity top = open(EventCategoryActivity.class, new Intent());
        assertEquals(List.of("Music", "Markets", "Sports", "Theatre", "Talks", "Family"), rows(list(top), 6));
        // The adapter's own row view shows the category name followed by its event count in
        // parentheses, which `rows` does not read.
        assertEquals("Music (2)", ((TextView) list(top).getAdapter().getView(0, null, list(top))).getText().toString());
        list(top).performItemClick(null, 0, 0);
        Intent music = next(top);
        // "Music" has subcategories, so the tap opens another category screen, not the results.
        assertEquals(EventCategoryActivity.class.getName(), music.getComponent().getClassName());

        EventCategoryActivity sub = open(EventCategoryActivity.class, music);
        // The subcategory screen takes the parent category's name as its title.
        assertEquals("Music", sub.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Jazz", "Choirs"), rows(list(sub), 2));
        list(sub).performItemClick(null, 0, 0);
        Intent jazz = next(sub);
        // "Jazz" has no subcategories, so the tap opens the event results for it.
        assertEquals(EventResultActivity.class.getName(), jazz.getComponent().getClassName());
        assertEquals(List.of("Riverside Jazz Night"), rows(list(open(EventResultActivity.class, jazz)), 1));
    }

    @Test
    public void keywordSearchListsMatchesAndATapOpensTheEvent() throws Exception {
        EventResultActivity results = open(EventResultActivity.class,
                new Intent().putExtra(EventResultActivity.EXTRA_KEYWORD, "market"));
        assertEquals(List.of("Winter Market"), rows(list(results), 1));
        // The searched keyword appears as the subtitle of the results screen.
        assertEquals("market", results.getSupportActionBar().getSubtitle().toString());
        list(results).performItemClick(null, 0, 0);
        Intent event = next(results);
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        // The tapped row's event id travels as a long extra; the default 0 would show that the
        // extra is missing.
        assertEquals(2, event.getLongExtra(EventActivity.EXTRA_EVENT_ID, 0));
    }

    @Test
    public void sortingAsksAgainInTheChosenOrder() throws Exception {
        EventResultActivity results = open(EventResultActivity.class, new Intent());
        assertEquals(List.of("Riverside Jazz Night", "Winter Market", "Lakeside Choir Concert", "Five-a-side Cup"),
                rows(list(results), 4));
        // The second choice of the event lists' sort action is alphabetical.
        shadowOf(results).clickMenuItem(1001);
        // Running the posted main-thread work lets the re-sorted request start and its answer
        // reach the list before `rows` polls again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Five-a-side Cup", "Lakeside Choir Concert", "Riverside Jazz Night", "Winter Market"),
                rows(list(results), 4));
    }

    @Test
    public void eventScreenShowsTheEventAndClosesWithoutOne() throws Exception {
        final EventActivity activity = open(EventActivity.class, new Intent().putExtra(EventActivity.EXTRA_EVENT_ID, 1L));
        // The event loads asynchronously, so this waits until the title view exists and has text.
        ApiServer.waitFor(() -> activity.findViewById(R.id.title) != null
                && ((TextView) activity.findViewById(R.id.title)).length() > 0);
        assertEquals("Riverside Jazz Night", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("River Park", ((TextView) activity.findViewById(R.id.place)).getText().toString());
        // Only the ending of the time line is checked, so its date part can follow any format.
        assertTrue(((TextView) activity.findViewById(R.id.when)).getText().toString().endsWith("19:00 - 23:00"));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_share).isVisible());
        activity.findViewById(R.id.checkinButton).performClick();
        assertEquals(CheckInActivity.class.getName(), next(activity).getComponent().getClassName());

        // With no event id extra, the screen finishes at once.
        assertTrue(open(EventActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void aRichDescriptionReachesTheWebViewUnescaped() throws Exception {
        // The rich-text flag is saved before the screen opens, so the screen reads it when it
        // builds the description.
        Configuration conf = ConfigurationManager.from(RuntimeEnvironment.getApplication()).restore();
        conf.setHtmlRickText(true);
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).save(conf);
        final EventActivity activity = open(EventActivity.class, new Intent().putExtra(EventActivity.EXTRA_EVENT_ID, 1L));
        ApiServer.waitFor(() -> activity.findViewById(R.id.description) != null
                && shadowOf((WebView) activity.findViewById(R.id.description)).getLastLoadDataWithBaseURL() != null);
        // The HTML handed to the WebView equals the description text exactly, with no escaping
        // added.
        assertEquals("Three bands on the river bank.",
                shadowOf((WebView) activity.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void answersAfterTheScreenIsLeftChangeNothing() throws Exception {
        Intent one = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra(EventActivity.EXTRA_EVENT_ID, 1L);
        // The event comes after the screen's state was saved.
        final ActivityController<EventActivity> saved = Robolectric.buildActivity(EventActivity.class, one)
                .create().start().resume().pause().stop().saveInstanceState(new android.os.Bundle());
        // The fragment is added after `saveInstanceState`; reaching it without an exception is the
        // check for this step.
        ApiServer.waitFor(() -> saved.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);

        // Nothing listens on port 1 of the loopback address, so requests made from here on fail.
        ClientRequest.API_URL = "http://127.0.0.1:1/API/api3.php";
        // An event fetched by its id fails after its screen has gone.
        ActivityController<EventActivity> gone = Robolectric.buildActivity(EventActivity.class, new Intent()).create();
        // The overview fragment is added by hand and its transactions are run now, so its fetch of
        // event 1 starts before `destroy` removes the screen.
        gone.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, EventOverviewFragment.newInstance(1L)).commit();
        gone.get().getSupportFragmentManager().executePendingTransactions();
        gone.destroy();
        // A screen left before its fetch fails shows no dialog; one still open does.
        Robolectric.buildActivity(EventActivity.class, one).create().get().finish();
        open(EventActivity.class, one);
        ApiServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The pause leaves time for every failing fetch started above to answer, and idling then
        // runs their callbacks, so the count below covers all of them.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the screen that is still open shows an error dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
