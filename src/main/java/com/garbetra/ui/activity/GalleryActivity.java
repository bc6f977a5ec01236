/*
 * Reads a title and a list of Photo parcelables from the intent and shows each photo as an image
 * row in a ListView built in code, with AQuery loading the images.
 */
package com.garbetra.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.model.Photo;

import java.util.ArrayList;

/**
 * A module's photos, one under the other, under the module's title.
 */
public class GalleryActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PHOTOS = "photos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFinishOnUp();
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        // A missing extra becomes an empty list, so the adapter never gets null.
        ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);
        ListView list = new ListView(this);
        // Resource id 0 is never inflated, because getView is overridden and builds its own
        // ImageView.
        list.setAdapter(new ArrayAdapter<Photo>(this, 0, photos != null ? photos : new ArrayList<Photo>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are always ImageViews made here, so the cast holds; AQuery then
                // replaces the old image.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // Keeps the image's aspect ratio when it is scaled to the row width.
                view.setAdjustViewBounds(true);
                // Opaque light grey shown behind the image, including while it loads.
                view.setBackgroundColor(0xffe0e0e0);
                view.setContentDescription(getItem(position).getCaption());
                new AQuery(view).image(getItem(position).getImageUrl(), App.imageOpts);
                return view;
            }
        });
        setContentView(list);
    }
}
