/*
 * Stacks the map, a transparent trace layer and a toggle button in one frame, and keeps two pieces
 * of shared state: markers mapped to their items in insertion order, and the traced area in
 * degrees. A finger stroke is collected in screen pixels by the inner view and turned into degrees
 * through the map's projection when the finger lifts. From then on addMarker drops items outside
 * the area and getLatLngBounds reports the area's box. The camera listener, finishDraw and
 * clearDraw all call the region listener, so the caller can reload items and add markers again.
 */
package com.garbetra.ui.fragment.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.fragment.NearbyFragment;
import com.garbetra.util.EDirColorTheme;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of nearby modules: a marker per item, a tap on a marker's info window opens the module,
 * and the user can trace an area with a finger to keep only the items inside it. Every change of
 * what the map shows is reported to its listener.
 */
public class MapFragment extends SupportMapFragment {

    /**
     * Called after each camera move, and when an area is traced or cleared.
     */
    public interface OnVisibleRegionChangeListener {
        void onVisibleRegionChanged();
    }

    /**
     * Zoom level for the first camera move onto the last known location in onViewCreated.
     */
    private static final float ZOOM_NEAR_ME = 12;
    /**
     * Pixels kept free around the markers' bounds by showAllMarkers.
     */
    private static final int MARKERS_PADDING = 48;

    /**
     * A LinkedHashMap keeps insertion order, so getItems and the index passed on an info-window
     * tap follow the order in which markers were added.
     */
    private final Map<Marker, MapItem> mItems = new LinkedHashMap<>();
    private OnVisibleRegionChangeListener mListener;
    /**
     * Set only when the hosting activity implements the interface; otherwise taps on info windows
     * do nothing.
     */
    private OnModuleSelectionListener mModuleListener;
    private DrawView mDrawView;
    private Button mDrawButton;
    /** The traced area in degrees, or null while none is drawn. */
    private List<LatLng> mPolygon;

    public void setOnVisibleRegionChangeListener(OnVisibleRegionChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnModuleSelectionListener) mModuleListener = (OnModuleSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In a FrameLayout later children draw above earlier ones, so the trace layer sits over
        // the map and the button over both.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(super.onCreateView(inflater, root, savedInstanceState));
        mDrawView = new DrawView(inflater.getContext());
        // The trace layer covers the whole frame but returns false from onTouchEvent while not
        // tracing, so touches then reach the map below it.
        root.addView(mDrawView);
        mDrawButton = new Button(inflater.getContext());
        // The label follows whether an area is already traced, which can be the case when the view
        // is built again for the same fragment.
        mDrawButton.setText(isMapDraw() ? R.string.clear_area : R.string.draw_area);
        mDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: with an area it clears it, and without one it arms the trace
                // layer for the next stroke; the label changes only when that stroke finishes.
                if (isMapDraw()) clearDraw();
                else mDrawView.mTracing = true;
            }
        });
        root.addView(mDrawButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleMap map = getMap();
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // Redrawn on every camera move so that onDraw projects the area's degrees onto the
                // new screen positions.
                mDrawView.invalidate();
                if (mListener != null) mListener.onVisibleRegionChanged();
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // A marker that addMarker did not place gives null and is ignored.
                MapItem item = mItems.get(marker);
                if (item != null && mModuleListener != null) {
                    // The index is found by copying the values in insertion order and scanning
                    // with indexOf; an item added twice gets its first index.
                    mModuleListener.onModuleSelected(new ArrayList<>(mItems.values()).indexOf(item), item);
                }
            }
        });
        // Without a last known location the camera keeps the map's default position.
        if (LocationUtils.LAST_LOCATION != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtils.LAST_LOCATION.getLatitude(),
                    LocationUtils.LAST_LOCATION.getLongitude()), ZOOM_NEAR_ME));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on the map, the parent's button offers the list again (the list sets it to the map).
        if (getParentFragment() instanceof NearbyFragment) {
            ((NearbyFragment) getParentFragment()).setModeListLabel(R.string.view_as_list);
        }
    }

    /** Puts the item on the map, unless a traced area leaves it out. */
    public void addMarker(MapItem item) {
        // Items outside the area get no marker and are not put in mItems, so getItems leaves them
        // out as well.
        if (!isItemInPolygon(item)) return;
        Marker marker = getMap().addMarker(new MarkerOptions()
                .position(new LatLng(item.getLatitude(), item.getLongitude()))
                .title(item.getTitle())
                .snippet(item.getLocationInformation())
                .icon(BitmapDescriptorFactory.fromBitmap(EDirColorTheme.makeNormalBmpIcon(getActivity(), icon(item)))));
        mItems.put(marker, item);
    }

    /**
     * Event, Classified and Deal are tested in that order; any other item gets the listings icon.
     */
    private static int icon(MapItem item) {
        if (item instanceof Event) return R.drawable.ic_events;
        if (item instanceof Classified) return R.drawable.ic_classifieds;
        if (item instanceof Deal) return R.drawable.ic_deals;
        return R.drawable.ic_listings;
    }

    public void removeAllMarkers() {
        // clear() removes every marker from the map, and mItems is emptied with it so no marker
        // keys are left over; the traced area is kept.
        getMap().clear();
        mItems.clear();
    }

    /** Moves the camera so that every marker shows. */
    public void showAllMarkers() {
        // A LatLngBounds builder with no points cannot build, so with no markers the camera stays
        // where it is.
        if (mItems.isEmpty()) return;
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (Marker marker : mItems.keySet()) bounds.include(marker.getPosition());
        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), MARKERS_PADDING));
    }

    public ArrayList<Module> getItems() {
        // A new list on each call, in insertion order; changing it does not touch the map.
        return new ArrayList<Module>(mItems.values());
    }

    /** The traced area's bounds, or else what the map shows. */
    public LatLngBounds getLatLngBounds() {
        // With no area traced the bounds come from the current camera, so they change with every
        // pan and zoom.
        if (mPolygon == null) return getMap().getProjection().getVisibleRegion().latLngBounds;
        // With an area the camera is ignored: the box holds every vertex, e.g. vertices at
        // latitudes 10, 12, 11 and longitudes 20, 25, 22 give latitudes 10 to 12 and longitudes 20
        // to 25.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng point : mPolygon) bounds.include(point);
        return bounds.build();
    }

    public boolean isMapDraw() {
        return mPolygon != null;
    }

    /** Whether the item lies in the traced area; with none traced, every item does. */
    public boolean isItemInPolygon(MapItem item) {
        if (mPolygon == null) return true;
        boolean inside = false;
        double x = item.getLongitude(), y = item.getLatitude();
        // Even-odd ray test: each edge from vertex j to vertex i is checked, with j starting at
        // the last vertex so the closing edge counts too, and each crossing of a ray toward larger
        // longitudes flips the result.
        for (int i = 0, j = mPolygon.size() - 1; i < mPolygon.size(); j = i++) {
            LatLng a = mPolygon.get(i), b = mPolygon.get(j);
            // An edge counts only if one end is above the item's latitude and the other is not,
            // which also skips flat edges and avoids dividing by zero. The second test checks that
            // the edge lies east of the item at that latitude. Example: square (lat,lng)
            // (0,0),(0,2),(2,2),(2,0), item at (1,1): only the edges at lng 2 and lng 0 span lat
            // 1, only lng 2 is east, one crossing, inside.
            if ((a.latitude > y) != (b.latitude > y)
                    && x < (b.longitude - a.longitude) * (y - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    private void finishDraw(List<Point> points) {
        // Fewer than three points enclose no area. A tap gives only the down and up points, two,
        // so it leaves no area and the button still offers to draw.
        if (points.size() < 3) return;
        mPolygon = new ArrayList<>();
        // Pixels become degrees through the projection at this moment, so the area stays fixed on
        // the ground when the camera moves later.
        for (Point point : points) mPolygon.add(getMap().getProjection().fromScreenLocation(point));
        mDrawButton.setText(R.string.clear_area);
        // The listener is told so it can reload for the new bounds; markers already on the map are
        // not removed here.
        if (mListener != null) mListener.onVisibleRegionChanged();
    }

    private void clearDraw() {
        mPolygon = null;
        // The path must be reset here because onDraw rebuilds it only while an area exists;
        // otherwise the old outline would stay on screen.
        mDrawView.mPath.reset();
        mDrawView.invalidate();
        mDrawButton.setText(R.string.draw_area);
        if (mListener != null) mListener.onVisibleRegionChanged();
    }

    /** Takes the finger's trace while tracing, and shows the traced line. */
    private class DrawView extends View {
        /**
         * Screen pixels. While tracing it follows the finger, and once an area exists onDraw
         * rebuilds it from mPolygon.
         */
        final Path mPath = new Path();
        /**
         * Every touch point of the current stroke (down, moves and up), handed to finishDraw when
         * the finger lifts.
         */
        final List<Point> mPoints = new ArrayList<>();
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set by the button and cleared on finger up; while false, touches fall through to the
         * map.
         */
        boolean mTracing;

        DrawView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6);
            mPaint.setColor(Color.RED);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mTracing) return false;
            Point point = new Point((int) event.getX(), (int) event.getY());
            // Other actions, such as a cancel, still add their point but neither close the path
            // nor end tracing.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPoints.clear();
                    mPath.reset();
                    mPath.moveTo(point.x, point.y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(point.x, point.y);
                    break;
                case MotionEvent.ACTION_UP:
                    // Closing joins the last point back to the first, so the stroke shows as an
                    // outline.
                    mPath.close();
                    mTracing = false;
                    break;
            }
            mPoints.add(point);
            invalidate();
            // finishDraw runs after the lift point has been added, so that position is part of the
            // area.
            if (!mTracing) finishDraw(mPoints);
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A traced area is drawn from its degrees, so that it keeps its place as the camera moves.
            if (mPolygon != null) {
                Projection projection = getMap().getProjection();
                mPath.reset();
                for (int i = 0; i < mPolygon.size(); i++) {
                    Point p = projection.toScreenLocation(mPolygon.get(i));
                    if (i == 0) mPath.moveTo(p.x, p.y);
                    else mPath.lineTo(p.x, p.y);
                }
                mPath.close();
            }
            // While tracing with no area yet, this draws the raw finger path.
            canvas.drawPath(mPath, mPaint);
        }
    }
}
