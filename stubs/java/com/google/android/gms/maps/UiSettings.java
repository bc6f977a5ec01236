// Stand-in for the Google Maps Android API (not served by any registry): the map's gesture
// switches; the stand-in map pans with a finger only while scroll gestures are on.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean mScrollGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        // The stand-in map draws no zoom controls.
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        // The stand-in map has no pinch zoom.
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        setScrollGesturesEnabled(enabled);
    }
}
