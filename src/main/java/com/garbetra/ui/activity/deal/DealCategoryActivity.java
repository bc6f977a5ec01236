/*
 * Shows one level of the deal category tree and moves down it. It starts from the Category passed
 * in the intent, or from the top level when none is passed. A category with subcategories opens
 * another screen of this class, and one without opens DealResultActivity for that category. It
 * differs from the classified and event category screens only in the result type and in the extra
 * false argument given to GenericCategoryFragment.
 */
package com.garbetra.ui.activity.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.R;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.DealCategoryResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.GenericCategoryFragment;

public class DealCategoryActivity extends BaseActivity implements GenericCategoryFragment.OnCategorySelectionListener {

    /**
     * Key for the parent Category parcelable, read back in onCreate by a screen started from
     * onCategorySelected.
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
            // The trailing false is an argument of GenericCategoryFragment; the classified and
            // event screens call the overloads without it.
            fragment = GenericCategoryFragment.newInstance(DealCategoryResult.class, false);
            setTitle(getString(R.string.categories));
        } else {
            // A category whose id is 0 gets the generic title rather than its name.
            setTitle(category.getId() != 0 ? category.getName() : getString(R.string.categories));
            fragment = GenericCategoryFragment.newInstance(DealCategoryResult.class, category, false);
        }
        // No saved-state check is made, so a recreated screen replaces its restored fragment with
        // a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onCategorySelected(int position, Category category, Resource resource) {
        // For example, 2 subcategories opens a deeper level, and 0 opens the deal results.
        if (category.getTotalSubs() > 0) {
            Intent intent = new Intent(this, DealCategoryActivity.class);
            intent.putExtra(EXTRA_CATEGORY, category);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DealResultActivity.class);
            // The key here is DealResultActivity's "extra:category", not this class's "category".
            intent.putExtra(DealResultActivity.EXTRA_CATEGORY, category);
            startActivity(intent);
        }
    }
}
