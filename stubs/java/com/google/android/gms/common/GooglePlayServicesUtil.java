// Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry). The
// stand-in device has Play services: location is read through Android's LocationManager.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No Play services library is bundled here, so there are no open-source notices of it. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
