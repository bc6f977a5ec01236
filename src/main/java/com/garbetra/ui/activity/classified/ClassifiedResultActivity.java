/*
 * Lists classifieds for one category or for a keyword and location search, both read from the
 * launching intent, and opens the detail screen for a picked item. The hosted
 * ClassifiedResultFragment reports picks through onModuleSelected. That method passes only the
 * item's id on to ClassifiedActivity, which loads the item again by that id.
 */
package com.garbetra.ui.activity.classified;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.fragment.classified.ClassifiedResultFragment;

public class ClassifiedResultActivity extends SearchableActivity implements OnModuleSelectionListener {

    public static final String EXTRA_CATEGORY = "extra:category";
    public static final String EXTRA_KEYWORD = "extra:keyword";
    public static final String EXTRA_LOCATION = "extra:location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        String location = getIntent().getStringExtra(EXTRA_LOCATION);
        Fragment fr;
        // A category wins over the search terms: if both are sent, keyword and location are
        // ignored. If neither is sent, both strings are null, since getStringExtra returns null
        // for a missing key.
        if (category != null) {
            fr = ClassifiedResultFragment.newInstance(category);
        } else {
            fr = ClassifiedResultFragment.newInstance(keyword, location);
        }
        // The fragment is replaced on every create, including recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fr).commit();
    }

    @Override
    public void onModuleSelected(int position, Module module) {
        Intent intent = new Intent(this, ClassifiedActivity.class);
        // ClassifiedActivity finishes at once when it gets an id of 0, so a module with id 0 opens
        // nothing lasting.
        intent.putExtra(ClassifiedActivity.EXTRA_CLASSIFIED_ID, module.getId());
        startActivity(intent);
    }
}
