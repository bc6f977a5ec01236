/*
 * Shows the full details of one event. The event comes either parceled in the arguments or, when
 * only its id is given, from a request started once the view exists. setupViews fills the layout
 * through AQuery, hiding or showing each section according to which fields the event has, and
 * stores the event in mEvent so that the share menu item can be built. A configuration flag is
 * read twice: once to pick between two layouts and again to decide whether the description goes
 * into a WebView or a text view. Tapping a category tag opens the result list for that category.
 */
package com.garbetra.ui.fragment.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.activity.CheckInActivity;
import com.garbetra.ui.activity.event.EventResultActivity;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.ui.widget.FlowLayout;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EDirColorTheme;
import com.garbetra.util.IntentUtil;
import com.garbetra.util.VideoUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Charsets;

import java.util.ArrayList;
import java.util.List;

public class EventOverviewFragment extends Fragment {
    /**
     * Argument keys. ARG_EVENT holds a parceled Event, and ARG_LISTING_ID holds only its numeric
     * id.
     */
    public static final String ARG_EVENT = "arg:listing";
    public static final String ARG_LISTING_ID = "arg:listingId";

    private Event mEvent;

    /**
     * The whole event travels in the arguments, so no request is made.
     */
    public static EventOverviewFragment newInstance(Event event) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_EVENT, event);

        EventOverviewFragment f = new EventOverviewFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Only the id is stored; onViewCreated fetches the event by this id.
     */
    public static EventOverviewFragment newInstance(long listingId) {
        Bundle args = new Bundle();
        args.putLong(ARG_LISTING_ID, listingId);

        EventOverviewFragment f = new EventOverviewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same flag is read again in setupViews to treat R.id.description as a WebView, so the
        // layout chosen here must match that choice.
        Configuration conf = ConfigurationManager.from(getActivity()).restore();
        return conf.isHtmlRickText()
                ? inflater.inflate(R.layout.fragment_event_overview_webview, container, false)
                : inflater.inflate(R.layout.fragment_event_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A parceled event takes precedence; the id is read only when there is none.
        Event event = getArguments() != null ? (Event) getArguments().getParcelable(ARG_EVENT) : null;
        if (event != null) {
            setupViews(event);
        } else {
            // Only the id is known, so load the event first
            long id = getArguments() != null ? getArguments().getLong(ARG_LISTING_ID, 0) : 0;
            // Without arguments the id falls back to 0, and that id is still requested.
            ClientRequest request = new ClientRequest.Builder(EventResult.class).id(id).create();
            request.setRequestListener(new RequestListener<EventResult>() {
                @Override
                public void onSuccess(EventResult result) {
                    // Only the first result is used. An empty or null list leaves the view
                    // unpopulated, with no message shown, and so does a view already gone.
                    List<Event> events = result.getResults();
                    if (events != null && !events.isEmpty() && getView() != null) {
                        setupViews(events.get(0));
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    // The callback can run after detachment, when getActivity() returns null.
                    if (getActivity() != null) Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                }
            });

            request.asyncGet();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        
        // Until setupViews sets mEvent, the share item is left as the menu resource defines it;
        // afterwards it shares the title and the friendly URL, joined by one space.
        if (mEvent != null) {
            MenuItem item = menu.findItem(R.id.action_share);
            item.setIntent(IntentUtil.buildShare(mEvent.getTitle() + " " + mEvent.getFriendlyUrl()));
            item.setVisible(true);
        }
    }

    private void setupViews(final Event event) {
        Configuration conf = ConfigurationManager.from(getActivity()).restore();
        // mEvent must be set before the invalidation below, because that invalidation calls
        // onPrepareOptionsMenu again, which reads it.
        mEvent = event;

        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }

        // AQuery wraps the root view; each aq.id call selects the child view with that id for the
        // calls that follow.
        AQuery aq = new AQuery(getView());

        // An image URL that is empty or invalid hides the whole image area; a valid one is loaded,
        // and tapping it opens the event's gallery.
        if (URLUtil.isValidUrl(event.getImageUrl())) {
            aq.id(R.id.image).image(event.getImageUrl(), App.imageOpts)
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.openGallery(getActivity(), event.getTitle(), event.getGallery());
                        }
                    });
        } else {
            aq.id(R.id.imagePlace).gone();
        }

        ArrayList<Photo> gallery = event.getGallery();
        // AQuery's text with true hides the view when the text is empty, so 3 photos show "3", and
        // a null or empty gallery hides the count.
        aq.id(R.id.imageCount)
                .text(gallery != null && !gallery.isEmpty() ? gallery.size() + "" : "", true);

        aq.id(R.id.title).text(event.getTitle());
        aq.id(R.id.place).text(event.getLocationName(), true);
        if (conf.isHtmlRickText()) {
            WebView webView = aq.id(R.id.description).getWebView();
            // With a base URL the markup is read as UTF-8 text, not as URL-escaped data.
            webView.loadDataWithBaseURL(null, event.getDescription(), "text/html", Charsets.UTF_8.displayName(), null);
        } else {
            aq.id(R.id.description).text(event.getDescription(), true);
        }

        // The expandable block is hidden only in plain-text mode with an empty description; in
        // HTML mode it is always kept.
        if (!conf.isHtmlRickText() && TextUtils.isEmpty(event.getDescription())) {
            aq.id(R.id.expandableView).gone();
        }

        aq.id(R.id.when).text(EventBind.getWhen(event));
        
        // The video block is shown only when there is a snippet, which VideoUtil places into the
        // inner WebView.
        if (TextUtils.isEmpty(event.getVideoSnippet())) {
            aq.id(R.id.videoPlace).gone();
        } else {
            aq.id(R.id.videoPlace).visible();
            WebView webView = aq.id(R.id.webView).getWebView(); 
            VideoUtil.setupWebView(webView, event.getVideoSnippet());
        }

        if (TextUtils.isEmpty(event.getContactName())) {
            aq.id(R.id.contactNamePlace).gone();
        } else {
            aq.id(R.id.contactNamePlace).visible();
            aq.id(R.id.contactName).text(event.getContactName());
        }

        FlowLayout categoriesView = (FlowLayout) aq.id(R.id.tags).getView();
        eventCategories(categoriesView, event);

        // Coordinates of exactly (0, 0) count as no location, while (0, 12.5) still counts as one.
        boolean thereIsModuleLocation = event.getLatitude() != 0 || event.getLongitude() != 0;
        // Directions also need a last known device location in LocationUtils.LAST_LOCATION.
        boolean isGetDirectionsPossible = thereIsModuleLocation && LocationUtils.LAST_LOCATION != null;
        boolean hasAddress = !TextUtils.isEmpty(event.getLocationInformation());

        if (hasAddress) {
            aq.id(R.id.address).text(event.getLocationInformation());
        }

        if (isGetDirectionsPossible) {
            aq.id(R.id.locationPlace).clickable(true)
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.getDirections(getActivity(), event.getLatitude(), event.getLongitude());
                        }
                    });
        } else {
            // invisible rather than gone, so the label keeps its space inside the location block.
            aq.id(R.id.get_directions).invisible();
        }

        if (thereIsModuleLocation) {
            // The map fragment is looked up in the child fragment manager under R.id.maps; if
            // getMap returns null, the map is only made visible and left unset.
            GoogleMap map = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.maps)).getMap();

            if (map != null) {
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(false);
                // All gestures are off, so the map works as a fixed preview; a tap opens the full
                // map detail for this event.
                map.getUiSettings().setAllGesturesEnabled(false);
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        IntentUtil.openMapDetail(getActivity(), event);
                    }
                });

                LatLng point = new LatLng(event.getLatitude(), event.getLongitude());
                // The camera is centred on the event at a fixed zoom of 14, with one marker drawn
                // from the events icon.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14f));
                map.addMarker(new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(EDirColorTheme
                                .makeNormalBmpIcon(getActivity(), R.drawable.ic_events))));
            }

            aq.id(R.id.maps).visible();
        } else {
            aq.id(R.id.maps).gone();
        }

        // Directions already need coordinates, so this comes down to having no coordinates and no
        // address.
        if (!thereIsModuleLocation && !isGetDirectionsPossible && !hasAddress) {
            aq.id(R.id.locationPlace).gone();
        }

        // The favorite box is given the whole event, and the distance view only its coordinates.
        FavoriteCheckBox favoriteCheckBox = (FavoriteCheckBox) aq.id(R.id.favorite).getCheckBox();
        favoriteCheckBox.init(event);

        DistanceTextView distanceTextView = (DistanceTextView) aq.id(R.id.distance).getTextView();
        distanceTextView.init(event.getLatitude(), event.getLongitude());

        // An email is offered only when it matches Patterns.EMAIL_ADDRESS; otherwise the button is
        // removed.
        boolean hasValidEmail = !TextUtils.isEmpty(event.getEmail())
                && Patterns.EMAIL_ADDRESS.matcher(event.getEmail()).matches();

        if (hasValidEmail) {
            aq.id(R.id.emailButton).visible()
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.sendEmail(getActivity(), event);
                        }
                    });
        } else {
            aq.id(R.id.emailButton).gone();
        }

        // The check-in button is wired in every case, with no field check.
        aq.id(R.id.checkinButton)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkIn(event);
                    }
                });

        // A URL that passes URLUtil.isValidUrl is shown as the button's own text and opens on tap;
        // otherwise the button is removed.
        boolean hasValidURL = !TextUtils.isEmpty(event.getUrl()) && URLUtil.isValidUrl(event.getUrl());
        if (hasValidURL) {
            aq.id(R.id.websiteButton).text(event.getUrl(), true).visible()
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.openUrl(getActivity(), event.getUrl());
                        }
                    });
        } else {
            aq.id(R.id.websiteButton).gone();
        }

        // A phone number has to match Patterns.PHONE before the call button appears; a tap opens
        // the dialer with it.
        boolean hasValidPhone = !TextUtils.isEmpty(event.getPhone())
                && Patterns.PHONE.matcher(event.getPhone()).matches();
        if (hasValidPhone) {
            aq.id(R.id.callEvent).visible()
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.openDial(getActivity(), event.getPhone());
                        }
                    });
        } else {
            aq.id(R.id.callEvent).gone();
        }
    }

    /**
     * Builds one clickable tag for each event category, or hides the whole tag row when the list
     * is null or empty.
     */
    private void eventCategories(final FlowLayout categoriesView, Event event) {
        final Context ctx = categoriesView.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // Old tags are cleared first, so running setupViews again does not add duplicate tags.
        categoriesView.removeAllViews();
        if (event.getCategories() != null && !event.getCategories().isEmpty()) {
            for (final Category c : event.getCategories()) {
                TextView t = (TextView) inflater
                        .inflate(R.layout.article_category_view, categoriesView, false);
                t.setText(c.getName());
                t.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag's own context starts the activity, passing the tapped Category
                        // under "extra:category".
                        Intent i = new Intent(ctx, EventResultActivity.class);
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

    private void checkIn(Event event) {
        Intent i = new Intent(getActivity(), CheckInActivity.class);
        // The cast selects the Parcelable overload of putExtra.
        i.putExtra("module", (Parcelable) event);
        startActivity(i);
    }

}
