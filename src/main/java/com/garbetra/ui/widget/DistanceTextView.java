/*
 * Keeps a target point set by init and recomputes the text in update, which runs on init, on
 * attach, and on each "actionLocationChanged" broadcast while attached. Each update reads the
 * shared last location and the stored configuration again, so a unit change shows at the next
 * refresh. The receiver is registered in onAttachedToWindow and unregistered in
 * onDetachedFromWindow, so the two must stay paired.
 */
package com.garbetra.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.location.LocationUtils;
import com.garbetra.util.ConfigurationManager;

import java.util.Locale;

/**
 * How far a point is from the device, in the configuration's distance unit ("mi" or "km"); it
 * refreshes whenever the location changes, and stays empty while the device's location is unknown.
 */
public class DistanceTextView extends TextView {

    /**
     * Length of the international mile in meters.
     */
    private static final double METERS_PER_MILE = 1609.344;

    private double mLatitude;
    private double mLongitude;
    /**
     * False until init runs. Latitude and longitude 0,0 is a real place, so a separate flag marks
     * the point as unset.
     */
    private boolean mInitialized;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public DistanceTextView(Context context) {
        super(context);
    }

    public DistanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mInitialized = true;
        update();
    }

    private void update() {
        Location here = LocationUtils.LAST_LOCATION;
        if (!mInitialized || here == null) {
            setText("");
            return;
        }
        float[] meters = new float[1];
        // Fills meters[0] with the distance over the earth's surface.
        Location.distanceBetween(here.getLatitude(), here.getLongitude(), mLatitude, mLongitude, meters);
        Configuration conf = ConfigurationManager.from(getContext()).restore();
        // Any label other than "mi", in any case, is shown as kilometers under that label; with no
        // configuration or no label, "km" is used.
        String label = conf != null && conf.getDistanceLabel() != null ? conf.getDistanceLabel() : "km";
        double distance = "mi".equalsIgnoreCase(label) ? meters[0] / METERS_PER_MILE : meters[0] / 1000;
        // One decimal in the device locale, e.g. 2500 m shows as "2.5 km", and 3218.688 m with
        // "mi" as "2.0 mi".
        setText(String.format(Locale.getDefault(), "%.1f %s", distance, label));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(mReceiver, new IntentFilter("actionLocationChanged"));
        // Refreshed on attach because location broadcasts sent while detached were not received.
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(mReceiver);
        super.onDetachedFromWindow();
    }
}
