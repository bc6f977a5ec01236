/*
 * Lists classifieds found by category, by keyword and location, or given directly as a list, on
 * top of GenericResultFragment, which takes its request from buildRequest and its adapter from
 * getAdapter. Each factory stores only its own arguments, and the getters read them back on every
 * call, returning null for absent keys. buildRequest returns null when a list was given; otherwise
 * it builds a search from whichever criteria are present and sets a subtitle naming them. A search
 * action in the menu opens a SearchFragment for classifieds over this list.
 */
package com.garbetra.ui.fragment.classified;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.ClassifiedResult;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.classified.ClassifiedAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedResultFragment extends GenericResultFragment<Classified> {

    /**
     * Argument keys read back by the getters below; ARG_CLASSIFIED_ARRAY takes priority in
     * buildRequest.
     */
    public static final String ARG_CATEGORY = "arg:category";
    public static final String ARG_KEYWORD = "arg:keyword";
    public static final String ARG_LOCATION = "arg:location";
    public static final String ARG_CLASSIFIED_ARRAY = "arg:listing:array";

    public static ClassifiedResultFragment newInstance(Category category) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATEGORY, category);

        ClassifiedResultFragment f = new ClassifiedResultFragment();
        f.setArguments(args);
        return f;
    }

    public static ClassifiedResultFragment newInstance(String keyword, String location) {
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        args.putString(ARG_LOCATION, location);

        ClassifiedResultFragment f = new ClassifiedResultFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * With a list given, buildRequest returns null and no search request is built.
     */
    public static ClassifiedResultFragment newInstance(ArrayList<Classified> classifieds) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_CLASSIFIED_ARRAY, classifieds);

        ClassifiedResultFragment f = new ClassifiedResultFragment();
        f.setArguments(args);
        return f;
    }

    public Category getCategory() {
        return getArguments() != null ? (Category) getArguments().getParcelable(ARG_CATEGORY) : null;
    }

    public String getKeyword() {
        return getArguments() != null ? getArguments().getString(ARG_KEYWORD) : null;
    }

    public String getLocation() {
        return getArguments() != null ? getArguments().getString(ARG_LOCATION) : null;
    }

    public ArrayList<Classified> getClassifieds() {
        return getArguments() != null ? getArguments().getParcelableArrayList(ARG_CLASSIFIED_ARRAY) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back after returning from the search screen.
        getActivity().setTitle(R.string.search_results);
    }

    @Override
    protected ClientRequest buildRequest() {
        ClientRequest request = null;

        final ClientRequest.Builder builder = new ClientRequest.Builder(ClassifiedResult.class);

        // A given list skips every search criterion and leaves the request null.
        if (getClassifieds() != null) {
            // request = null
        } else {
            List<CharSequence> subtitles = Lists.newArrayList();

            // Criteria are applied in the order category, keyword, location, so the last searchBy
            // call comes from the last one present; for example, category plus keyword ends with
            // KEYWORD while categoryId stays set.
            if (getCategory() != null) {
                builder.searchBy(SearchBy.CATEGORY)
                        .categoryId(getCategory().getId());
                subtitles.add(getCategory().getName());
            }

            if (!TextUtils.isEmpty(getKeyword())) {
                builder.searchBy(SearchBy.KEYWORD)
                        .keyword(getKeyword());
                subtitles.add(getKeyword());
            }

            if (!TextUtils.isEmpty(getLocation())) {
                builder.searchBy(SearchBy.KEYWORD_WHERE)
                        .where(getLocation());
                subtitles.add(getLocation());
            }

            // Present parts are joined with the R.string.in text between spaces; for example,
            // keyword "bikes" and location "Lyon" give "bikes", the in word, then "Lyon". With no
            // criteria the subtitle is empty.
            setSubtitle(TextUtils.join(" " + getString(R.string.in) + " ", subtitles));

            request = builder.create();
        }

        return request;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.classified_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()){
            // The search screen is added over this fragment in R.id.container and put on the back
            // stack, so Back returns to these results.
            case R.id.action_search:

                SearchFragment fragment = SearchFragment.newInstance(Classified.class);
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected ModuleAdapter<Classified> getAdapter() {
        // A new adapter is made on each call.
        return new ClassifiedAdapter(getActivity());
    }
}
