// Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry). The
// stand-in device has Play services: location is read through Android's LocationManager.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, unlike Play services, which checks the device.
        return ConnectionResult.SUCCESS;
    }

    /** The notices of the open-source libraries that the app bundles, as their POMs name them. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Android AppCompat Library v7 23.2.1: The Apache Software License, Version 2.0\n\n"
                + "Android Support Library v4 23.2.1: The Apache Software License, Version 2.0\n\n"
                + "Facebook-Android-SDK 3.23.1: The Apache Software License, Version 2.0\n\n"
                + "Bolts-Android 1.1.4: BSD 2-Clause License\n\n"
                + "android-query 0.25.9: The Apache Software License, Version 2.0\n\n"
                + "jackson-databind 2.17.2: The Apache Software License, Version 2.0\n\n"
                + "Guava: Google Core Libraries for Java 33.3.1-jre: Apache License, Version 2.0\n\n"
                + "commonmark-java core 0.24.0: BSD-2-Clause\n";
    }
}
