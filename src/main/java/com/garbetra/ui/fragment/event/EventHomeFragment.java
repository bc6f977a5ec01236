/*
 * Shows the events home screen: a tappable "near me" header, then the category rows and the
 * featured event rows of one shared adapter. onCreate starts two requests, one for categories and
 * one for featured events, and both report back to this fragment. Each answer is stored in its own
 * result field, and displayData copies both into the lists the adapter reads only once neither
 * request is still running. Row taps are sent to the hosting activity through whichever listener
 * interfaces it implements; the header opens the nearby screen instead. The options menu opens an
 * event search or the event calendar.
 */
package com.garbetra.ui.fragment.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventCategoryResult;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.ui.activity.NearbyActivity;
import com.garbetra.ui.activity.event.EventCalendarActivity;
import com.garbetra.ui.adapter.event.EventHomeAdapter;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.garbetra.util.EmptyViewHandle;
import com.google.common.collect.Lists;

import java.util.List;

public class EventHomeFragment extends Fragment implements RequestListener, AdapterView.OnItemClickListener {
    /**
     * Caps on the number of rows requested from the server; the category request asks for one more
     * than NUM_CATEGORIES.
     */
    private static final int NUM_EVENTS = 5;
    private static final int NUM_CATEGORIES = 5;

    /**
     * These lists are handed to the adapter in onCreate, so rows change only when displayData
     * appends to them and then notifies the adapter.
     */
    private final List<Category> mCategories = Lists.newArrayList();
    private final List<Event> mEvents = Lists.newArrayList();

    private EventHomeAdapter mAdapter;
    /**
     * Set by onSuccess according to the result's type; a result stays null while its request is
     * pending or after it failed.
     */
    private EventCategoryResult mCategoryResult;
    private EventResult mEventResult;

    private OnModuleSelectionListener mModuleListener;
    private GenericCategoryFragment.OnCategorySelectionListener mCategoryListener;

    private ClientRequest mCategoryRequest;
    private ClientRequest mEventRequest;

    private ListView mListView;
    private EmptyViewHandle mEmptyViewHandle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A listener stays null if the activity does not implement its interface, and taps on that
        // kind of row are then ignored.
        if (activity instanceof OnModuleSelectionListener) {
            mModuleListener = (OnModuleSelectionListener) activity;
        }

        if (activity instanceof GenericCategoryFragment.OnCategorySelectionListener) {
            mCategoryListener = (GenericCategoryFragment.OnCategorySelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new EventHomeAdapter(getActivity(), mCategories, mEvents);

        // With NUM_CATEGORIES at 5, up to 6 categories come back, and onItemClick gives that extra
        // sixth entry its special handling.
        mCategoryRequest = new ClientRequest.Builder(EventCategoryResult.class)
                .orderBy("active_items")
                .limit(NUM_CATEGORIES + 1)
                .create();
        mCategoryRequest.setRequestListener(this);
        mCategoryRequest.asyncGet();

        mEventRequest = new ClientRequest.Builder(EventResult.class)
                .featured(true)
                .limit(NUM_EVENTS)
                .create();
        mEventRequest.setRequestListener(this);
        mEventRequest.asyncGet();
    }

    @Override
    public void onDestroy() {
        // Both requests are only started in onCreate, so they run on through a pause and end with
        // the fragment.
        mCategoryRequest.cancel();
        mEventRequest.cancel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_list_view, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);

        View emptyView = inflater.inflate(R.layout.custom_empty_view, container, false);
        ((ImageView) emptyView.findViewById(R.id.image)).setImageResource(R.drawable.ic_calendar_off);

        mEmptyViewHandle = new EmptyViewHandle(mListView, emptyView);
        mEmptyViewHandle.setProgressView(rootView.findViewById(R.id.progressBar));

        // A view rebuilt after both requests have finished skips the progress view, because the
        // lists already hold their rows.
        if (mCategoryRequest.isRunning() || mEventRequest.isRunning()) {
            mEmptyViewHandle.displayProgressView();
        }

        View header = inflater.inflate(R.layout.featured_header_item_view, mListView, false);
        ((TextView) header.findViewById(android.R.id.text1)).setText(R.string.find_events_near_me);
        // The header takes list position 0 and is selectable; onItemClick sends its taps to the
        // nearby screen.
        mListView.addHeaderView(header, null, true);

        mListView.setAdapter(mAdapter);
        mListView.setDrawSelectorOnTop(true);
        mListView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.event_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                SearchFragment fragment = SearchFragment.newInstance(Event.class);
                // add plus addToBackStack puts the search on top of this fragment, and Back pops
                // it off again.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.action_show_calendar:
                Intent intent = new Intent(getActivity(), EventCalendarActivity.class);
                startActivity(intent);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Runs after every answer, but fills the lists only after the second one. The lists are
     * appended to and never cleared, and the event header label is set only when at least one
     * event came back.
     */
    private void displayData() {
        if (getActivity() != null) {
            // Wait until both requests have answered; one that failed leaves its result null.
            if (mCategoryRequest.isRunning() || mEventRequest.isRunning()) {
                return;
            }

            if (mCategoryResult != null && mCategoryResult.getResults() != null) {
                mCategories.addAll(mCategoryResult.getResults());
            }

            if (mEventResult != null && mEventResult.getResults() != null && !mEventResult.getResults().isEmpty()) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_event_header_label_view, null);
                mAdapter.setCustomView(view);

                mEvents.addAll(mEventResult.getResults());
            }

            mAdapter.notifyDataSetChanged();

            // Moves the handle from its progress view to the empty view built in onCreateView,
            // once loading is over.
            mEmptyViewHandle.displayEmptyView();
        }
    }

    @Override
    public void onSuccess(BaseResult baseResult) {
        // A null result returns straight away, and displayData is not called for it.
        if (baseResult != null) {
            // A result of any other type is not stored, but displayData still runs.
            if (baseResult instanceof EventCategoryResult) {
                mCategoryResult = (EventCategoryResult) baseResult;
            } else if (baseResult instanceof EventResult) {
                mEventResult = (EventResult) baseResult;
            }

            displayData();
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        // The other request's rows are still shown once it has answered.
        throwable.printStackTrace();
        displayData();
    }

    @Override
    public void onCancel() {
        // Reached when onDestroy cancels a pending request; no rows are added.
        mEmptyViewHandle.displayEmptyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions count the header, so with one header a tap at position 3 gives adapter item 2,
        // and a tap at position 0 gives -1.
        int headerCount = mListView.getHeaderViewsCount();
        int adapterPosition = position;

        if (headerCount > 0) {
            adapterPosition = position - headerCount;
        }

        // A negative adapter position can only be the header row.
        if (adapterPosition > -1) {
            Object itemSelected = mAdapter.getItem(adapterPosition);

            if (itemSelected instanceof Event && mModuleListener != null) {
                mModuleListener.onModuleSelected(adapterPosition, (Event) itemSelected);
            } else if (itemSelected instanceof Category && mCategoryListener != null) {
                Category category = (Category) itemSelected;
                // With at most six categories fetched, only the sixth entry, at index 5, passes
                // the test below.
                int index = mCategories.indexOf(category);
                // Entries past the first NUM_CATEGORIES are reset to id 0 with unlimited subcategories
                if (index + 1 > NUM_CATEGORIES) {
                    // This changes the Category object held in mCategories, so later taps on that
                    // row see the new values too.
                    category.setId(0L);
                    category.setTotalSubs(Integer.MAX_VALUE);
                }

                mCategoryListener.onCategorySelected(adapterPosition, category, Resource.EVENT_CATEGORY);
            }
        } else {
            Intent intent = new Intent(getActivity(), NearbyActivity.class);
            intent.putExtra("title", getString(R.string.events_nearby));
            intent.putExtra("module", Event.class);

            startActivity(intent);
        }
    }

}
