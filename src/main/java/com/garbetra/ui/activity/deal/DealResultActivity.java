/*
 * Lists deals for one category or for a keyword and location search, both read from the launching
 * intent. A picked deal does not open a deal screen. Instead onModuleSelected opens
 * ListingActivity for the listing that owns the deal, and marks that launch as coming from a deal.
 */
package com.garbetra.ui.activity.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.activity.listing.ListingActivity;
import com.garbetra.ui.fragment.deal.DealResultFragment;

public class DealResultActivity extends SearchableActivity implements OnModuleSelectionListener {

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
        // A category takes priority, so search terms sent with it are ignored. Without either, the
        // fragment gets null keyword and location.
        if (category != null) {
            fr = DealResultFragment.newInstance(category);
        } else {
            fr = DealResultFragment.newInstance(keyword, location);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fr).commit();
    }

    @Override
    public void onModuleSelected(int position, Module module) {
        Intent intent = new Intent(this, ListingActivity.class);
        // Each module reported here must be a Deal, or the cast throws ClassCastException. The
        // keys are literal strings, so they must match the ones ListingActivity reads.
        intent.putExtra("extra:listing", ((Deal) module).getListing().getId());
        // A boolean true tells ListingActivity that it was opened from a deal.
        intent.putExtra("extra:deal", true);
        startActivity(intent);
    }
}
