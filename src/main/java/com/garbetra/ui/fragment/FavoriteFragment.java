/*
 * Shows the user's saved favorites as swipeable tabs, one page per favorite-capable module tab in
 * the stored app configuration. Three static maps join everything: a tab link string selects the
 * module class and the empty-state icon and text, and the module class selects the list adapter
 * class. onCreate fills the pager adapter, whose pages are ModuleFavoriteFragment instances. Each
 * page creates its adapter by reflection, reloads its favorites in a background task on every
 * resume and cancels that task on pause.
 */
package com.garbetra.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.article.ArticleAdapter;
import com.garbetra.ui.adapter.classified.ClassifiedAdapter;
import com.garbetra.ui.adapter.deal.DealAdapter;
import com.garbetra.ui.adapter.event.EventAdapter;
import com.garbetra.ui.adapter.listing.ListingAdapter;
import com.garbetra.ui.widget.SlidingTabLayout;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EDirColorTheme;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.FavoriteUtil;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class FavoriteFragment extends Fragment {

    /**
     * Tab link to module class; only tabs whose link is a key here get a favorites page.
     */
    private static final Map<String, Class<? extends Module>> mFavoriteMap;
    /**
     * Tab link to (empty drawable id, empty string id); it uses the same five keys as
     * mFavoriteMap, so each lookup made after containsKey finds an entry.
     */
    private static final Map<String, Pair<Integer, Integer>> mEmptyMap;
    /**
     * Module class to list adapter class; every adapter listed is created through its public
     * (Context) constructor in ModuleFavoriteFragment.onCreate.
     */
    private static final Map<Class<? extends Module>, Class<? extends ModuleAdapter>> mAdapterMap;

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private FavFragmentPagerAdapter mAdapter;

    static {
        // The maps are static final and filled once when the class loads, before any fragment uses
        // them.
        mFavoriteMap = buildFavorites();
        mEmptyMap = buildEmpty();
        mAdapterMap = buildAdapterMap();
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Class<? extends Module>, Class<? extends ModuleAdapter>> buildAdapterMap() {
        Map<Class<? extends Module>, Class<? extends ModuleAdapter>> map = newHashMap();

        map.put(Listing.class, ListingAdapter.class);
        map.put(Deal.class, DealAdapter.class);
        map.put(Article.class, ArticleAdapter.class);
        map.put(Classified.class, ClassifiedAdapter.class);
        map.put(Event.class, EventAdapter.class);

        return map;
    }

    private static Map<String, Class<? extends Module>> buildFavorites() {
        Map<String, Class<? extends Module>> map = newHashMap();

        map.put("listings", Listing.class);
        map.put("deals", Deal.class);
        map.put("articles", Article.class);
        map.put("classifieds", Classified.class);
        map.put("events", Event.class);

        return map;
    }

    private static Map<String, Pair<Integer, Integer>> buildEmpty() {
        Map<String, Pair<Integer, Integer>> map = newHashMap();

        map.put("listings", new Pair<Integer, Integer>(R.drawable.ic_business_off, R.string.no_favorite_listing));
        map.put("deals", new Pair<Integer, Integer>(R.drawable.ic_deals_off, R.string.no_favorite_deal));
        map.put("articles", new Pair<Integer, Integer>(R.drawable.ic_articles_off, R.string.no_favorite_article));
        map.put("classifieds", new Pair<Integer, Integer>(R.drawable.ic_classifieds_off, R.string.no_favorite_classfied));
        map.put("events", new Pair<Integer, Integer>(R.drawable.ic_calendar_off, R.string.no_favorite_event));

        return map;
    }

    public FavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager adapter is filled here, before onViewCreated attaches it, so the page count is
        // known when the offscreen limit is set.
        mAdapter = new FavFragmentPagerAdapter(getChildFragmentManager());
        ConfigurationManager manager = ConfigurationManager.from(getActivity());
        Configuration conf = manager.restore();
        List<Tab> tabs = conf.getTabs();

        Class<? extends Module> module;
        Pair<Integer, Integer> emptyPair;
        CharSequence title;
        for (Tab tab : tabs) {
            // Pages follow the order of the configured tabs; tabs of other kinds are skipped, and
            // with none matching the pager has no pages.
            if (mFavoriteMap.containsKey(tab.getLink())) {
                module = mFavoriteMap.get(tab.getLink());
                emptyPair = mEmptyMap.get(tab.getLink());
                title = tab.getLabel();
                mAdapter.addTab(title, module, emptyPair.first, emptyPair.second);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        // Keeping every page offscreen means each tab's fragment stays alive and is not recreated
        // when swiping far away.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        // The tab indicator takes the theme's C1 color.
        mSlidingTabLayout.setSelectedIndicatorColors(EDirColorTheme.from(getActivity()).getColor(EDirColorTheme.Color.C1));
    }

    static class FavFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Here Tab is the nested Tab class below, not the imported model Tab.
         */
        private final List<Tab> mTabs = newArrayList();

        public FavFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTab(
                CharSequence title,
                Class<? extends Module> module,
                int _resEmptyDrawableId,
                int _resEmptyStringId
        ) {

            mTabs.add(new Tab(title, module, _resEmptyDrawableId, _resEmptyStringId));
            // Notifying after each add keeps getCount in step with mTabs if the adapter is already
            // attached to a pager.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Tab tab = mTabs.get(position);
            // Called only when the pager needs a page fragment that does not exist yet; the page
            // receives its module class and empty-state ids as arguments.
            return ModuleFavoriteFragment.newInstance(tab.module, tab.resEmptyDrawbleId, tab.resEmptyStringId);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }

        /**
         * Holds a page title with its module class and the two resources shown when that module
         * has no favorites.
         */
        static class Tab {
            CharSequence title;
            Class<? extends Module> module;
            int resEmptyDrawbleId;
            int resEmptyStringId;

            Tab(CharSequence _title, Class<? extends Module> _module, int _resEmptyDrawableId, int _resEmptyStringId) {
                this.title = _title;
                this.module = _module;
                this.resEmptyDrawbleId = _resEmptyDrawableId;
                this.resEmptyStringId = _resEmptyStringId;
            }
        }

    }

    @SuppressWarnings("UnusedDeclaration")
    public static class ModuleFavoriteFragment<T extends Module> extends ListFragment {
        private OnModuleSelectionListener mListener;
        private FavoriteUtil mFavoriteUtil;
        private ModuleAdapter<T> mAdapter;
        private EmptyViewHandle mEmptyViewHandle;
        private AsyncTask<Void, Void, List<T>> mLoadTask;

        public static <E extends Module> ModuleFavoriteFragment<E> newInstance(
                Class<E> cls,
                int resEmptyDrawableId,
                int resEmptyStringId
        ) {
            Bundle args = new Bundle();
            // The int ids are boxed to Integer to be stored as Serializable; getInt reads them
            // back because the stored value is an Integer.
            args.putSerializable("cls", cls);
            args.putSerializable("drawable", resEmptyDrawableId);
            args.putSerializable("text", resEmptyStringId);

            ModuleFavoriteFragment<E> fragment = new ModuleFavoriteFragment<E>();
            fragment.setArguments(args);
            return fragment;
        }

        @SuppressWarnings("unchecked")
        Class<T> getModuleClass() {
            // Returns null without arguments; onCreate then looks up a null key, the adapter
            // creation fails and is caught there.
            return getArguments() != null ? (Class<T>) getArguments().getSerializable("cls") : null;
        }

        int getEmptyDrawableId() {
            return getArguments() != null ? getArguments().getInt("drawable") : 0;
        }

        int getEmptyStringId() {
            return getArguments() != null ? getArguments().getInt("text") : 0;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // The listener is optional; when the activity does not implement it, item clicks do
            // nothing.
            if (activity instanceof OnModuleSelectionListener) {
                mListener = (OnModuleSelectionListener) activity;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mFavoriteUtil = new FavoriteUtil(getActivity());
            try {
                @SuppressWarnings("unchecked")
                Constructor<ModuleAdapter<T>> ctor = (Constructor<ModuleAdapter<T>>) mAdapterMap.get(getModuleClass()).getConstructor(Context.class);
                mAdapter = ctor.newInstance(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = super.onCreateView(inflater, container, savedInstanceState);
            // The empty view shows this page's icon and text; EmptyViewHandle switches the list
            // between it and a progress view.
            View emptyView = inflater.inflate(R.layout.custom_empty_view, container, false);
            ((ImageView) emptyView.findViewById(R.id.image)).setImageResource(getEmptyDrawableId());
            ((TextView) emptyView.findViewById(R.id.text)).setText(getEmptyStringId());

            ListView listView = (ListView)rootView.findViewById(android.R.id.list);
            listView.setDrawSelectorOnTop(true);
            mEmptyViewHandle = new EmptyViewHandle(listView, emptyView);

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The adapter is set only after the ListFragment view exists.
            setListAdapter(mAdapter);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Reports the position and the adapter's item at that position.
            if (null != mListener) {
                // Notify the active callbacks interface (the activity, if the
                // fragment is attached to one) that an item has been selected.
                mListener.onModuleSelected(position, mAdapter.getItem(position));
            }
        }

        private void reloadData() {
            // A new task is created only when none exists or the previous one was cancelled;
            // onPause cancels it, so each resume after a pause reloads.
            if (mLoadTask == null || mLoadTask.isCancelled()) {
                mLoadTask = new AsyncTask<Void, Void, List<T>>() {

                    @Override
                    protected void onPreExecute() {
                        mEmptyViewHandle.displayProgressView();
                    }

                    @Override
                    protected List<T> doInBackground(Void... voids) {
                        // Reads all stored favorites of this page's module class off the main
                        // thread.
                        return mFavoriteUtil.getAll(getModuleClass());
                    }

                    @Override
                    protected void onPostExecute(List<T> list) {
                        // Runs only when the task was not cancelled. The list is cleared and
                        // refilled, and a null result leaves it empty so the empty view shows.
                        mEmptyViewHandle.displayEmptyView();

                        mAdapter.clean();
                        if (list != null)
                            mAdapter.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                };

                // noinspection deprecation
                mLoadTask.execute();
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // Reloading on every resume picks up favorites added or removed on other screens.
            reloadData();
        }

        @Override
        public void onPause() {
            super.onPause();

            // cancel(true) may interrupt the background read, and a cancelled task never reaches
            // onPostExecute.
            if (mLoadTask != null)
                mLoadTask.cancel(true);
        }

    }

}
