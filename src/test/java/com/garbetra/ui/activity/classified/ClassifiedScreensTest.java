/*
 * Robolectric tests of the classified and deal screens against the local API server. open() builds
 * any activity from an intent retargeted to it, and tap() clicks a list row. rows() waits until
 * the list holds enough items and then reads their titles or category names. Following a tap means
 * passing the next started intent to open() again. The tests cover category drill-down, keyword
 * and place search, the detail screen's price, contacts, tags and rich description, a deal leading
 * to its listing, and answers that arrive after a screen has been left.
 */
package com.garbetra.ui.activity.classified;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServer;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.deal.DealResultActivity;
import com.garbetra.ui.activity.listing.ListingActivity;
import com.garbetra.ui.fragment.classified.ClassifiedOverviewFragment;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassifiedScreensTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.startWithConfiguration();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass replaces any component already on the intent, so an intent taken from
        // getNextStartedActivity can be opened as it is.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static List<String> rows(Activity activity, final int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter counts footer views but they are not items, so both the wait and the loop
        // leave them out.
        ApiServer.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Category screens list Category items and result screens list Module items, so the
            // row text is a title or a name depending on the type.
            rows.add(item instanceof Module ? ((Module) item).getTitle() : ((Category) item).getName());
        }
        return rows;
    }

    private static void tap(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    private static ClassifiedActivity classified(long id) throws Exception {
        final ClassifiedActivity activity = open(ClassifiedActivity.class,
                new Intent().putExtra(ClassifiedActivity.EXTRA_CLASSIFIED_ID, id));
        // The title view can be absent until the classified's content has been added, so the null
        // check must come before its length is read.
        ApiServer.waitFor(() -> activity.findViewById(R.id.title) != null
                && ((TextView) activity.findViewById(R.id.title)).length() > 0);
        return activity;
    }

    @Test
    public void categoriesDrillDownToALeafsResults() throws Exception {
        // An empty intent opens the top level of categories.
        ClassifiedCategoryActivity top = open(ClassifiedCategoryActivity.class, new Intent());
        assertEquals(List.of("Vehicles", "Furniture"), rows(top, 2));
        tap(top, 0);
        // The intent started by the tap is opened as the next screen, so the drill-down carries
        // the app's own extras.
        ClassifiedCategoryActivity vehicles = open(ClassifiedCategoryActivity.class, shadowOf(top).getNextStartedActivity());
        assertEquals(List.of("Bicycles", "Cars"), rows(vehicles, 2));
        tap(vehicles, 0);
        // Tapping a leaf category leads to a results screen rather than another category screen.
        Intent bicycles = shadowOf(vehicles).getNextStartedActivity();
        assertEquals(ClassifiedResultActivity.class.getName(), bicycles.getComponent().getClassName());
        assertEquals(List.of("City bicycle"), rows(open(ClassifiedResultActivity.class, bicycles), 1));
    }

    @Test
    public void keywordAndPlaceSearchNamesBothInTheSubtitle() throws Exception {
        ClassifiedResultActivity results = open(ClassifiedResultActivity.class, new Intent()
                .putExtra(ClassifiedResultActivity.EXTRA_KEYWORD, "table")
                .putExtra(ClassifiedResultActivity.EXTRA_LOCATION, "Lakeside"));
        assertEquals(List.of("Oak table"), rows(results, 1));
        // The subtitle joins the keyword and the place as "keyword in place".
        assertEquals("table in Lakeside", results.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void classifiedScreenShowsPriceAndOnlyValidContacts() throws Exception {
        ClassifiedActivity bicycle = classified(1);
        // The price is formatted with two decimals in the default locale, so 12.5 shows as 12.50
        // where the decimal mark is a dot.
        assertEquals(String.format("%.2f", 12.5), ((TextView) bicycle.findViewById(R.id.price)).getText().toString());
        assertEquals("$", ((TextView) bicycle.findViewById(R.id.currency)).getText().toString());
        assertEquals(View.VISIBLE, bicycle.findViewById(R.id.emailButton).getVisibility());
        assertEquals(View.VISIBLE, bicycle.findViewById(R.id.callClassified).getVisibility());
        // A tag opens the results of its category.
        ((ViewGroup) bicycle.findViewById(R.id.tags)).getChildAt(0).performClick();
        Intent tag = shadowOf(bicycle).getNextStartedActivity();
        assertEquals(ClassifiedResultActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("Bicycles", ((Category) tag.getParcelableExtra(ClassifiedResultActivity.EXTRA_CATEGORY)).getName());

        ClassifiedActivity table = classified(2);
        // The second classified has no price and no usable contacts, so all four views are gone.
        assertEquals(View.GONE, table.findViewById(R.id.price).getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.priceLabel).getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.emailButton).getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.callClassified).getVisibility());
    }

    @Test
    public void aDealOpensItsListingWithTheDealFlag() throws Exception {
        Category breakfast = new Category();
        breakfast.setId(31);
        breakfast.setName("Breakfast");
        DealResultActivity deals = open(DealResultActivity.class,
                new Intent().putExtra(DealResultActivity.EXTRA_CATEGORY, breakfast));
        assertEquals(List.of("Two croissants for one"), rows(deals, 1));
        tap(deals, 0);
        Intent listing = shadowOf(deals).getNextStartedActivity();
        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        // The listing extra is read as a long, with 0 as the default when it is absent.
        assertEquals(1, listing.getLongExtra(ListingActivity.EXTRA_LISTING, 0));
        assertEquals(true, listing.getBooleanExtra(ListingActivity.EXTRA_DEAL, false));
    }

    @Test
    public void aRichDescriptionReachesTheWebViewUnescaped() throws Exception {
        Configuration conf = ConfigurationManager.from(RuntimeEnvironment.getApplication()).restore();
        // With HTML rich text turned on, the description is shown in a WebView. The check is on
        // the raw data passed to loadDataWithBaseURL.
        conf.setHtmlRickText(true);
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).save(conf);
        WebView description = (WebView) classified(1).findViewById(R.id.description);
        assertEquals("Three gears, new tyres.", shadowOf(description).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void answersAfterTheScreenIsLeftChangeNothing() throws Exception {
        Intent one = new Intent(RuntimeEnvironment.getApplication(), ClassifiedActivity.class)
                .putExtra(ClassifiedActivity.EXTRA_CLASSIFIED_ID, 1L);
        // The classified comes after the screen's state was saved.
        final ActivityController<ClassifiedActivity> saved = Robolectric.buildActivity(ClassifiedActivity.class, one)
                .create().start().resume().pause().stop().saveInstanceState(new android.os.Bundle());
        // The test passes once the fragment shows up in the container after the state was saved,
        // with no exception thrown along the way.
        ApiServer.waitFor(() -> saved.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);

        // A classified fetched by its id comes after its screen has gone.
        ActivityController<ClassifiedActivity> gone = Robolectric.buildActivity(ClassifiedActivity.class, new Intent()).create();
        gone.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, ClassifiedOverviewFragment.newInstance(1L)).commit();
        gone.get().getSupportFragmentManager().executePendingTransactions();
        // The screen is destroyed before the fetch answers. The sleep and idle then let the late
        // answer reach the main thread, where it must not throw.
        gone.destroy();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A screen left before its fetch fails shows no dialog; one still open does.
        ClientRequest.API_URL = "http://127.0.0.1:1/API/api3.php";
        // This screen is finished at once, so its failed fetch must show no dialog.
        Robolectric.buildActivity(ClassifiedActivity.class, one).create().get().finish();
        // This screen stays open, so its failed fetch shows a dialog.
        open(ClassifiedActivity.class, one);
        ApiServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the first dialog appears, the test sleeps and idles again so that a late dialog
        // from the finished screen would also be counted. Exactly one dialog must have been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
