package com.garbetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.listing.ListingActivity;
import com.garbetra.ui.fragment.NearbyFragment;

/**
 * The nearby map of the module class in the "module" extra, under the "title" extra; without a
 * module it offers every module the configuration has.
 */
public class NearbyActivity extends BaseActivity implements OnModuleSelectionListener {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();
        setTitle(getIntent().getStringExtra("title"));

        if (savedInstanceState == null) {
            Class<? extends MapItem> module = (Class<? extends MapItem>) getIntent().getSerializableExtra("module");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, module == null ? new NearbyFragment() : NearbyFragment.newInstance(module))
                    .commit();
        }
    }

    @Override
    public void onModuleSelected(int position, Module module) {
        if (module instanceof Deal) {
            startActivity(new Intent(this, ListingActivity.class)
                    .putExtra(ListingActivity.EXTRA_LISTING, ((Deal) module).getListing().getId())
                    .putExtra(ListingActivity.EXTRA_DEAL, true));
        } else {
            startActivity(new Intent(this, ListingActivity.class).putExtra(ListingActivity.EXTRA_LISTING, module.getId()));
        }
    }
}
