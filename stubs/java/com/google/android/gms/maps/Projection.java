// Stand-in for the Google Maps Android API (not served by any registry): converts between screen
// pixels and degrees on a Web Mercator map of the camera's zoom, 256 pixels wide at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition mCamera;
    private final int mWidth, mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    /** x of a longitude, 0 to 1 across the world. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** y of a latitude, 0 at the north edge of the world to 1 at the south. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(mCamera.zoom);
        return latLng(x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / world,
                y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / world);
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldSize(mCamera.zoom);
        return new Point((int) Math.round(mWidth / 2.0 + (x(location.longitude) - x(mCamera.target.longitude)) * world),
                (int) Math.round(mHeight / 2.0 + (y(location.latitude) - y(mCamera.target.latitude)) * world));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, mHeight)),
                fromScreenLocation(new Point(mWidth, 0))));
    }
}
