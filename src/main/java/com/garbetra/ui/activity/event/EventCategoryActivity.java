/*
 * Shows one level of the event category tree and moves down it. It starts from the Category passed
 * in the intent, or from the top level when none is passed. Picking a category that has
 * subcategories opens another screen of this class for it, and a leaf opens EventResultActivity
 * with that category. Each deeper level is a new screen on the back stack.
 */
package com.garbetra.ui.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.R;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.EventCategoryResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.GenericCategoryFragment;

public class EventCategoryActivity extends BaseActivity implements GenericCategoryFragment.OnCategorySelectionListener {

    /**
     * Key for the parent Category parcelable; it shares the value "category" with the classified
     * and deal category screens.
     */
    public static final String EXTRA_CATEGORY = "category";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        Fragment fragment;
        if (category == null) {
            // Without a parent the top level is listed.
            fragment = GenericCategoryFragment.newInstance(EventCategoryResult.class);
            setTitle(R.string.categories);
        } else {
            // A category with id 0 is titled like the top level and not by its name.
            setTitle(category.getId() != 0 ? category.getName() : getString(R.string.categories));
            fragment = GenericCategoryFragment.newInstance(EventCategoryResult.class, category);
        }
        // The restored fragment is replaced on recreation, since there is no saved-state check.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onCategorySelected(int position, Category category, Resource resource) {
        // A total of 4 goes one level deeper, and 0 opens the event results.
        if (category.getTotalSubs() > 0) {
            Intent intent = new Intent(this, EventCategoryActivity.class);
            intent.putExtra(EXTRA_CATEGORY, category);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, EventResultActivity.class);
            // The result screen's key is "extra:category", which differs from this class's
            // "category".
            intent.putExtra(EventResultActivity.EXTRA_CATEGORY, category);
            startActivity(intent);
        }
    }
}
