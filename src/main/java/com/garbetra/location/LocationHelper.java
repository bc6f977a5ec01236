/*
 * The owning activity forwards its lifecycle calls here. onCreate fetches the LocationManager, and
 * onStart checks Google Play services, showing a dialog that leads to its settings page when they
 * are missing. onResume subscribes to every enabled provider, and onPause unsubscribes. Updates
 * arrive in onLocationChanged, which stores the location in a shared static and broadcasts the
 * change. onStart must run before onResume, since onResume does nothing until the availability
 * flag is set; onStop clears the flag again.
 */
package com.garbetra.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.garbetra.R;
import com.garbetra.util.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Follows the device's location while its activity runs: each new location goes into
 * {@link LocationUtils#LAST_LOCATION} and is broadcast as "actionLocationChanged".
 */
public class LocationHelper implements LocationListener {

    /**
     * Request code that ties the settings screen's result back to onActivityResult.
     */
    static final int REQUEST_RESOLUTION = 9000;
    /**
     * Passed to requestLocationUpdates for each provider: 60000 ms (one minute) and 50 m between
     * updates.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 50;

    private final Activity mActivity;
    private LocationManager mLocationManager;
    private boolean mServicesAvailable;

    public LocationHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void onStart() {
        final int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        mServicesAvailable = code == ConnectionResult.SUCCESS;
        if (!mServicesAvailable) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(LocationServiceErrorMessages.getErrorString(mActivity, code))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Google Play services' own settings page may resolve the error.
                            mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.google.android.gms")), REQUEST_RESOLUTION);
                        }
                    })
                    .show();
        }
    }

    public void onResume() {
        if (!mServicesAvailable) return;
        try {
            // Only enabled providers are used; each gets its last known fix checked and then its
            // own subscription with this listener.
            for (String provider : mLocationManager.getProviders(true)) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                // A cached fix is used only when nothing is stored yet or when it is newer, so an
                // older provider cache can't replace a fresher location; a fix timed 1000 is kept
                // over one timed 900.
                if (last != null && (LocationUtils.LAST_LOCATION == null || last.getTime() > LocationUtils.LAST_LOCATION.getTime())) {
                    onLocationChanged(last);
                }
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
            }
        } catch (SecurityException e) {
            Logger.e("No permission to read the location", e);
        }
    }

    public void onPause() {
        // Removes this listener from all providers at once, though it was registered once per
        // provider.
        mLocationManager.removeUpdates(this);
    }

    public void onStop() {
        // Makes onResume skip subscribing until onStart checks the services again.
        mServicesAvailable = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the settings screen returns OK, the check and the subscription are rerun as if the
        // activity had just started.
        if (requestCode == REQUEST_RESOLUTION && resultCode == Activity.RESULT_OK) {
            onStart();
            onResume();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the broadcast so receivers of "actionLocationChanged" read the new value
        // from LocationUtils.
        LocationUtils.LAST_LOCATION = location;
        mActivity.sendBroadcast(new Intent("actionLocationChanged"));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
