/*
 * Opens a review form for one module item, but only after any login that the configuration
 * requires. It reads the module kind and id from the Intent, then restores the saved
 * Configuration. The listing_rate permission decides whether the user must first pass through
 * LoginActivity. The form is shown either at once or after a successful login reported back
 * through onActivityResult; a failed login closes the screen.
 */
package com.garbetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garbetra.R;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.constant.SocialSetting;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.ui.fragment.review.ReviewFormFragment;
import com.garbetra.util.AccountManager;
import com.garbetra.util.ConfigurationManager;

public class AddReviewActivity extends BaseActivity {
    public static final String EXTRA_REVIEW_MODULE = "review_module";
    public static final String EXTRA_MODULE_ID = "module_id";
    private ReviewModule mModule;
    private long mModuleId;
    private AccountManager mAccountManager;
    private ConfigurationManager mConfigurationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        mModule = (ReviewModule) getIntent().getSerializableExtra(EXTRA_REVIEW_MODULE);
        // A missing id extra becomes 0, which is passed on to the form unchanged.
        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        mConfigurationManager = ConfigurationManager.from(this);
        mAccountManager = AccountManager.from(this);
        Configuration conf = mConfigurationManager.restore();
        // A true permission is treated as "login needed". It only blocks the form when no account
        // is logged in.
        boolean isLoginRequired = conf.getPermission(SocialSetting.listing_rate);

        if (isLoginRequired && !mAccountManager.isLoggedIn()) {
            requestLogin();
        } else {
            displayReviewForm();
        }
    }

    private void displayReviewForm() {
        // The form goes into the shared container, replacing whatever fragment is there.
        ReviewFormFragment fragment = ReviewFormFragment.newInstance(mModule, mModuleId);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void requestLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The request code must match the check in onActivityResult, or the login result is
        // ignored.
        startActivityForResult(intent, 530);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call first lets BaseActivity forward the result to the location helper and to
        // a shown LoginFragment.
        super.onActivityResult(requestCode, resultCode, data);
        // The login state is rechecked because RESULT_OK alone does not prove an account exists;
        // any other outcome of the login closes the screen, and other requests' results leave it.
        if (requestCode != 530) return;
        if (resultCode == RESULT_OK && mAccountManager.isLoggedIn()) {
            displayReviewForm();
        } else {
            finish();
        }
    }
}
