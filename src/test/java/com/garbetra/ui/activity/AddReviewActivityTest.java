/*
 * Robolectric tests of the review form, which check that the site configuration decides whether
 * the form stays open. Each test starts the local API server and opens AddReviewActivity for one
 * listing through review(). The first test expects an anonymous user to be sent to login. The
 * second test expects a filled form to be posted and then read back from the server. That second
 * test changes the saved configuration, so it must save it before it builds the activity.
 */
package com.garbetra.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.garbetra.ApiServer;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.util.ConfigurationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddReviewActivityTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.startWithConfiguration();
    }

    /**
     * Builds the launch intent for both tests. The module is always LISTING, so the tests differ
     * only in the listing id they pass in.
     */
    private static Intent review(long id) {
        return new Intent(RuntimeEnvironment.getApplication(), AddReviewActivity.class)
                .putExtra(AddReviewActivity.EXTRA_REVIEW_MODULE, ReviewModule.LISTING)
                .putExtra(AddReviewActivity.EXTRA_MODULE_ID, id);
    }

    @Test
    public void anonymousUserIsSentToLoginWhenTheSiteAsksForIt() {
        // setup() runs create, start and resume, so any redirect the activity makes on start is
        // already recorded when the shadow is asked for the next activity started for a result.
        AddReviewActivity activity = Robolectric.buildActivity(AddReviewActivity.class, review(2)).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void formPostsTheReviewAndTheSiteKeepsIt() throws Exception {
        // The permission change must be saved before the activity is built, because the activity
        // reads the configuration during setup. The test relies on this entry under listing_rate
        // to keep the form open instead of redirecting.
        Configuration conf = ConfigurationManager.from(RuntimeEnvironment.getApplication()).restore();
        Map<Object, Object> open = new HashMap<>();
        open.put("value", "n");
        Map permissions = conf.getPermissionMap();
        permissions.put(com.garbetra.lib.api.client.constant.SocialSetting.listing_rate, open);
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).save(conf);

        final AddReviewActivity activity = Robolectric.buildActivity(AddReviewActivity.class, review(4)).setup().get();
        // Another request's result leaves the form open.
        activity.onActivityResult(7, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        ((RatingBar) activity.findViewById(R.id.rating)).setRating(4);
        ((EditText) activity.findViewById(R.id.title)).setText("Lovely cakes");
        ((EditText) activity.findViewById(R.id.text)).setText("The lemon one is best.");
        activity.findViewById(R.id.submitButton).performClick();
        // performClick only starts the post. The test waits until the activity finishes itself,
        // and reads the toast only after that.
        ApiServer.waitFor(activity::isFinishing);
        assertEquals("Thank you, it has been posted.", ShadowToast.getTextOfLatestToast());

        // Reads the review straight back from the API with the same resource, module and id. This
        // checks what the server stored rather than what the form showed.
        try (InputStream in = new URL(ClientRequest.API_URL + "?resource=review&module=listing&id=4&key="
                + ClientRequest.API_KEY).openStream()) {
            String stored = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(stored, stored.contains("\"title\":\"Lovely cakes\"") && stored.contains("\"rating\":4"));
        }
    }
}
