/*
 * Shows one level of the classified category tree and moves down it. Each screen lists the
 * children of the Category passed in the intent, or the top level when none is passed. Picking a
 * category with subcategories opens another screen of this same class for it, and picking one
 * without opens ClassifiedResultActivity. Each level deeper therefore adds one screen to the back
 * stack, and Up or Back returns one level at a time.
 */
package com.garbetra.ui.activity.classified;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.R;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.ClassifiedCategoryResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.GenericCategoryFragment;

public class ClassifiedCategoryActivity extends BaseActivity implements GenericCategoryFragment.OnCategorySelectionListener {

    /**
     * Key for the parent Category parcelable; the value "category" is the same as in the deal and
     * event category screens.
     */
    public static final String EXTRA_CATEGORY = "category";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        Fragment fragment;
        // No category in the intent means the list starts at the top level, under the generic
        // title.
        if (category == null) {
            fragment = GenericCategoryFragment.newInstance(ClassifiedCategoryResult.class);
            setTitle(R.string.categories);
        } else {
            // A category whose id is 0 gets the generic title instead of its own name.
            setTitle(category.getId() != 0 ? category.getName() : getString(R.string.categories));
            fragment = GenericCategoryFragment.newInstance(ClassifiedCategoryResult.class, category);
        }
        // There is no saved-state check, so on recreation the fragment restored by the framework
        // is swapped for a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onCategorySelected(int position, Category category, Resource resource) {
        // A total of 3 subcategories opens a deeper category screen, while 0 (or less) ends at the
        // results list.
        if (category.getTotalSubs() > 0) {
            Intent intent = new Intent(this, ClassifiedCategoryActivity.class);
            intent.putExtra(EXTRA_CATEGORY, category);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ClassifiedResultActivity.class);
            // This uses the result screen's own key, "extra:category", which is not this class's
            // "category".
            intent.putExtra(ClassifiedResultActivity.EXTRA_CATEGORY, category);
            startActivity(intent);
        }
    }
}
