/*
 * Checks the favorites store: favorites are kept per module class, duplicates are dropped, nested
 * data and dates survive the round trip, and removal is limited to its class. It also checks the
 * favorite check box, which writes to the store and keeps other boxes for the same module in step.
 * The `module` helper sets an id and title on any module so the cases stay short.
 */
package com.garbetra.util;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.LinearLayout;

import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.ui.widget.FavoriteCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteUtilTest {

    /**
     * Returns the same object it was given, so calls can be nested, as with a deal's listing.
     */
    private static <T extends com.garbetra.lib.api.client.model.Module> T module(T module, long id, String title) {
        module.setId(id);
        module.setTitle(title);
        return module;
    }

    @Test
    public void favoritesAreKeptPerModuleClass() {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteUtil favorites = new FavoriteUtil(app);
        Deal deal = module(new Deal(), 1, "Two for one");
        deal.setEndDate(new Date(0));
        deal.setListing(module(new Listing(), 9, "Bakery"));

        favorites.saveFavorite(module(new Listing(), 1, "Bakery"));
        favorites.saveFavorite(module(new Listing(), 2, "Cafe"));
        // Saving the same listing id twice keeps one entry.
        favorites.saveFavorite(module(new Listing(), 2, "Cafe"));
        favorites.saveFavorite(deal);

        assertEquals(2, favorites.getAll(Listing.class).size());
        // `getAll` returns favorites in save order, so the second saved listing is at index 1.
        assertEquals("Cafe", favorites.getAll(Listing.class).get(1).getTitle());
        assertEquals("Bakery", favorites.getAll(Deal.class).get(0).getListing().getTitle());
        // The deal's end date at epoch 0 must come back unchanged, not as a missing value.
        assertEquals(new Date(0), favorites.getAll(Deal.class).get(0).getEndDate());
        assertTrue(favorites.isFavorite(module(new Listing(), 1, null)));
        // Favorites are matched by class and id, so an event with id 1 is not a favorite even
        // though listing 1 is.
        assertFalse(favorites.isFavorite(module(new Event(), 1, null)));

        favorites.removeFavorite(module(new Listing(), 1, null));
        assertEquals(1, favorites.getAll(Listing.class).size());
        assertEquals(1, favorites.getAll(Deal.class).size());
        // Each module class has its own broadcast action; the fourth broadcast must carry the
        // Listing class's action from `createAction`.
        assertEquals(FavoriteUtil.createAction(Listing.class),
                shadowOf(app).getBroadcastIntents().get(3).getAction());
    }

    @Test
    public void savedDatesKeepTheirDayInTheDevicesTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed for this test only and restored in `finally`, so later tests
        // keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            FavoriteUtil favorites = new FavoriteUtil(RuntimeEnvironment.getApplication());
            Event event = module(new Event(), 4, "Winter Market");
            // An event day as the API client reads it: the device's midnight.
            Date day = new GregorianCalendar(2026, 11, 18).getTime();
            event.setStartDate(day);
            favorites.saveFavorite(event);
            // The day must come back as the same instant, with no shift from converting between
            // zones.
            assertEquals(day, favorites.getAll(Event.class).get(0).getStartDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void checkBoxTogglesTheStoredFavoriteAndAnotherBoxFollows() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Event event = module(new Event(), 3, "Jazz night");
        FavoriteCheckBox box = new FavoriteCheckBox(activity);
        FavoriteCheckBox twin = new FavoriteCheckBox(activity);
        LinearLayout boxes = new LinearLayout(activity);
        for (FavoriteCheckBox b : new FavoriteCheckBox[]{box, twin}) {
            // Both boxes are bound to the same event, so either box's click changes the state the
            // other one must show.
            b.init(event);
            boxes.addView(b);
        }
        activity.setContentView(boxes);
        box.setCheckedLabel("Saved");
        box.setUncheckedLabel("Save");
        assertFalse(box.isChecked());

        box.performClick();
        // A bounded run of the broadcasts: boxes that undo each other would never go idle.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // After a click the store holds the event, and the clicked box shows its checked label.
        assertTrue(new FavoriteUtil(app).isFavorite(event));
        assertEquals("Saved", box.getText().toString());
        // The other box of the same module takes the stored state and leaves the store as it is.
        assertTrue(twin.isChecked());
        // The twin box, updated by the broadcast, must not toggle the stored favorite back off.
        assertTrue(new FavoriteUtil(app).isFavorite(event));

        box.performClick();
        // A second click removes the stored favorite again.
        assertFalse(new FavoriteUtil(app).isFavorite(event));
    }
}
