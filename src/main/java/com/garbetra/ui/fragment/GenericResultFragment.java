/*
 * Base for paged module result lists. A subclass supplies the request and the adapter, and may
 * narrow the sort options. Each time the view is created, a fresh adapter and request are built,
 * and page 1 is loaded through PaginationHelper; replies append to the adapter. Choosing a sort
 * option stores it and detaches then reattaches the fragment. That rebuilds the view, so the list
 * restarts from page 1 with the request ordered by the stored option.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.Constants;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.PaginationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of the results of {@link #buildRequest()}, which a tap hands to the activity's
 * OnModuleSelectionListener; its sort action asks for the results again in the chosen order.
 */
public abstract class GenericResultFragment<T extends Module> extends Fragment
        implements RequestListener, PaginationHelper.OnPaginationListener, AdapterView.OnItemClickListener {

    /**
     * Menu ids are this value plus the option's index, which onOptionsItemSelected subtracts back.
     */
    private static final int MENU_SORT_FIRST = 1000;
    /**
     * These keys are shared by both searchArguments forms and read only in buildSearchRequest.
     */
    private static final String ARG_CATEGORY = "arg:category";
    private static final String ARG_KEYWORD = "arg:keyword";
    private static final String ARG_LOCATION = "arg:location";

    /**
     * Replaced on every view creation, so a detach and attach starts with an empty list.
     */
    private ModuleAdapter<T> mAdapter;
    private PaginationHelper mPagination;
    private EmptyViewHandle mEmptyView;
    private ClientRequest mRequest;
    private OnModuleSelectionListener mListener;
    /**
     * Kept on the fragment instance, so it survives the view rebuild that applies it. Null leaves
     * the request's order unset.
     */
    private OrderBy mOrderBy;

    /** The request for the results, or null for none. */
    protected abstract ClientRequest buildRequest();

    /**
     * Called once per view creation, so it must return a new adapter each time.
     */
    protected abstract ModuleAdapter<T> getAdapter();

    /** The orders the sort action offers. */
    protected OrderBy[] getOrderByOptions() {
        // Subclasses override this to offer a different set, and the menu lists them in this
        // order.
        return new OrderBy[]{OrderBy.Alphabetically, OrderBy.Distance, OrderBy.LastUpdated, OrderBy.Popular, OrderBy.Rating};
    }

    /** Arguments of a search by category, for {@link #buildSearchRequest}. */
    protected static Bundle searchArguments(Category category) {
        // Holds only the category, so the keyword and place are null when the request is built.
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATEGORY, category);
        return args;
    }

    /** Arguments of a search by keyword and place, for {@link #buildSearchRequest}. */
    protected static Bundle searchArguments(String keyword, String location) {
        // Either value may be null or empty, which buildSearchRequest then skips.
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        args.putString(ARG_LOCATION, location);
        return args;
    }

    /**
     * The results of the category, keyword and place in the arguments, which the subtitle names;
     * the last of them given sets how the site searches.
     */
    protected <E extends BaseResult> ClientRequest<E> buildSearchRequest(Class<E> resultClass) {
        // Each present argument both narrows the builder and adds a subtitle part, in the order
        // category, keyword, place.
        ClientRequest.Builder<E> builder = new ClientRequest.Builder<>(resultClass);
        List<CharSequence> subtitles = new ArrayList<>();
        Category category = getArguments().getParcelable(ARG_CATEGORY);
        if (category != null) {
            // Example: with only a category, the site searches by category.
            builder.searchBy(SearchBy.CATEGORY).categoryId(category.getId());
            subtitles.add(category.getName());
        }
        String keyword = getArguments().getString(ARG_KEYWORD);
        if (!TextUtils.isEmpty(keyword)) {
            // Overrides a category search mode set above, although the category id is still passed
            // to the builder.
            builder.searchBy(SearchBy.KEYWORD).keyword(keyword);
            subtitles.add(keyword);
        }
        String location = getArguments().getString(ARG_LOCATION);
        if (!TextUtils.isEmpty(location)) {
            // With a keyword and a place, this last call wins and the search uses both.
            builder.searchBy(SearchBy.KEYWORD_WHERE).where(location);
            subtitles.add(location);
        }
        // The parts are joined with the localized "in" string, padded by spaces. With no arguments
        // the subtitle becomes empty.
        setSubtitle(TextUtils.join(" " + getString(R.string.in) + " ", subtitles));
        return builder.create();
    }

    /**
     * Requires the host to be an ActionBarActivity with a support action bar.
     */
    protected void setSubtitle(CharSequence subtitle) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(subtitle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the activity does not implement the interface, the listener stays null and taps are
        // ignored.
        if (activity instanceof OnModuleSelectionListener) mListener = (OnModuleSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_list_view, container, false);
        ListView list = (ListView) view.findViewById(R.id.listView);
        mPagination = new PaginationHelper(list, this);
        View empty = inflater.inflate(R.layout.custom_empty_view, container, false);
        ((TextView) empty.findViewById(R.id.text)).setText(R.string.no_results);
        mEmptyView = new EmptyViewHandle(list, empty);
        mEmptyView.setProgressView(view.findViewById(R.id.progressBar));
        // A fresh adapter on each new view drops the rows of an earlier order.
        mAdapter = getAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the options menu that holds the sort submenu.
        setHasOptionsMenu(true);
        // Rebuilt for every new view, so the stored order is applied to a new request.
        mRequest = buildRequest();
        // With no request, the empty state shows at once and no page is loaded, so loadPage must
        // not run.
        if (mRequest == null) {
            mEmptyView.displayEmptyView();
            return;
        }
        // The enum constant's name is what the request receives as its order.
        if (mOrderBy != null) mRequest.orderBy(mOrderBy.name());
        mRequest.setRequestListener(this);
        mEmptyView.displayProgressView();
        loadPage(1);
    }

    @Override
    public void onDestroyView() {
        // The request can be null when buildRequest returned none.
        if (mRequest != null) mRequest.cancel();
        super.onDestroyView();
    }

    @Override
    public void loadPage(int page) {
        // Starts the fetch and then shows the loading indicator, which every callback hides again.
        mRequest.asyncGet(page);
        mPagination.setLoadingVisibility(true);
    }

    @Override
    public void onSuccess(BaseResult result) {
        mPagination.setLoadingVisibility(false);
        if (result.isSuccess() && result.getResults() != null) {
            // Appends each page after the rows already shown.
            mAdapter.addAll(result.getResults());
            mAdapter.notifyDataSetChanged();
            mPagination.setResultNumbers(result.getTotalResults(), result.getResultsPerPage());
        }
        // Runs after every reply, successful or not, following the progress display set in
        // onViewCreated.
        mEmptyView.displayEmptyView();
    }

    @Override
    public void onFail(Throwable throwable) {
        mPagination.setLoadingVisibility(false);
        mEmptyView.displayEmptyView();
    }

    @Override
    public void onCancel() {
        mPagination.setLoadingVisibility(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (mListener != null && item instanceof Module) {
            // Positions are shifted by the list's header count. Example: with one header, the
            // first result is tapped at position 1 and is reported as 0.
            mListener.onModuleSelected(position - ((ListView) parent).getHeaderViewsCount(), (Module) item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        SubMenu sort = menu.addSubMenu(R.string.sort_by);
        OrderBy[] options = getOrderByOptions();
        for (int i = 0; i < options.length; i++) {
            // The order within the submenu follows the index, matching the options array.
            sort.add(Menu.NONE, MENU_SORT_FIRST + i, i, Constants.getLabelByOrderBy(getActivity(), options[i]));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Example: id 1002 selects the option at index 2.
        int option = item.getItemId() - MENU_SORT_FIRST;
        // Ids outside the sort range, including other menu items, go to the default handling.
        if (option < 0 || option >= getOrderByOptions().length) return super.onOptionsItemSelected(item);
        mOrderBy = getOrderByOptions()[option];
        // A new view starts the list, its pages and its request afresh in the new order.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        return true;
    }
}
