/*
 * Robolectric tests of the check-in screen for an event. open() builds CheckInActivity around a
 * parcelled Event. One test covers the tip length rules and the login overlay for a visitor. The
 * other covers a logged-in post that appears at the top of the list. Login state must be set
 * before open(), because the overlay's visibility is checked right after setup.
 */
package com.garbetra.ui.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServer;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.CheckIn;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.util.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckInActivityTest {

    /**
     * Set by open(), which each test calls once before it touches any view.
     */
    private CheckInActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ApiServer.startWithConfiguration();
    }

    /**
     * Only the id, title and location are filled in. The activity receives the event as a
     * Parcelable extra under EXTRA_MODULE.
     */
    private void open() {
        Event event = new Event();
        event.setId(2);
        event.setTitle("Winter Market");
        event.setLocationInformation("Town Square, Riverton");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInActivity.class)
                .putExtra(CheckInActivity.EXTRA_MODULE, (Parcelable) event);
        mActivity = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
    }

    @Test
    public void submitStaysOffForAnEmptyOrTooLongTipAndLoginIsOffered() {
        open();
        View submit = mActivity.findViewById(R.id.submitButton);
        EditText tip = (EditText) mActivity.findViewById(R.id.quickTip);
        assertFalse(submit.isEnabled());
        assertEquals("150 characters remain", ((TextView) mActivity.findViewById(R.id.charsRemain)).getText().toString());
        tip.setText("Great stalls");
        assertTrue(submit.isEnabled());
        // Worked limit: the counter starts at 150 remaining. A 150-character tip turns submit off,
        // while 149 characters turn it back on, so the accepted lengths run from 1 to 149.
        tip.setText(String.join("", Collections.nCopies(150, "a")));
        assertFalse(submit.isEnabled());
        tip.setText(String.join("", Collections.nCopies(149, "a")));
        assertTrue(submit.isEnabled());

        // With nobody logged in, the overlay covers the form, and its login button starts
        // LoginActivity for a result.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.overlay).getVisibility());
        mActivity.findViewById(R.id.loginButton).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loggedInPostIsToldAndListed() throws Exception {
        Account ann = new Account();
        ann.setId(1);
        ann.setName("Ann Lee");
        // Logging in through AccountManager before open() makes the activity start without the
        // overlay.
        AccountManager.from(RuntimeEnvironment.getApplication()).login(ann);
        open();
        assertEquals(View.GONE, mActivity.findViewById(R.id.overlay).getVisibility());

        ((EditText) mActivity.findViewById(R.id.quickTip)).setText("Try the cider");
        mActivity.findViewById(R.id.submitButton).performClick();
        final ListView list = (ListView) mActivity.findViewById(R.id.listView);
        // The post answers asynchronously. The adapter count includes header and footer views, so
        // the list holds a check-in only once the count exceeds both.
        ApiServer.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        assertEquals(mActivity.getString(R.string.check_in_posted), ShadowToast.getTextOfLatestToast());
        // The first real item sits right after the headers, so its position equals the header
        // count.
        CheckIn first = (CheckIn) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("Try the cider", first.getQuickTip());
        assertEquals("Ann Lee", first.getName());
    }
}
