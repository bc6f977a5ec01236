/*
 * Exercises the nearby screen, which searches a chosen module around the device's location, puts
 * the results on a map or in a list and counts them in a drop-box label. Each test fixes the
 * location, opens the screen for a module class or for the default, and waits for the label to
 * report results. The helpers then read the label, the child map fragment, the mode button and the
 * drawn outline. The tests cover switching modules, following the stored configuration's tabs,
 * paging in list mode, limiting results to a hand-drawn area and keyword search.
 */
package com.garbetra.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garbetra.ApiServer;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.activity.NearbyActivity;
import com.garbetra.ui.fragment.map.MapFragment;
import com.garbetra.ui.widget.CustomDropBox;
import com.garbetra.util.ConfigurationManager;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPath;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {

    private NearbyActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ApiServer.startWithConfiguration();
        // A fixed last location at latitude 40, longitude -75 makes every search centre on the
        // same spot, so the counts and titles below are stable.
        Location here = new Location("gps");
        here.setLatitude(40.0);
        here.setLongitude(-75.0);
        LocationUtils.LAST_LOCATION = here;
    }

    private NearbyFragment open(Class<? extends Module> module) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class);
        // Without a module class the screen picks its own default module.
        if (module != null) intent.putExtra("module", module);
        mActivity = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
        final NearbyFragment fragment = (NearbyFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The label says "found" only after the first search has answered.
        ApiServer.waitFor(() -> label(fragment).contains("found"));
        return fragment;
    }

    private static String label(NearbyFragment fragment) {
        return ((CustomDropBox) fragment.getView().findViewById(R.id.moduleSelection)).getText().toString();
    }

    private static MapFragment map(NearbyFragment fragment) {
        // The map is a child fragment found by its tag "map"; list mode uses the tag "list".
        return (MapFragment) fragment.getChildFragmentManager().findFragmentByTag("map");
    }

    private static String modeLabel(NearbyFragment fragment) {
        return ((Button) fragment.getView().findViewById(R.id.viewMode)).getText().toString();
    }

    /** The first corner of the outline that the map's draw layer draws now. */
    private static Point outlineStart(MapFragment map) {
        Canvas canvas = new Canvas();
        ((ViewGroup) map.getView()).getChildAt(1).draw(canvas);
        // Child 1 of the map's root view is the draw layer; drawing it on a shadow canvas records
        // its path, and the first point of the first path is the outline's first corner, cut to
        // whole pixels.
        ShadowPath.Point start = shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints().get(0);
        return new Point((int) start.getX(), (int) start.getY());
    }

    private static List<String> titles(List<Module> modules) {
        List<String> titles = new ArrayList<>();
        for (Module m : modules) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void mapSearchPutsAMarkerPerResultAndCountsThem() throws Exception {
        NearbyFragment fragment = open(Listing.class);
        // Six listings match, but only the first page of five reaches the map.
        assertEquals("6 Listings found in this area", label(fragment));
        // The first page (5 a page) is on the map.
        assertEquals(5, map(fragment).getItems().size());
        for (Module m : map(fragment).getItems()) assertTrue(m instanceof Listing);
    }

    @Test
    public void dropBoxSwitchesTheModuleSearched() throws Exception {
        final NearbyFragment fragment = open(null);
        fragment.getView().findViewById(R.id.moduleSelection).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third choice of the module dialog is Events.
        dialog.getListView().performItemClick(null, 2, 2);
        ApiServer.waitFor(() -> label(fragment).startsWith("3 Events"));
        for (Module m : map(fragment).getItems()) assertTrue(m instanceof Event);
    }

    @Test
    public void modulesFollowEachConfiguration() throws Exception {
        ConfigurationManager manager = ConfigurationManager.from(RuntimeEnvironment.getApplication());
        Configuration conf = manager.restore();
        List<Tab> tabs = conf.getTabs();
        // Without tabs every module stays; without deals they are gone, and back with them.
        conf.setTabs(null);
        manager.save(conf);
        open(null);
        conf.setTabs(new ArrayList<>(tabs));
        // A copy of the tabs is changed, so `tabs` still holds the full list for the last case.
        conf.getTabs().removeIf(tab -> "deals".equals(tab.getLink()));
        manager.save(conf);
        open(null);
        conf.setTabs(tabs);
        manager.save(conf);
        final NearbyFragment fragment = open(null);
        // With the deals tab back, the second module choice searches deals.
        fragment.onItemSelected(1);
        ApiServer.waitFor(() -> label(fragment).contains("Deal"));
    }

    @Test
    public void listModeShowsTheMapsItemsAndPagesOnScrolling() throws Exception {
        NearbyFragment fragment = open(Listing.class);
        fragment.getView().findViewById(R.id.viewMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = ((android.support.v4.app.ListFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("list")).getListView();
        // Laid out, the list shows its end, and the second page comes in.
        list.layout(0, 0, 320, 2000);
        // With a 2000-pixel-tall layout the last row is visible, which loads the second page: six
        // listings plus one further row, the same extra row that appears with three items below.
        ApiServer.waitFor(() -> list.getAdapter().getCount() == 6 + 1);
        // The mode button names the other mode, so in list mode it offers the map.
        assertEquals("View as map", modeLabel(fragment));
        fragment.getView().findViewById(R.id.viewMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("View as list", modeLabel(fragment));
    }

    @Test
    public void drawnAreaKeepsOutsideItemsOff() throws Exception {
        final NearbyFragment fragment = open(Listing.class);
        MapFragment map = map(fragment);
        ViewGroup root = (ViewGroup) map.getView();
        // Child 2 of the map's root view is the button that turns on area drawing.
        root.getChildAt(2).performClick();
        View draw = root.getChildAt(1);
        int w = root.getWidth(), h = root.getHeight();
        // From about -75.02 to the map's middle, -75.0: three listings lie there.
        int west = w * 32 / 100;
        // The corner's map position is taken before drawing, because the map moves once the area
        // is applied.
        LatLng corner = map.getMap().getProjection().fromScreenLocation(new Point(west, 0));
        touch(draw, MotionEvent.ACTION_DOWN, west, 0);
        touch(draw, MotionEvent.ACTION_MOVE, w / 2, 0);
        touch(draw, MotionEvent.ACTION_MOVE, w / 2, h);
        touch(draw, MotionEvent.ACTION_MOVE, west, h);
        touch(draw, MotionEvent.ACTION_UP, west, h);
        assertTrue(map.isMapDraw());
        // With an area drawn, the label names no count.
        ApiServer.waitFor(() -> label(fragment).equals("Listings found in this area"));

        for (Module m : map.getItems()) assertTrue(map.isItemInPolygon((MapItem) m));
        assertEquals(List.of("North Star Bakery", "Mill Street Books", "Town Tailor"), titles(map.getItems()));
        // The map has zoomed to the area's items; the outline follows the area, not the finger.
        Point start = map.getMap().getProjection().toScreenLocation(corner);
        // The map has zoomed to the area's items, so the stored corner no longer falls where the
        // finger started.
        assertNotEquals(new Point(west, 0), start);
        assertEquals(start, outlineStart(map));
        fragment.getView().findViewById(R.id.viewMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((android.support.v4.app.ListFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("list")).getListView();
        // List mode shows the same three items plus the extra row.
        assertEquals(3 + 1, list.getAdapter().getCount());

        // Back on the map, the area is still drawn and the button clears it.
        fragment.getView().findViewById(R.id.viewMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ApiServer.waitFor(() -> label(fragment).equals("Listings found in this area"));
        assertEquals("Clear area", ((Button) ((ViewGroup) map.getView()).getChildAt(2)).getText().toString());
        // After the round trip through list mode, the outline still starts at the stored corner's
        // new screen point.
        assertEquals(map.getMap().getProjection().toScreenLocation(corner), outlineStart(map));
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are both now, and meta state is 0, so each event stands alone
        // with no modifier keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void keywordSearchReachesTheNearbyMap() throws Exception {
        final NearbyFragment fragment = open(Listing.class);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        // The search action swaps the container's fragment for the search form, while `fragment`
        // keeps the nearby screen for the label check.
        SearchFragment search = (SearchFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) search.getView().findViewById(R.id.keyword)).setText("bakery");
        search.getView().findViewById(R.id.searchButton).performClick();
        // The trailing space makes the singular "1 Listing" required, because "1 Listings" would
        // not match.
        ApiServer.waitFor(() -> label(fragment).startsWith("1 Listing "));
        assertEquals(List.of("North Star Bakery"), titles(map(fragment).getItems()));
    }
}
