/*
 * Shows one classified in full, either from a Classified passed in the arguments or by fetching
 * one by id and using the first result. onCreate reads both arguments; onViewCreated then fills
 * the views at once or starts an async ClientRequest with this fragment as its listener, and
 * onDestroyView cancels any pending request. setupViews stores the classified in mClassfied and
 * invalidates the options menu, so onPrepareOptionsMenu can then attach a share intent.
 * onCreateView and setupViews read the same configuration flag, so the description view is a
 * WebView or a text view in both.
 */
package com.garbetra.ui.fragment.classified;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.ClassifiedResult;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.activity.classified.ClassifiedResultActivity;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.ui.widget.FlowLayout;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EDirColorTheme;
import com.garbetra.util.IntentUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Charsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClassifiedOverviewFragment extends Fragment implements RequestListener {

    /**
     * The whole-object key wins: onViewCreated fetches by id only when no Classified was found
     * under ARG_CLASSIFIED.
     */
    public static final String ARG_CLASSIFIED = "classified";
    public static final String ARG_CLASSIFIED_ID = "classifiedId";

    /**
     * Null until it comes from the arguments or setupViews sets it; while null the share item is
     * left as the menu resource defines it.
     */
    private Classified mClassfied;
    /**
     * Defaults to 0 when the key or the arguments are absent, and a fetch is then still made with
     * id 0.
     */
    private long mId;

    /**
     * Set only on the fetch path, so onDestroyView has nothing to cancel when a full Classified
     * was passed.
     */
    private ClientRequest mRequest;

    /**
     * The view is filled straight from this object and no network request is made.
     */
    public static ClassifiedOverviewFragment newInstance(Classified classified) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CLASSIFIED, classified);

        ClassifiedOverviewFragment f = new ClassifiedOverviewFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The view fetches this id when it is created, and fetches again each time the view is
     * recreated.
     */
    public static ClassifiedOverviewFragment newInstance(long classifiedId) {
        Bundle args = new Bundle();
        args.putLong(ARG_CLASSIFIED_ID, classifiedId);

        ClassifiedOverviewFragment f = new ClassifiedOverviewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClassfied = getArguments() != null ? (Classified) getArguments().getParcelable(ARG_CLASSIFIED) : null;
        mId = getArguments() != null ? getArguments().getLong(ARG_CLASSIFIED_ID) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Configuration conf = ConfigurationManager.from(getActivity()).restore();
        // setupViews checks isHtmlRickText again to decide whether R.id.description is a WebView,
        // so both checks must read the same stored configuration.
        return conf.isHtmlRickText() ? inflater.inflate(R.layout.fragment_classified_overview_webview, container, false) : inflater.inflate(R.layout.fragment_classified_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mClassfied != null) {
            setupViews(mClassfied);
        } else {
            // The result comes back through onSuccess, onFail or onCancel on this fragment.
            mRequest = new ClientRequest.Builder(ClassifiedResult.class)
                    .id(mId)
                    .create();

            mRequest.setRequestListener(this);
            mRequest.asyncGet();
        }
    }

    @Override
    public void onDestroyView() {
        // The fetch fills this view only; a new view fetches again.
        if (mRequest != null) mRequest.cancel();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called and no share
        // item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.share, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // setupViews calls supportInvalidateOptionsMenu, so this runs again once a fetched
        // classified arrives.
        if (mClassfied != null) {
            MenuItem item = menu.findItem(R.id.action_share);
            // The shared text is the title, one space, then the friendly URL.
            item.setIntent(IntentUtil.buildShare(mClassfied.getTitle() + " " + mClassfied.getFriendlyUrl()));
            item.setVisible(true);
        }
    }

    /**
     * Must run after the view exists, because AQuery is bound to getView(). Each section shows or
     * hides its own views from the classified's fields.
     */
    private void setupViews(final Classified classified) {
        final Configuration conf = ConfigurationManager.from(getActivity()).restore();

        this.mClassfied = classified;
        if (getActivity() != null) {
            // Re-runs onPrepareOptionsMenu now that mClassfied is set, which fills in the share
            // intent.
            getActivity().supportInvalidateOptionsMenu();
        }
        AQuery aq = new AQuery(getView());
        // An invalid or missing image URL hides the whole image block rather than leaving an empty
        // image.
        if (URLUtil.isValidUrl(classified.getImageUrl())) {
            aq.id(R.id.image).image(classified.getImageUrl(), App.imageOpts)
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.openGallery(getActivity(), classified.getTitle(), classified.getGallery());
                        }
                    });
        } else {
            aq.id(R.id.imagePlace).gone();
        }

        final ArrayList<Photo> gallery = classified.getGallery();
        // The true flag asks AQuery to hide the count view when the text is empty, so a null or
        // empty gallery shows no count.
        aq.id(R.id.imageCount).text(gallery != null && !gallery.isEmpty() ? gallery.size() + "" : "", true);

        aq.id(R.id.title).text(classified.getTitle());
        aq.id(R.id.address).text(classified.getLocationInformation());

        // price
        if (classified.getPrice() != 0) {
            // A price of exactly 0 hides the label, currency and amount together; for example,
            // 12.5 is shown as "12.50", using the default locale's decimal separator.
            aq.id(R.id.priceLabel).visible();
            aq.id(R.id.currency).visible().text(conf.getCurrency());
            aq.id(R.id.price).visible().text(String.format(Locale.getDefault(), "%.2f", classified.getPrice()));
        } else {
            aq.id(R.id.priceLabel).gone();
            aq.id(R.id.currency).gone();
            aq.id(R.id.price).gone();
        }

        if (conf.isHtmlRickText()) {
            final WebView webView = aq.id(R.id.description).getWebView();
            // The description is loaded as HTML data with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, classified.getDescription(), "text/html", Charsets.UTF_8.displayName(), null);
        } else {
            aq.id(R.id.description).text(classified.getDescription());
        }

        // expandable view
        if (!conf.isHtmlRickText()) {
            // Only the plain-text layout has an expandable view; an empty description hides it,
            // and otherwise a new layout pass is requested for the new text.
            if (TextUtils.isEmpty(classified.getDescription())) {
                aq.id(R.id.expandableView).gone();
            } else {
                aq.id(R.id.expandableView).getView().requestLayout();
            }
        }

        // contact name
        if (TextUtils.isEmpty(classified.getContactName())) {
            aq.id(R.id.contactNamePlace).gone();
        } else {
            aq.id(R.id.contactNamePlace).visible();
            aq.id(R.id.contactName).text(classified.getContactName());
        }

        // tags
        final FlowLayout categoriesView = (FlowLayout) aq.id(R.id.tags).getView();

        // Runs on every setupViews call; the method clears old tags first.
        classifiedCategories(categoriesView, classified);

        // location
        final boolean thereIsModuleLocation = classified.getLatitude() != 0 || classified.getLongitude() != 0;
        // Coordinates of exactly (0, 0) count as no location. Directions also need a last known
        // device location.
        final boolean isGetDirectionsPossible = thereIsModuleLocation && LocationUtils.LAST_LOCATION != null;
        final boolean hasAddress = !TextUtils.isEmpty(classified.getLocationInformation());

        // get directions
        if (isGetDirectionsPossible) {
            // The whole location block becomes the tap target for directions. Otherwise only the
            // directions label is made invisible, which keeps its space.
            aq.id(R.id.locationPlace).clickable(true).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtil.getDirections(getActivity(), classified.getLatitude(), classified.getLongitude());
                }
            });
        } else {
            aq.id(R.id.get_directions).invisible();
        }
        // map
        if (thereIsModuleLocation) {
            // The map fragment is nested in this layout, so the child manager holds it; getMap()
            // may return null, and then the map view is still made visible with no marker.
            GoogleMap map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.maps)).getMap();
            if (map != null) {
                // All zoom and gesture handling is turned off, so the map stays fixed and a tap
                // opens the map detail instead.
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(false);
                map.getUiSettings().setAllGesturesEnabled(false);
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        IntentUtil.openMapDetail(getActivity(), classified);
                    }
                });

                LatLng point = new LatLng(classified.getLatitude(), classified.getLongitude());
                // The camera jumps to the classified at zoom level 14 with no animation.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
                map.addMarker(new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                EDirColorTheme.makeNormalBmpIcon(getActivity(), R.drawable.ic_classifieds))));
            }
            aq.id(R.id.maps).visible();
        } else {
            aq.id(R.id.maps).gone();
        }

        // location
        if (!thereIsModuleLocation && !isGetDirectionsPossible && !hasAddress) {
            // Directions being possible implies coordinates, so this hides the block only when
            // there are no coordinates and no address text.
            aq.id(R.id.locationPlace).gone();
        }

        // favorite
        final FavoriteCheckBox favoriteCheckBox = (FavoriteCheckBox) aq.id(R.id.favorite).getCheckBox();
        // Binds the favorite toggle to this classified.
        favoriteCheckBox.init(classified);

        // distance
        final DistanceTextView distanceTextView = (DistanceTextView) aq.id(R.id.distance).getTextView();
        // The distance view gets the raw coordinates, even when they are (0, 0).
        distanceTextView.init(classified.getLatitude(), classified.getLongitude());

        // email button
        final boolean hasValidEmail = !android.text.TextUtils.isEmpty(classified.getEmail()) &&
                Patterns.EMAIL_ADDRESS.matcher(classified.getEmail()).matches();
        // The button is shown only for a non-empty address that matches the platform email
        // pattern; a malformed one hides it.
        if (hasValidEmail) {
            // call for action view
            aq.id(R.id.emailButton).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtil.sendEmail(getActivity(), classified);
                }
            });
        } else {
            aq.id(R.id.emailButton).gone();
        }

        // call button
        final boolean hasValidPhone = !android.text.TextUtils.isEmpty(classified.getPhone()) &&
                Patterns.PHONE.matcher(classified.getPhone()).matches();
        // The same rule as email, using the platform phone pattern; the raw phone string is passed
        // to the dialer.
        if (hasValidPhone) {
            // call for action view
            aq.id(R.id.callClassified).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtil.openDial(getActivity(), classified.getPhone());
                }
            });
        } else {
            aq.id(R.id.callClassified).gone();
        }
    }

    /**
     * Adds one clickable tag per category; a tap opens ClassifiedResultActivity with that category
     * under "extra:category". A null or empty list hides the container.
     */
    private void classifiedCategories(final FlowLayout categoriesView, Classified classified) {
        final Context ctx = categoriesView.getContext();
        final LayoutInflater inflater = LayoutInflater.from(ctx);

        // Clears tags from an earlier call so they do not duplicate when setupViews runs again.
        categoriesView.removeAllViews();

        if (classified.getCategories() != null && !classified.getCategories().isEmpty()) {
            for (final Category c : classified.getCategories()) {
                TextView t = (TextView) inflater.inflate(R.layout.article_category_view, categoriesView, false);
                t.setText(c.getName());
                t.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(ctx, ClassifiedResultActivity.class);
                        i.putExtra("extra:category", c);
                        ctx.startActivity(i);
                    }
                });

                categoriesView.addView(t);
            }

            categoriesView.setVisibility(View.VISIBLE);
        } else {
            categoriesView.setVisibility(View.GONE);
        }

        categoriesView.invalidate();
    }

    @Override
    public void onSuccess(final BaseResult result) {
        // Only the first classified is shown. A failed result or an empty list leaves the views as
        // inflated, with no message.
        if (result.isSuccess()) {
            List<Classified> classifieds = result.getResults();

            if (classifieds != null && !classifieds.isEmpty()) {
                setupViews(classifieds.get(0));
            }
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        // Shows a short toast and does not retry.
        Toast.makeText(getActivity(), R.string.something_wrong_happened_try_again_later, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelling only happens in onDestroyView, when the view is going away, so there is nothing
     * to update.
     */
    @Override
    public void onCancel() {

    }
}
