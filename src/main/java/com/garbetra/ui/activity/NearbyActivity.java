package com.garbetra.ui.activity;

import android.os.Bundle;

import com.garbetra.R;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.ui.fragment.NearbyFragment;

/**
 * The nearby map of the module class in the "module" extra, under the "title" extra; without a
 * module it offers every module the configuration has.
 */
public class NearbyActivity extends SearchableActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();
        setTitle(getIntent().getStringExtra("title"));

        // On re-creation the fragment manager restores the fragment, so it is added only the first
        // time.
        if (savedInstanceState == null) {
            // The extra must be a Class of a MapItem subtype; a Class is Serializable. Without it,
            // every module is offered.
            Class<? extends MapItem> module = (Class<? extends MapItem>) getIntent().getSerializableExtra("module");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, module == null ? new NearbyFragment() : NearbyFragment.newInstance(module))
                    .commit();
        }
    }
}
