/*
 * Shows a paged list of the categories a result class returns from the server, optionally under a
 * parent category. The view setup creates a ClientRequest, which fetches pages through
 * PaginationHelper. Each reply appends to one list that backs an ArrayAdapter. The fragment hands
 * itself to the request as listener and to the helper as page loader, so replies and page requests
 * both come back to it. Taps are passed to the hosting activity along with the API resource read
 * from the result class.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.PaginationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of one category result class under a parent (the top level without one), with
 * each one's count of active items unless told not to; a tap goes to the activity's
 * OnCategorySelectionListener.
 */
public class GenericCategoryFragment extends Fragment
        implements RequestListener, PaginationHelper.OnPaginationListener, AdapterView.OnItemClickListener {

    /**
     * Implemented by the hosting activity. The resource comes from the result class's ApiResource
     * annotation.
     */
    public interface OnCategorySelectionListener {
        void onCategorySelected(int position, Category category, Resource resource);
    }

    /**
     * Argument keys are read back in onCreateView, getResultClass and onItemClick, so newInstance
     * must set all three.
     */
    private static final String ARG_CLS = "cls";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_COUNT = "count";

    /**
     * Backing list of the adapter. Pages are appended in arrival order and are never cleared while
     * the fragment lives.
     */
    private final List<Category> mCategories = new ArrayList<>();
    private ArrayAdapter<Category> mAdapter;
    private PaginationHelper mPagination;
    private EmptyViewHandle mEmptyView;
    private ClientRequest mRequest;
    private OnCategorySelectionListener mListener;

    /**
     * Top level with counts shown. The overloads all end in the three-argument form.
     */
    public static GenericCategoryFragment newInstance(Class<? extends BaseResult<Category>> cls) {
        return newInstance(cls, null, true);
    }

    public static GenericCategoryFragment newInstance(Class<? extends BaseResult<Category>> cls, Category parent) {
        return newInstance(cls, parent, true);
    }

    public static GenericCategoryFragment newInstance(Class<? extends BaseResult<Category>> cls, boolean showCount) {
        return newInstance(cls, null, showCount);
    }

    public static GenericCategoryFragment newInstance(Class<? extends BaseResult<Category>> cls, Category parent,
                                                      boolean showCount) {
        Bundle args = new Bundle();
        // A Class is Serializable, which lets it travel in the arguments and survive recreation.
        args.putSerializable(ARG_CLS, cls);
        // May be null, which means the top level.
        args.putParcelable(ARG_CATEGORY, parent);
        args.putBoolean(ARG_COUNT, showCount);
        GenericCategoryFragment f = new GenericCategoryFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Returns the raw class; onCreateView passes it to the request builder and onItemClick reads
     * its annotation.
     */
    private Class<?> getResultClass() {
        return (Class<?>) getArguments().getSerializable(ARG_CLS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the activity does not implement the interface, the listener stays null and taps are
        // ignored.
        if (activity instanceof OnCategorySelectionListener) mListener = (OnCategorySelectionListener) activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_list_view, container, false);
        ListView list = (ListView) view.findViewById(R.id.listView);
        // The helper calls loadPage on this fragment when more pages are wanted.
        mPagination = new PaginationHelper(list, this);
        mEmptyView = new EmptyViewHandle(list, inflater.inflate(R.layout.custom_empty_view, container, false));
        mEmptyView.setProgressView(view.findViewById(R.id.progressBar));
        // Final so the anonymous adapter below can read it.
        final boolean showCount = getArguments().getBoolean(ARG_COUNT);
        // Shares mCategories by reference, so appending to that list and then notifying is enough
        // to update the rows.
        mAdapter = new ArrayAdapter<Category>(inflater.getContext(), android.R.layout.simple_list_item_1, mCategories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                Category category = getItem(position);
                // Example: a category named Food with 12 active items shows "Food (12)" when
                // counts are on, and "Food" when they are off.
                row.setText(showCount ? category.getName() + " (" + category.getActiveItems() + ")" : category.getName());
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        Category parent = getArguments().getParcelable(ARG_CATEGORY);
        // Id 0 asks for the top level when there is no parent.
        mRequest = new ClientRequest.Builder(getResultClass()).categoryId(parent != null ? parent.getId() : 0).create();
        mRequest.setRequestListener(this);
        // The progress state lasts until the first reply reaches onSuccess or onFail.
        mEmptyView.displayProgressView();
        // Pages count from 1.
        loadPage(1);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the request so no reply reaches views that are being torn down; onCancel then
        // only hides the loading indicator.
        mRequest.cancel();
        super.onDestroyView();
    }

    @Override
    public void loadPage(int page) {
        // Starts the fetch first and then shows the loading indicator, which every callback hides
        // again.
        mRequest.asyncGet(page);
        mPagination.setLoadingVisibility(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(BaseResult result) {
        mPagination.setLoadingVisibility(false);
        // A reply that is unsuccessful or has no results adds nothing and leaves the page numbers
        // untouched.
        if (result.isSuccess() && result.getResults() != null) {
            mCategories.addAll(result.getResults());
            mAdapter.notifyDataSetChanged();
            // Gives the helper the totals it uses to decide whether another page exists.
            mPagination.setResultNumbers(result.getTotalResults(), result.getResultsPerPage());
        }
        // Runs after every reply, successful or not, so the progress display started in
        // onCreateView is always followed by this call.
        mEmptyView.displayEmptyView();
    }

    @Override
    public void onFail(Throwable throwable) {
        mPagination.setLoadingVisibility(false);
        mEmptyView.displayEmptyView();
    }

    /**
     * A cancelled request only hides the loading indicator and leaves the empty view alone.
     */
    @Override
    public void onCancel() {
        mPagination.setLoadingVisibility(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the list instead of mCategories, and the type check below skips
        // anything that is not a Category.
        Object item = parent.getItemAtPosition(position);
        if (mListener != null && item instanceof Category) {
            // The result class must carry an ApiResource annotation, because its value is read on
            // every tap.
            mListener.onCategorySelected(position, (Category) item,
                    getResultClass().getAnnotation(ApiResource.class).value());
        }
    }
}
