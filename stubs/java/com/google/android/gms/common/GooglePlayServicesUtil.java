// Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry). No Play
// services library is bundled here, so there are no open-source notices of it to show.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
