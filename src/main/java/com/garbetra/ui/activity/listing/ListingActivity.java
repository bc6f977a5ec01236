/*
 * Requests one listing by id when created and cancels the request when destroyed. On success, show
 * fills the layout: the shared fields through ListingBind, then the description, image, favorite
 * box, the action buttons (each shown only when the listing has usable data for it), a static map
 * and one row per deal. A failed or empty answer closes the screen. With EXTRA_DEAL set, the deals
 * block moves to the top of its parent.
 */
package com.garbetra.ui.activity.listing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.activity.AddReviewActivity;
import com.garbetra.ui.activity.BaseDetailActivity;
import com.garbetra.ui.activity.CheckInActivity;
import com.garbetra.ui.fragment.listing.ListingBind;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.util.EDirColorTheme;
import com.garbetra.util.IntentUtil;
import com.garbetra.util.StringUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * One listing, loaded by the id in "extra:listing"; with "extra:deal" its deals come first.
 */
public class ListingActivity extends BaseDetailActivity implements RequestListener<ListingResult> {

    public static final String EXTRA_LISTING = "extra:listing";
    public static final String EXTRA_DEAL = "extra:deal";

    private ClientRequest<ListingResult> mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing);
        setupFinishOnUp();

        // A missing id extra defaults to 0, and that value is still sent as the request id.
        mRequest = new ClientRequest.Builder<>(ListingResult.class).id(getIntent().getLongExtra(EXTRA_LISTING, 0)).create();
        mRequest.setRequestListener(this);
        mRequest.asyncGet();
    }

    @Override
    protected void onDestroy() {
        // Cancels the request when the activity goes away; onCancel does nothing in that case.
        mRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onSuccess(ListingResult result) {
        // Only the first listing in the results is shown; an unsuccessful or empty answer closes
        // the screen, as a failure does.
        if (result.isSuccess() && result.getResults() != null && !result.getResults().isEmpty()) {
            show(result.getResults().get(0));
        } else {
            finish();
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        finish();
    }

    @Override
    public void onCancel() {
    }

    private void show(final Listing listing) {
        setTitle(listing.getTitle());
        AQuery aq = new AQuery(this);
        // ListingBind fills title, address and distance through this holder of the activity's own
        // views.
        ListingBind.Holder holder = new ListingBind.Holder();
        holder.title = aq.id(R.id.title).getTextView();
        holder.address = aq.id(R.id.address).getTextView();
        holder.distance = (DistanceTextView) aq.id(R.id.distance).getView();
        ListingBind.bind(holder, listing);
        // The second argument hides the description view when the text is empty.
        aq.id(R.id.description).text(listing.getDescription(), true);
        // Hidden unless URLUtil accepts the URL, so an empty or relative image path shows no
        // image.
        if (URLUtil.isValidUrl(listing.getImageUrl())) aq.id(R.id.image).image(listing.getImageUrl(), App.imageOpts);
        else aq.id(R.id.image).gone();
        ((FavoriteCheckBox) aq.id(R.id.favorite).getView()).init(listing);

        // Shown only for a non-empty number that Patterns.PHONE matches as a whole; matches()
        // fails if other text surrounds the number.
        final boolean hasPhone = !TextUtils.isEmpty(listing.getPhone()) && Patterns.PHONE.matcher(listing.getPhone()).matches();
        aq.id(R.id.callButton).visibility(hasPhone ? View.VISIBLE : View.GONE).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openDial(ListingActivity.this, listing.getPhone());
            }
        });
        // Same rule for email: non-empty and matching Patterns.EMAIL_ADDRESS in full.
        boolean hasEmail = !TextUtils.isEmpty(listing.getEmail()) && Patterns.EMAIL_ADDRESS.matcher(listing.getEmail()).matches();
        aq.id(R.id.emailButton).visibility(hasEmail ? View.VISIBLE : View.GONE).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.sendEmail(ListingActivity.this, listing);
            }
        });
        // The button's text is the URL itself, and the button is hidden unless URLUtil accepts it.
        aq.id(R.id.websiteButton).visibility(URLUtil.isValidUrl(listing.getUrl()) ? View.VISIBLE : View.GONE)
                .text(listing.getUrl()).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openUrl(ListingActivity.this, listing.getUrl());
            }
        });

        aq.id(R.id.checkinButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ListingActivity.this, CheckInActivity.class)
                        .putExtra(CheckInActivity.EXTRA_MODULE, (Parcelable) listing));
            }
        });
        aq.id(R.id.reviewButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ListingActivity.this, AddReviewActivity.class)
                        .putExtra(AddReviewActivity.EXTRA_REVIEW_MODULE, ReviewModule.LISTING)
                        .putExtra(AddReviewActivity.EXTRA_MODULE_ID, listing.getId()));
            }
        });

        // Coordinates of exactly (0, 0) count as no place; (0, 12.5) still counts as a place.
        boolean hasPlace = listing.getLatitude() != 0 || listing.getLongitude() != 0;
        // Directions also need a known device location; this is checked once here, so a location
        // that arrives later doesn't reveal the button.
        aq.id(R.id.get_directions).visibility(hasPlace && LocationUtils.LAST_LOCATION != null ? View.VISIBLE : View.GONE)
                .clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.getDirections(ListingActivity.this, listing.getLatitude(), listing.getLongitude());
            }
        });
        aq.id(R.id.maps).visibility(hasPlace ? View.VISIBLE : View.GONE);
        if (hasPlace) {
            GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps)).getMap();
            // Gestures are off, so the map is a fixed preview, and a tap opens the full map detail
            // instead.
            map.getUiSettings().setAllGesturesEnabled(false);
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    IntentUtil.openMapDetail(ListingActivity.this, listing);
                }
            });
            LatLng point = new LatLng(listing.getLatitude(), listing.getLongitude());
            // Centres the camera on the listing at zoom level 14 before the marker is added.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
            map.addMarker(new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(EDirColorTheme.makeNormalBmpIcon(this, R.drawable.ic_listings))));
        }

        ViewGroup deals = (ViewGroup) findViewById(R.id.deals);
        // Cleared first so that showing the listing again doesn't duplicate deal rows.
        deals.removeAllViews();
        if (listing.getDeals() != null) {
            for (Deal deal : listing.getDeals()) {
                // Each deal inflates a two-line row but uses only text1, putting the title and the
                // expiry text on separate lines; the inflated root, text1's parent, is what gets
                // added.
                TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_2, deals, false)
                        .findViewById(android.R.id.text1);
                row.setText(deal.getTitle() + "\n" + StringUtil.expires(this, deal.getEndDate()));
                deals.addView((View) row.getParent());
            }
        }
        // Moves the whole deals block to index 0 of its parent, so it appears above the rest of
        // the content.
        if (getIntent().getBooleanExtra(EXTRA_DEAL, false)) {
            ViewGroup content = (ViewGroup) deals.getParent();
            content.removeView(deals);
            content.addView(deals, 0);
        }
    }
}
