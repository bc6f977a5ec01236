/*
 * Tests the location flow under Robolectric with fine location granted and a km distance label
 * saved. A DistanceTextView on a set-up GalleryActivity starts empty. A simulated fix then updates
 * LocationUtils.LAST_LOCATION, ClientRequest.MY_LOCATION and the distance shown. After the
 * activity pauses, further fixes leave the stored location unchanged.
 */
package com.garbetra.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.ui.activity.GalleryActivity;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.util.ConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * Builds a GPS fix at the given point, stamped with the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void deviceLocationIsKeptBroadcastAndShownAsDistance() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Configuration conf = new Configuration();
        conf.setDistanceLabel("km");
        // The distance label comes from the saved configuration, so "km" must be saved before the
        // view formats anything.
        ConfigurationManager.from(app).save(conf);
        // Clears static state left by other tests, so the empty text below reflects a device with
        // no known location.
        LocationUtils.LAST_LOCATION = null;

        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        DistanceTextView distance = new DistanceTextView(controller.get());
        distance.init(40.0, -75.0);
        controller.get().setContentView(distance);
        // With no location known, the view shows no distance.
        assertEquals("", distance.getText().toString());

        Location fed = at(40.1, -75.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fed);
        // Draining the main looper delivers the simulated fix to its listeners.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(fed.getLatitude(), LocationUtils.LAST_LOCATION.getLatitude(), 1e-9);
        // assertSame requires the client to hold the very same Location object, not a copy.
        assertSame(LocationUtils.LAST_LOCATION, ClientRequest.MY_LOCATION);
        // 0.1 degree of latitude from 40.0 to 40.1 is about 11.1 km, shown with one decimal and
        // the saved label.
        assertEquals("11.1 km", distance.getText().toString());

        // Paused, the activity no longer follows the device.
        controller.pause();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(41, -75));
        shadowOf(Looper.getMainLooper()).idle();
        // Still 40.1: the fix at latitude 41 was not taken after the pause.
        assertEquals(40.1, LocationUtils.LAST_LOCATION.getLatitude(), 1e-9);
    }
}
