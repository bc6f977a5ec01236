/*
 * Shows nearby modules as a paged list, seeded with the items the map currently holds and extended
 * as the user scrolls. onCreate picks the adapter from the type of the first seeded item. The
 * owner must then hand over the ClientRequest, the MapFragment and the last BaseResult through the
 * setters. Reaching the bottom of the list makes onScroll call loadNextPage. This class is
 * registered as the request's listener and appends only those returned items that the map fragment
 * reports inside its polygon. mRequestInProgress and the footer spinner keep one page request in
 * flight at a time.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.classified.ClassifiedAdapter;
import com.garbetra.ui.adapter.deal.DealAdapter;
import com.garbetra.ui.adapter.event.EventAdapter;
import com.garbetra.ui.adapter.listing.ListingAdapter;
import com.garbetra.ui.fragment.map.MapFragment;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NearByListFragment extends ListFragment implements RequestListener, AbsListView.OnScrollListener {

    /**
     * Bundle key under which newInstance stores the seed modules and onCreate reads them back.
     */
    private static final String ARG_MODULES = "modules";

    private ModuleAdapter mAdapter;
    private OnModuleSelectionListener mListener;
    private boolean mRequestInProgress = false;

    private ViewGroup mLoadingView;
    private ProgressBar mProgress;

    /**
     * Page already shown; loadNextPage pre-increments it, so the first scroll request asks for
     * page 2.
     */
    private int mCurrentPage = 1;
    private ClientRequest mRequest;
    /**
     * Last response, read by onScroll for its page total; set by the owner and again on each page
     * response.
     */
    private BaseResult mResult;
    private MapFragment mMapFragment;

    public static NearByListFragment newInstance(ArrayList<Module> modules) {

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_MODULES, modules);
        NearByListFragment f = new NearByListFragment();
        f.setArguments(args);
        return f;
    }

    public NearByListFragment() { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, mListener stays null and
            // onListItemClick does nothing.
            mListener = (OnModuleSelectionListener) activity;
        } catch (ClassCastException e) {
            // Not exists a listener in target activity
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated here with no parent, because the list view does not exist yet; onViewCreated
        // attaches it as a footer.
        mLoadingView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_footer_view, null);
        mProgress = (ProgressBar) mLoadingView.findViewById(R.id.progressBar);
        setProgressVisible(false);

        ArrayList<Module> modules;

        if (getArguments() != null) {
            modules = getArguments().getParcelableArrayList(ARG_MODULES);
        } else modules = new ArrayList<>();

        if (modules != null && !modules.isEmpty()) {
            // All seed items are taken to share the first item's type; if that type is none of the
            // four checked below, mAdapter stays null.
            Module item = modules.get(0);
            if (item instanceof Listing) {
                List<Listing> listings = convert(modules);
                mAdapter = new ListingAdapter(getActivity(), listings);
            } else if(item instanceof Deal) {
                List<Deal> deals = convert(modules);
                mAdapter = new DealAdapter(getActivity(), deals);
            } else if(item instanceof Event) {
                List<Event> events = convert(modules);
                mAdapter = new EventAdapter(getActivity(), events);
            } else if(item instanceof Classified) {
                List<Classified> classifieds = convert(modules);
                mAdapter = new ClassifiedAdapter(getActivity(), classifieds);
            }
        } else {
            // With no seed items, an empty listing adapter is set so the list can still receive
            // pages.
            mAdapter = new ListingAdapter(getActivity());
        }

        setListAdapter(mAdapter);
    }

    private void setProgressVisible(boolean visible) {
        mProgress.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    /**
     * The flag and the footer spinner change together; onScroll reads the flag so it does not
     * start a second request.
     */
    private void setRequestInProgress(boolean progress) {
        mRequestInProgress = progress;
        setProgressVisible(mRequestInProgress);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is on screen, so the parent's mode button offers the switch back to the map.
        Fragment f = getParentFragment();
        if(f instanceof NearbyFragment) {
            ((NearbyFragment) f).setModeListLabel(R.string.view_as_map);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing false keeps the loading footer from being selectable.
        getListView().addFooterView(mLoadingView, null, false);
        getListView().setOnScrollListener(this);
    }

    public void loadNextPage() {
        // Precondition: setClientRequest has been given a non-null request, else mRequest is null
        // here.
        mRequest.asyncGet(++mCurrentPage);
        setRequestInProgress(true);
    }

    @Override
    public void onSuccess(BaseResult result) {
        setRequestInProgress(false);
        setResult(result);

        if (result.isSuccess()) {
            List resultList = result.getResults();
            if (resultList != null) {
                for (Object m : resultList) {
                    // Items are kept only when a map fragment is set and its polygon contains
                    // them; with no map fragment a page adds nothing.
                    if(mMapFragment != null) {
                        if(mMapFragment.isItemInPolygon(((MapItem)m))) {
                            mAdapter.add(((Module) m));
                        }
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        setRequestInProgress(false);
    }

    @Override
    public void onCancel() {
        setRequestInProgress(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(mListener != null) {
            mListener.onModuleSelected(position, mAdapter.getItem(position));
        }
    }

    public void setResult(BaseResult result) {
        mResult = result;
    }

    public void setMapFragment(MapFragment mapFragment) {
        mMapFragment = mapFragment;
    }

    public void setClientRequest(ClientRequest request) {
        // A null request is ignored and the previous one stays; a non-null one routes its
        // callbacks to this fragment.
        if(request != null) {
            mRequest = request;
            mRequest.setRequestListener(this);
        }
    }

    private <T> List<T> convert(List<Module> items) {
        // The transform is a lazy view that casts each Module to T, and erasure means the cast is
        // not checked at run time; copying into an ArrayList materialises the view.
        Collection<T> collection = Collections2.transform(items, new Function<Module,T>() {
            @Override
            public T apply(Module input) {
                return (T) input;
            }
        });

        return new ArrayList<>(collection);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(mResult != null) {
            // Example: on page 1 of 3, firstVisibleItem 7, visibleItemCount 5 and totalItemCount
            // 12 (the footer is counted) give loadMore true and request page 2; once mCurrentPage
            // reaches the total, no more pages are requested.
            boolean hasMorePages = mCurrentPage < mResult.getTotalPages();
            boolean loadMore = hasMorePages && (firstVisibleItem + visibleItemCount == totalItemCount);

            if(loadMore && !mRequestInProgress) {
                loadNextPage();
            }
        }
    }
}
