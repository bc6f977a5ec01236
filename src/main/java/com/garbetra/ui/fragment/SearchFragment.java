/*
 * Collects a keyword and a place, and optionally a module type from a spinner of the given
 * options. On the search button it picks the target. That is the last visible fragment in the
 * manager that implements Searchable, or else the activity when it implements Searchable. It then
 * pops this form off the back stack and passes the text and chosen module class to that target.
 */
package com.garbetra.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.garbetra.R;
import com.garbetra.Searchable;
import com.garbetra.lib.api.client.model.Module;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A keyword and place form laid over the screen that opened it, with a module choice when options
 * are given. Searching closes it and hands the search to the Searchable fragment under it, or else
 * to the activity.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_MODULE = "module";
    private static final String ARG_OPTIONS = "options";

    /**
     * Serializable so that a list of them fits in the arguments. toString gives the label, which
     * ArrayAdapter shows as the spinner text.
     */
    public static class ModuleOpt implements Serializable {
        final String label;
        final Class<? extends Module> cls;

        public ModuleOpt(String label, Class<? extends Module> cls) {
            this.label = label;
            this.cls = cls;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private EditText mKeyword;
    private EditText mWhere;
    private Spinner mModules;

    public static SearchFragment newInstance(Class<? extends Module> module) {
        // An empty list hides the spinner, and onClick then uses the given module.
        return newInstance(module, new ArrayList<ModuleOpt>());
    }

    public static SearchFragment newInstance(Class<? extends Module> module, ArrayList<ModuleOpt> options) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODULE, module);
        // ArrayList is Serializable, so the options survive recreation.
        args.putSerializable(ARG_OPTIONS, options);
        SearchFragment f = new SearchFragment();
        f.setArguments(args);
        return f;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ModuleOpt> getOptions() {
        return (ArrayList<ModuleOpt>) getArguments().getSerializable(ARG_OPTIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mKeyword = (EditText) view.findViewById(R.id.keyword);
        mWhere = (EditText) view.findViewById(R.id.where);
        mModules = (Spinner) view.findViewById(R.id.moduleSelection);
        ArrayList<ModuleOpt> options = getOptions();
        // Built even when the list is empty, because the spinner is then hidden instead.
        mModules.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_dropdown_item, options));
        for (int i = 0; i < options.size(); i++) {
            // Preselects the option whose class matches the given module. If several match, the
            // last one wins; if none match, the spinner keeps its first item.
            if (options.get(i).cls.equals(getArguments().getSerializable(ARG_MODULE))) mModules.setSelection(i);
        }
        mModules.setVisibility(options.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.searchButton).setOnClickListener(this);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View view) {
        // Without options, the module comes from the arguments; with options, the spinner's
        // selection decides.
        Class<? extends Module> module = getOptions().isEmpty()
                ? (Class<? extends Module>) getArguments().getSerializable(ARG_MODULE)
                : ((ModuleOpt) mModules.getSelectedItem()).cls;
        Searchable searchable = null;
        // When several visible fragments qualify, the last one in the manager's list is used.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment != null && fragment != this && fragment.isVisible() && fragment instanceof Searchable) {
                searchable = (Searchable) fragment;
            }
        }
        // The activity is the fallback when no visible fragment qualifies.
        if (searchable == null && getActivity() instanceof Searchable) searchable = (Searchable) getActivity();
        // popBackStack is queued rather than immediate, so the text fields are still readable on
        // the next lines.
        getFragmentManager().popBackStack();
        if (searchable != null) {
            // Does nothing when no target was found, although the form has already been popped.
            searchable.search(mKeyword.getText().toString(), mWhere.getText().toString(), module);
        }
    }
}
