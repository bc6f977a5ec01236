/*
 * Runs a map search over four module types, narrowed to the links of the configuration's tabs. A
 * fixed module can come through the arguments; otherwise a drop box offers the available ones,
 * mapped by position in mDropDownTypeMap. Every region change, drop box choice or search call goes
 * through redoSearch. It cancels the previous request, builds a new ClientRequest from
 * mBaseResult, keyword, where and map bounds, and lets mListener turn the response into markers
 * and a count label. The mode button pushes a NearByListFragment onto the child back stack,
 * handing it the same request, result and map so the list keeps paging.
 */
package com.garbetra.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garbetra.R;
import com.garbetra.Searchable;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.ClassifiedResult;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.DealResult;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.fragment.map.MapFragment;
import com.garbetra.ui.widget.CustomDropBox;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.StringUtil;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NearbyFragment extends Fragment
        implements MapFragment.OnVisibleRegionChangeListener, Searchable, CustomDropBox.OnItemSelectionListener, View.OnClickListener {

    /**
     * Bundle keys for the fixed module class and its matching result class, both stored by
     * newInstance as Serializable Class objects.
     */
    public static final String ARG_MODULE_CLS = "moduleCls";
    public static final String ARG_MODULE_RESULT_CLS = "moduleResultCls";
    /**
     * Each instance starts with all four modules, and onCreate removes those the configuration
     * lacks.
     */
    private final Map<Class<? extends BaseResult<? extends MapItem>>, Integer> mModuleMap = Maps.newLinkedHashMap();

    /**
     * Static, so shared by every instance: it maps a drop box position to the result and module
     * classes that position selects. onCreateView fills it with positions counted from 0 over the
     * available modules only.
     */
    private static final Map<Integer, Pair<Class<? extends BaseResult<? extends MapItem>>, Class<? extends Module>>> mDropDownTypeMap = Maps.newHashMap();

    private ClientRequest mRequest;
    private BaseResult mResult;
    private MapFragment mMapFragment;
    private CustomDropBox mDropBox;
    private Button mModeViewButton;
    private NearByListFragment mListFragment;
    /**
     * Tab link names; onCreate replaces this with a live view over the configuration's tabs when
     * they exist.
     */
    private Collection<String> mModulesAvailable = Arrays.asList("listings", "deals", "events", "classifieds");

    private String mKeyword;
    private String mWhere;

    /**
     * Defaults used when no argument fixes the module; the result class also stays ListingResult
     * when onCreate finds the map empty.
     */
    private Class<? extends BaseResult<? extends MapItem>> mBaseResult = ListingResult.class;
    private Class<? extends Module> mModule = Listing.class;
    /**
     * When true, the next response fits the map to all markers; every response, failure and cancel
     * resets it.
     */
    private boolean mShowResultAfterSearch = false;

    {
        // The insertion order (listings, deals, events, classifieds) decides the default module in
        // onCreate; the values are plural resources read by getModuleName.
        mModuleMap.put(ListingResult.class, R.plurals.listing);
        mModuleMap.put(DealResult.class, R.plurals.deal);
        mModuleMap.put(EventResult.class, R.plurals.event);
        mModuleMap.put(ClassifiedResult.class, R.plurals.classified);
    }

    public static NearbyFragment newInstance(Class<? extends MapItem> mapItem) {

        // Only the four module classes are accepted; null or any other class throws before a
        // fragment is created.
        if(mapItem == null) throw new IllegalArgumentException("mapItem can not be null.");

        Class<? extends BaseResult<? extends MapItem>> moduleResultCls;
        if(mapItem.equals(Deal.class)) moduleResultCls = DealResult.class;
        else if (mapItem.equals(Listing.class)) moduleResultCls = ListingResult.class;
        else if (mapItem.equals(Classified.class)) moduleResultCls = ClassifiedResult.class;
        else if(mapItem.equals(Event.class)) moduleResultCls = EventResult.class;
        else throw new IllegalArgumentException("Unknown type of mapItem.");

        Bundle args = new Bundle();
        args.putSerializable(ARG_MODULE_CLS, mapItem);
        args.putSerializable(ARG_MODULE_RESULT_CLS, moduleResultCls);
        NearbyFragment f = new NearbyFragment();
        f.setArguments(args);
        return f;
    }

    public Class<? extends Module> getModuleCls() {
        // Returns null when the fragment was built without arguments; that null turns on the drop
        // box and the multi-module search options.
        return (getArguments() != null) ?
                (Class<? extends Module>) getArguments().getSerializable(ARG_MODULE_CLS): null;
    }

    public Class<? extends BaseResult<? extends MapItem>> getBaseResultCls() {
        return (getArguments() != null) ?
                (Class<? extends BaseResult<? extends MapItem>>) getArguments().getSerializable(ARG_MODULE_RESULT_CLS) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigurationManager manager = ConfigurationManager.from(getActivity());
        Configuration configuration = manager.restore();
        // When the configuration has no tabs, every module stays available, as in mModuleMap.
        if(configuration.getTabs() != null) {
            // The transformed collection is a lazy view, so each contains call below walks the
            // tabs again.
            mModulesAvailable = Collections2.transform(configuration.getTabs(), new Function<Tab, String>() {
                @Override
                public String apply(Tab input) {
                    return input.getLink();
                }
            });

            // Example: tabs linking only to deals and events leave DealResult then EventResult in
            // the map, so the loop below picks DealResult.
            if(!mModulesAvailable.contains("listings")) mModuleMap.remove(ListingResult.class);
            if(!mModulesAvailable.contains("deals")) mModuleMap.remove(DealResult.class);
            if(!mModulesAvailable.contains("classifieds")) mModuleMap.remove(ClassifiedResult.class);
            if(!mModulesAvailable.contains("events")) mModuleMap.remove(EventResult.class);
        }

        // Default to the first available module
        for(Class<? extends BaseResult<? extends MapItem>> it : mModuleMap.keySet()) {
            mBaseResult = it;
            break;
        }

        // Arguments, when present, override the default picked above.
        mBaseResult = (getBaseResultCls() != null) ? getBaseResultCls() : mBaseResult;
        mModule = (getModuleCls() != null)? getModuleCls() : mModule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);

        mModeViewButton = (Button) rootView.findViewById(R.id.viewMode);
        mModeViewButton.setOnClickListener(this);

        mDropBox = (CustomDropBox) rootView.findViewById(R.id.moduleSelection);
        mDropBox.setLabel(getString(R.string.loading));
        if(getModuleCls() == null) {
            mDropBox.setOnItemSelectionListener(this);

            // The array's first four entries are read as listings, deals, events and classifieds,
            // in that order.
            String[] options = getResources().getStringArray(R.array.find_map_modules);

            List<String> _options = new ArrayList<>();
            // index only grows for included modules, so positions stay contiguous: with deals and
            // classifieds available, position 0 maps to deals and 1 to classifieds.
            int index = -1;

            if(mModulesAvailable.contains("listings")) {
                _options.add(options[0]);
                mDropDownTypeMap.put(++index, new Pair<Class<? extends BaseResult<? extends MapItem>>, Class<? extends Module>>(ListingResult.class, Listing.class));
            }

            if(mModulesAvailable.contains("deals")) {
                _options.add(options[1]);
                mDropDownTypeMap.put(++index, new Pair<Class<? extends BaseResult<? extends MapItem>>, Class<? extends Module>>(DealResult.class, Deal.class));
            }

            if(mModulesAvailable.contains("events")) {
                _options.add(options[2]);
                mDropDownTypeMap.put(++index, new Pair<Class<? extends BaseResult<? extends MapItem>>, Class<? extends Module>>(EventResult.class, Event.class));
            }

            if(mModulesAvailable.contains("classifieds")) {
                _options.add(options[3]);
                mDropDownTypeMap.put(++index, new Pair<Class<? extends BaseResult<? extends MapItem>>, Class<? extends Module>>(ClassifiedResult.class, Classified.class));
            }

            options = new String[_options.size()];
            _options.toArray(options);

            // Position 0 is the initial choice, matching the first available module.
            mDropBox.setItems(options, 0);
        } else {
            // A fixed module shows only a label, and no item selection listener is registered.
            mDropBox.itIsOnlyLabel();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After recreation the child manager may already hold the map under the "map" tag; reusing
        // it avoids adding a second map.
        mMapFragment = ((MapFragment)getChildFragmentManager().findFragmentByTag("map"));
        if(mMapFragment == null) {
            mMapFragment = new MapFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.dataContent, mMapFragment, "map")
                    .commit();
        }

        // Set on every resume, covering both a new and a reused map fragment.
        mMapFragment.setOnVisibleRegionChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // An in-flight request is cancelled on pause; mListener's cancel callback only clears
        // mShowResultAfterSearch.
        if(mRequest != null) mRequest.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(mMapFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(mMapFragment).commit();
            } catch (Exception e) {
                // Ignored: mMapFragment may not be attached anymore.
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag the system does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.nearby, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_search:

                SearchFragment fragment;

                // The search screen offers only the modules the configuration allows; with a fixed
                // module it gets just mModule.
                if(getModuleCls() == null) {
                    ArrayList<SearchFragment.ModuleOpt> opts = new ArrayList<>();

                    if(mModulesAvailable.contains("listings")) {
                        opts.add(new SearchFragment.ModuleOpt(getString(R.string.listings), Listing.class));
                    }

                    if (mModulesAvailable.contains("deals")) {
                        opts.add(new SearchFragment.ModuleOpt(getString(R.string.deals), Deal.class));
                    }

                    if(mModulesAvailable.contains("events")) {
                        opts.add(new SearchFragment.ModuleOpt(getString(R.string.events), Event.class));
                    }

                    if(mModulesAvailable.contains("classifieds")) {
                        opts.add(new SearchFragment.ModuleOpt(getString(R.string.classifieds), Classified.class));
                    }

                    fragment = SearchFragment.newInstance(mModule, opts);
                } else {
                    fragment = SearchFragment.newInstance(mModule);
                }

                // Added into the activity's container with a back stack entry, so back returns to
                // this screen.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void redoSearch() {
        // The old request is cancelled first, so its late result cannot overwrite the markers for
        // the new query.
        if(mRequest != null) mRequest.cancel();
        // Precondition: both the map and the activity exist; otherwise nothing is searched.
        if(mMapFragment != null && getActivity() != null) {
            ClientRequest.Builder builder = new ClientRequest.Builder(mBaseResult);

            // A where text switches to a keyword-where search and asks to fit the map to the
            // results; without it the search follows the map.
            if(!TextUtils.isEmpty(mWhere)) {
                builder.searchBy(SearchBy.KEYWORD_WHERE).where(mWhere);
                mShowResultAfterSearch = true;
            } else {
                builder.searchBy(SearchBy.MAP);
            }

            if(!TextUtils.isEmpty(mKeyword)) {
                builder.keyword(mKeyword);
            }

            // Bounds are sent as south-west latitude and longitude, then north-east, and only when
            // the map reports them.
            LatLngBounds bounds = mMapFragment.getLatLngBounds();
            if(bounds != null) {
                builder.bounds(
                        bounds.southwest.latitude,
                        bounds.southwest.longitude,
                        bounds.northeast.latitude,
                        bounds.northeast.longitude
                );
            }

            mRequest =  builder.create();
            // Responses go to mListener, not to the fragment; mRequest is what showAsList later
            // hands to the list.
            mRequest.setRequestListener(mListener);
            mRequest.asyncGet();

            // Quantity 2 selects the plural form, such as "Deals", lowercased into the loading
            // label.
            mDropBox.setLabel(getString(R.string.loading_module,
                    getModuleName(2).toLowerCase(Locale.getDefault()))
            );
            // The button stays disabled until a response with results enables it; showAsMap then
            // returns to the map if the list was showing.
            mModeViewButton.setEnabled(false);
            showAsMap();

            // In drawing mode the results are always fitted on the map.
            if(mMapFragment.isMapDraw()) mShowResultAfterSearch = true;
        }
    }

    private String getModuleName(int quantity) {
        // Looks up the plural resource for the current result class and capitalises it, so "deals"
        // becomes "Deals"; an empty plural returns an empty string.
        String plural = (String) StringUtil.plural(getActivity(), mModuleMap.get(mBaseResult), quantity);

        if(TextUtils.isEmpty(plural)) return "";

        String firstLetter = String.valueOf(plural.charAt(0));

        return new StringBuilder(plural)
                .replace(0, 1, firstLetter.toUpperCase())
                .toString();
    }

    /**
     * Handles requests made by redoSearch: it updates markers, the mode button and the drop box
     * label, then clears the one-shot where and the fit flag.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onSuccess(BaseResult result) {
            mResult = result;

            // Markers of the previous query are cleared even when this response reports an error.
            mMapFragment.removeAllMarkers();

            if(result.isSuccess() && getActivity() != null) {
                // The list view is offered only when the search found something.
                mModeViewButton.setEnabled(result.getTotalResults() > 0);

                List items = result.getResults();
                if (items != null && !items.isEmpty()) {
                    for (Object item : items) {
                        // Items that are not MapItem instances are skipped.
                        if(item instanceof MapItem) mMapFragment.addMarker(((MapItem) item));
                    }

                    if(mShowResultAfterSearch) mMapFragment.showAllMarkers();
                }

                int totalResults = result.getTotalResults();

                boolean isMapDraw = mMapFragment.isMapDraw();
                boolean hasNoItemsInDraw = mMapFragment.getItems().size() == 0;

                // Without drawing, 12 deals give "12 Deals"; while drawing, no items in the drawn
                // area give "0 Deals", otherwise just the name.
                String labelParam = ((isMapDraw)? ((hasNoItemsInDraw)? "0 ":""):totalResults+" ") + getModuleName(totalResults);
                mDropBox.setLabel(getString(R.string.N_module_found_in_this_area,labelParam));

            } else {
                showErrorMessage(result.getMessage());
            }

            mWhere = null; // Setting where as null because its only work
            // one time (When you go from search fragment
            // to nearby fragment again where must be null)
            // and get the boundaries
            mShowResultAfterSearch = false;
        }

        @Override
        public void onFail(Throwable throwable) {
            // Failures show a generic message, not the throwable's text.
            showErrorMessage(getString(R.string.something_wrong_happened_try_again_later));
            mShowResultAfterSearch = false;
        }

        @Override
        public void onCancel() {
            mShowResultAfterSearch = false;
        }
    };

    private void showErrorMessage(CharSequence msg) {
        if(getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void search(String keyword, String where, Class<? extends Module> moduleCls) {
        // Only a non-empty keyword fits the map to the results here; a where text sets the same
        // flag later in redoSearch.
        mShowResultAfterSearch = !TextUtils.isEmpty(keyword);
        mKeyword = keyword;
        mWhere = where;
        mModule = moduleCls;

        // An unknown module class keeps the previous mBaseResult but still becomes mModule.
        if(Listing.class.equals(moduleCls)) {
            mBaseResult = ListingResult.class;
        }
        if(Deal.class.equals(moduleCls)) {
            mBaseResult = DealResult.class;
        }
        if(Event.class.equals(moduleCls)) {
            mBaseResult = EventResult.class;
        }
        if(Classified.class.equals(moduleCls)) {
            mBaseResult = ClassifiedResult.class;
        }

        redoSearch();
    }

    @Override
    public void onVisibleRegionChanged() {
        redoSearch();
    }

    @Override
    public void onItemSelected(int position) {
        // Positions with no entry in the static map are ignored.
        Pair<Class<? extends BaseResult<? extends MapItem>>, Class<? extends Module>> pair = mDropDownTypeMap.get(position);
        if(pair != null) {
            mBaseResult = pair.first;
            mModule = pair.second;
            redoSearch();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.viewMode:
                toggleShowMode();
                break;
        }
    }

    private void toggleShowMode() {
        if(isListMode()) showAsMap();
        else showAsList();
    }

    private void showAsMap() {
        if(isListMode()) {
            // Popping the child back stack removes the list and shows the map again.
            getChildFragmentManager().popBackStack();
        }
    }

    private void showAsList() {
        // The list needs a finished response and its request; before the first response the button
        // does nothing.
        if(mResult != null && mRequest != null) {
            // An older list under the "list" tag is removed before the new one replaces the
            // content.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("list");
            if(fragment != null) {
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();
            }
            // The list starts from the map's current items and reuses the request, map and result,
            // so it can page the same query and filter by the map's polygon; setClientRequest also
            // moves the request's callbacks to the list.
            NearByListFragment f = NearByListFragment.newInstance(mMapFragment.getItems());
            f.setClientRequest(mRequest);
            f.setMapFragment(mMapFragment);
            f.setResult(mResult);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.dataContent, f, "list")
                    .addToBackStack(null)
                    .commit();
        }
    }

    private boolean isListMode() {
        // Only the list is pushed onto the child back stack, so any entry means the list is
        // showing.
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    public void setModeListLabel(int stringResId) {
        // Called by the list fragment on resume; it needs onCreateView to have run, since the
        // button is found there.
        mModeViewButton.setText(stringResId);
    }

}
