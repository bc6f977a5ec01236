/*
 * Hosts LoginFragment in the container and swaps in SignUpFragment on request. A receiver on
 * "action:login" is registered for the activity's whole life; it sets RESULT_OK and finishes when
 * a login is announced.
 */
package com.garbetra.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garbetra.R;
import com.garbetra.ui.fragment.account.LoginFragment;
import com.garbetra.ui.fragment.account.SignUpFragment;

/**
 * Logs the user in, or signs a new one up; once an account is logged in it closes with
 * RESULT_OK.
 */
public class LoginActivity extends BaseActivity implements LoginFragment.OnSignUpListener {

    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        // After recreation the fragment manager restores the fragment under the tag "login", so it
        // is looked up instead of created, and the listener is set on the restored instance.
        LoginFragment fragment = savedInstanceState == null ? new LoginFragment()
                : (LoginFragment) getSupportFragmentManager().findFragmentByTag("login");
        fragment.setOnSignUpListener(this);
        if (savedInstanceState == null) {
            // Added only on first creation; after recreation the restored fragment is already in
            // the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "login").commit();
        }
        // Paired with unregisterReceiver in onDestroy, so it also catches logins while the
        // activity is in the background.
        registerReceiver(mLoginReceiver, new IntentFilter("action:login"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    @Override
    public void onSignUp() {
        // The back stack entry lets Back return from sign-up to the login form.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SignUpFragment())
                .addToBackStack(null)
                .commit();
    }
}
