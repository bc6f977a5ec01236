package com.garbetra.location;

import android.location.Location;

/**
 * Shared state that LocationHelper writes and any class may read.
 */
public class LocationUtils {

    /** The device's latest location, or null until one is known. */
    public static Location LAST_LOCATION;
}
