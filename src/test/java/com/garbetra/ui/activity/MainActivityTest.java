/*
 * Robolectric tests of the main screen. It loads the site configuration, fills the navigation list
 * with one Tab per screen, and either swaps a fragment into the container or starts an activity
 * when a tab is picked. launch() builds the activity and waits for the navigation adapter, which
 * the failure test shows stays null until a configuration has loaded. select() clicks a tab by
 * label and idles the main looper so the fragment change has run. Further tests cover retrying a
 * failed load, the account tab following login, favorites pages per module, the block views of a
 * custom page and the events home.
 */
package com.garbetra.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServer;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.activity.classified.ClassifiedCategoryActivity;
import com.garbetra.ui.activity.deal.DealCategoryActivity;
import com.garbetra.ui.activity.event.EventCategoryActivity;
import com.garbetra.ui.fragment.CustomFragment;
import com.garbetra.ui.fragment.FavoriteFragment;
import com.garbetra.ui.fragment.NearbyFragment;
import com.garbetra.ui.fragment.account.LoggedInFragment;
import com.garbetra.ui.fragment.account.LoginFragment;
import com.garbetra.ui.fragment.event.EventHomeFragment;
import com.garbetra.util.AccountManager;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.FavoriteUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can pause and resume the activity to make its screens reload.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Uses start() rather than startWithConfiguration(); the first test then checks the
        // configuration the activity loads and saves itself.
        ApiServer.start();
    }

    private void launch() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Until the configuration arrives the adapter is null. The retry test relies on it staying
        // null after a failure.
        ApiServer.waitFor(() -> navigation().getAdapter() != null);
    }

    private ListView navigation() {
        return (ListView) mActivity.findViewById(R.id.navigation);
    }

    private Fragment select(String label) {
        ListView nav = navigation();
        for (int i = 0; i < nav.getAdapter().getCount(); i++) {
            // Clicks every tab whose label matches. The labels asserted below are all distinct, so
            // at most one click happens. An unknown label clicks nothing and returns whatever
            // fragment is current.
            if (((Tab) nav.getAdapter().getItem(i)).getLabel().equals(label)) nav.performItemClick(null, i, i);
        }
        // The click's fragment change is not applied until the main looper runs it, so the looper
        // is idled before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void loadsTheConfigurationAndOffersItsTabsOpeningTheFirst() throws Exception {
        launch();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < navigation().getAdapter().getCount(); i++) {
            labels.add(((Tab) navigation().getAdapter().getItem(i)).getLabel());
        }
        // Listings and articles have no screen of their own in the navigation.
        assertEquals(List.of("Nearby", "Favorites", "Account", "Welcome", "Events", "Classifieds", "Deals"), labels);
        // The first tab's screen is already open without any click.
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NearbyFragment);
        // The loaded configuration is also saved, since restoring it from ConfigurationManager
        // yields its distance label.
        assertEquals("mi", ConfigurationManager.from(mActivity).restore().getDistanceLabel());
    }

    @Test
    public void eachTabShowsItsScreen() throws Exception {
        launch();
        assertTrue(select("Favorites") instanceof FavoriteFragment);
        assertTrue(select("Account") instanceof LoginFragment);
        assertTrue(select("Welcome") instanceof CustomFragment);
        assertTrue(select("Events") instanceof EventHomeFragment);
        // Classifieds and Deals open activities rather than fragments, so the check is on the next
        // started activity.
        select("Classifieds");
        assertEquals(ClassifiedCategoryActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        select("Deals");
        assertEquals(DealCategoryActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select("Nearby") instanceof NearbyFragment);
    }

    @Test
    public void failedConfigurationOffersARetryThatWorks() throws Exception {
        String url = ClientRequest.API_URL;
        // Points the client at port 1 on the loopback address, where the configuration request
        // fails and the error dialog is shown.
        ClientRequest.API_URL = "http://127.0.0.1:1/API/api3.php";
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        ApiServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.configuration_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(navigation().getAdapter());

        // The working URL is restored before the retry, so the positive button's new request
        // reaches the local server and all seven tabs appear.
        ClientRequest.API_URL = url;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ApiServer.waitFor(() -> navigation().getAdapter() != null);
        assertEquals(7, navigation().getAdapter().getCount());
    }

    @Test
    public void accountTabFollowsTheLoginState() throws Exception {
        launch();
        Account ann = new Account();
        ann.setName("Ann Lee");
        ann.setEmail("ann@example.com");
        // Logging in before choosing the tab makes it show LoggedInFragment with the account's
        // name and e-mail.
        AccountManager.from(mActivity).login(ann);
        Fragment loggedIn = select("Account");
        assertTrue(loggedIn instanceof LoggedInFragment);
        assertEquals("Ann Lee", ((TextView) mActivity.findViewById(R.id.nameView)).getText().toString());
        assertEquals("ann@example.com", ((TextView) mActivity.findViewById(R.id.emailView)).getText().toString());

        // Logging out swaps the container back to LoginFragment once the looper idles.
        mActivity.findViewById(R.id.logoutButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
    }

    @Test
    public void favoritesShowPerModuleAndForgetRemovedOnes() throws Exception {
        // Favorites are stored before launch, so the pages find them on first load. Both favorites
        // have id 1 but different modules, and each must land only on its own page.
        FavoriteUtil favorites = new FavoriteUtil(RuntimeEnvironment.getApplication());
        Listing bakery = new Listing();
        bakery.setId(1);
        bakery.setTitle("North Star Bakery");
        Event jazz = new Event();
        jazz.setId(1);
        jazz.setTitle("Riverside Jazz Night");
        favorites.saveFavorite(bakery);
        favorites.saveFavorite(jazz);
        launch();
        select("Favorites");
        final ViewPager pager = (ViewPager) mActivity.findViewById(R.id.viewpager);
        // Pages follow the configuration's tabs: events, classifieds, deals, listings, articles.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Events", pager.getAdapter().getPageTitle(0));
        // Event favorites fill page 0 and listing favorites fill page 3, following the page order
        // given above.
        ApiServer.waitFor(() -> titles(page(pager, 0)).equals(List.of("Riverside Jazz Night"))
                && titles(page(pager, 3)).equals(List.of("North Star Bakery")));

        favorites.removeFavorite(bakery);
        // Pausing and resuming makes the pages reload, so the removed listing drops out while the
        // event stays.
        mController.pause().resume();
        ApiServer.waitFor(() -> titles(page(pager, 3)).isEmpty());
        assertEquals(List.of("Riverside Jazz Night"), titles(page(pager, 0)));
    }

    private ListFragment page(ViewPager pager, int position) {
        // Finds a page's list by the tag that the support FragmentPagerAdapter gives its
        // fragments, which is made of the pager id and the position.
        return (ListFragment) ((FavoriteFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    private static List<String> titles(ListFragment page) {
        List<String> titles = new ArrayList<>();
        // A page not yet created or not yet loaded counts as empty. This lets the wait conditions
        // above be checked before the page exists without a null error.
        if (page == null || page.getListAdapter() == null) return titles;
        for (int i = 0; i < page.getListAdapter().getCount(); i++) {
            titles.add(((com.garbetra.lib.api.client.model.Module) page.getListAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void customPageAddsAViewPerBlock() throws Exception {
        // Sends plain HTTP through a proxy at the local server's port, so the custom page's
        // requests to other hosts are also answered locally. The finally block clears both
        // properties again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ApiServer.start()));
        try {
            launch();
            select("Welcome");
            final ViewGroup blocks = (ViewGroup) mActivity.findViewById(R.id.nonVideoLayout).findViewById(R.id.container);
            // Seven blocks give seven child views. The fourth, at index 3, is a quote with its
            // cite and text.
            ApiServer.waitFor(() -> blocks.getChildCount() == 7);
            assertEquals("Welcome", mActivity.getSupportActionBar().getTitle().toString());
            assertEquals("Town motto", ((TextView) blocks.getChildAt(3).findViewById(R.id.cite)).getText().toString());
            assertEquals("A town that bakes together stays together.",
                    ((TextView) blocks.getChildAt(3).findViewById(R.id.tw_feed_text)).getText().toString());
            // 480x270 video scaled to the screen's width.
            int width = mActivity.getResources().getDisplayMetrics().widthPixels;
            assertEquals(width, blocks.getChildAt(5).getLayoutParams().width);
            // Worked example: on a screen 480 pixels wide the scale is 1 and the height is 270. On
            // a screen 720 pixels wide the scale is 1.5 and the height is ceil(405) = 405.
            assertEquals((int) Math.ceil(270 * (width / 480f)), blocks.getChildAt(5).getLayoutParams().height);
            // The last block's view is added but hidden.
            assertEquals(View.GONE, blocks.getChildAt(6).getVisibility());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void eventsHomeListsCategoriesAndFeaturedEvents() throws Exception {
        launch();
        // Paused before either answer, the screen still gets both.
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new EventHomeFragment()).commit();
        // executePendingTransactions creates the fragment now, so the pause comes before its two
        // requests can answer.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        mController.pause().resume();
        final ListView list = (ListView) mActivity.findViewById(R.id.listView);
        // The header, six categories, the featured label and two featured events.
        ApiServer.waitFor(() -> list.getAdapter().getCount() == 1 + 6 + 1 + 2);
        // Position 8 is the first featured event: the header is at 0, the categories at 1 to 6 and
        // the label at 7.
        assertEquals("Riverside Jazz Night", ((Event) list.getItemAtPosition(8)).getTitle());

        // Clicking the header opens NearbyActivity, with the Event class as the module extra.
        list.performItemClick(null, 0, 0);
        Intent nearby = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NearbyActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals(Event.class, nearby.getSerializableExtra("module"));

        // The sixth category stands for all of them.
        list.performItemClick(null, 6, 6);
        Intent categories = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EventCategoryActivity.class.getName(), categories.getComponent().getClassName());
        // For the sixth category row the activity receives a category with id 0.
        assertEquals(0, ((Category) categories.getParcelableExtra(EventCategoryActivity.EXTRA_CATEGORY)).getId());
    }
}
