/*
 * Opens the listing screen for a listing id and a deal flag against the test API server, then
 * checks its text, its call button and where its deals are placed. The `open` helper starts the
 * server, builds the screen and waits for the title to fill, so each check runs against loaded
 * data.
 */
package com.garbetra.ui.activity.listing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetra.ApiServer;
import com.garbetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListingActivityTest {

    /**
     * Each call starts the server again and builds a new screen, so the test can open the same
     * listing twice with different flags.
     */
    private static ListingActivity open(long id, boolean deal) throws Exception {
        ApiServer.startWithConfiguration();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListingActivity.class)
                .putExtra(ListingActivity.EXTRA_LISTING, id).putExtra(ListingActivity.EXTRA_DEAL, deal);
        final ListingActivity activity = Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
        // The listing loads asynchronously; a title with text means the answer has been applied.
        ApiServer.waitFor(() -> ((TextView) activity.findViewById(R.id.title)).length() > 0);
        return activity;
    }

    @Test
    public void showsTheListingOfItsExtraWithItsDealsFirstForADeal() throws Exception {
        ListingActivity activity = open(1, false);
        assertEquals("North Star Bakery", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("12 Mill Street, Riverton", ((TextView) activity.findViewById(R.id.address)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.callButton).getVisibility());
        ViewGroup deals = (ViewGroup) activity.findViewById(R.id.deals);
        assertTrue(((TextView) deals.getChildAt(0).findViewById(android.R.id.text1)).getText().toString()
                .startsWith("Two croissants for one"));
        // Without the deal flag, the image comes first in the container that holds the deals.
        assertEquals(R.id.image, ((ViewGroup) deals.getParent()).getChildAt(0).getId());

        activity = open(1, true);
        // With the deal flag, the deals section moves to the top of the same container.
        assertEquals(R.id.deals, ((ViewGroup) activity.findViewById(R.id.deals).getParent()).getChildAt(0).getId());
    }

    @Test
    public void unknownListingClosesTheScreen() throws Exception {
        ApiServer.startWithConfiguration();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListingActivity.class)
                .putExtra(ListingActivity.EXTRA_LISTING, 999L);
        final ListingActivity activity = Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
        // Listing 999 does not exist, so the test passes once the screen starts finishing after
        // the lookup.
        ApiServer.waitFor(activity::isFinishing);
    }
}
