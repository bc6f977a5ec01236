// Stand-in for the Google Maps Android API (not served by any registry). It draws no tiles: it
// keeps the camera, the markers and the listeners, reports what its view shows through its
// Projection, pans when a finger drags it, and turns taps into marker, info window and map clicks.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements View.OnTouchListener {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Size used until the map's view is laid out. */
    private static final int DEFAULT_SIZE = 512;
    /** How far from a marker, in pixels, a tap still hits it. */
    private static final int TOUCH_SLOP = 24;

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private View mView;
    private Marker mInfoWindowMarker;
    private float mDownX, mDownY, mLastX, mLastY;

    private OnMapClickListener mOnMapClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    /** Like the real map, it reports its camera once its view is first laid out. */
    void attach(View view) {
        mView = view;
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldRight - oldLeft == 0 && right - left > 0) reportCamera();
            }
        });
    }

    private int width() {
        return mView != null && mView.getWidth() > 0 ? mView.getWidth() : DEFAULT_SIZE;
    }

    private int height() {
        return mView != null && mView.getHeight() > 0 ? mView.getHeight() : DEFAULT_SIZE;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, width(), height());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.mMove.apply(mCamera, width(), height());
        boolean changed = !next.target.equals(mCamera.target) || next.zoom != mCamera.zoom;
        mCamera = next;
        if (changed) reportCamera();
    }

    /** Like the real map, listeners hear of a move after the call returns. */
    private void reportCamera() {
        final CameraPosition position = mCamera;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) mOnCameraChangeListener.onCameraChange(position);
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, where the real map animates the move.
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The stand-in map draws no location dot.
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mUiSettings.mScrollGestures) {
                    Point center = new Point((int) (width() / 2 - (event.getX() - mLastX)),
                            (int) (height() / 2 - (event.getY() - mLastY)));
                    moveCamera(CameraUpdateFactory.newLatLng(getProjection().fromScreenLocation(center)));
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < TOUCH_SLOP && Math.abs(event.getY() - mDownY) < TOUCH_SLOP) {
                    tap(new Point((int) event.getX(), (int) event.getY()));
                }
                return true;
            default:
                return false;
        }
    }

    /** A first tap on a marker opens its info window; a tap on the open window clicks it. */
    private void tap(Point point) {
        Projection projection = getProjection();
        Marker hit = null;
        for (int i = mMarkers.size() - 1; i >= 0 && hit == null; i--) {
            Point p = projection.toScreenLocation(mMarkers.get(i).getPosition());
            // A hit is any point within a fixed square around the marker's position, where the
            // real map tests the marker's drawn icon.
            if (Math.abs(p.x - point.x) <= TOUCH_SLOP && Math.abs(p.y - point.y) <= TOUCH_SLOP) hit = mMarkers.get(i);
        }
        if (hit == null) {
            mInfoWindowMarker = null;
            if (mOnMapClickListener != null) mOnMapClickListener.onMapClick(projection.fromScreenLocation(point));
        } else if (hit == mInfoWindowMarker) {
            if (mOnInfoWindowClickListener != null) mOnInfoWindowClickListener.onInfoWindowClick(hit);
        } else if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(hit)) {
            // Only records the open window; by default the real map also draws it and centres the
            // camera on the marker.
            mInfoWindowMarker = hit;
        }
    }
}
