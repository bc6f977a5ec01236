// Stand-in for the Google Maps Android API (not served by any registry): a fragment whose view is
// a plain coloured panel standing for the map, driven by the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xd8));
        mMap.attach(view);
        return view;
    }

    /**
     * Never null; the real one is null before onCreateView.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
