/*
 * Shows the name and email of the account held by AccountManager and offers a logout button.
 * populate reads the current account and fills both text views, blanking them when there is none.
 * It runs on every resume, and again whenever an "action:login" broadcast arrives, because the
 * receiver is registered only between onResume and onPause.
 */
package com.garbetra.ui.fragment.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetra.R;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.util.AccountManager;

public class LoggedInFragment extends Fragment implements View.OnClickListener {

    private TextView mNameView;
    private TextView mEmailView;

    private AccountManager mAccountManager;

    /**
     * Re-reads the account when the login broadcast arrives; it is registered only while the
     * fragment is resumed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            populate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountManager = AccountManager.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loggedin, container, false);

        mNameView = (TextView) rootView.findViewById(R.id.nameView);
        mEmailView = (TextView) rootView.findViewById(R.id.emailView);

        rootView.findViewById(R.id.logoutButton).setOnClickListener(this);

        return rootView;
    }

    /**
     * Needs onCreate and onCreateView to have run first, since it uses the manager and both views.
     * A null account blanks both fields rather than leaving the previous details in place.
     */
    private void populate() {
        Account account = mAccountManager.getAccount();

        mNameView.setText(account != null ? account.getName() : "");
        mEmailView.setText(account != null ? account.getEmail() : "");
    }

    @Override
    public void onResume() {
        super.onResume();

        populate();

        // Registered here and removed in onPause so each registration is paired; unregistering a
        // receiver that was never registered throws.
        getActivity().registerReceiver(mReceiver, new IntentFilter("action:login"));
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        mAccountManager.logout();
    }
}
