/*
 * Starts by requesting the configuration asynchronously. On success it saves the first
 * Configuration, keeps only the tabs whose link is in SCREENS, lists them in the drawer and
 * selects the first. A failed or empty answer shows a dialog whose only button repeats the
 * request. Selecting a tab either launches a separate activity (classifieds, deals) or replaces
 * the container fragment through show. show records the tab in mShown so that a login broadcast
 * can refresh the account screen. Event categories chosen in a shown fragment open their
 * subcategories or their results.
 */
package com.garbetra.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbetra.Navigations;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.ConfigurationResult;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.activity.classified.ClassifiedCategoryActivity;
import com.garbetra.ui.activity.deal.DealCategoryActivity;
import com.garbetra.ui.activity.event.EventCategoryActivity;
import com.garbetra.ui.activity.event.EventResultActivity;
import com.garbetra.ui.fragment.CustomFragment;
import com.garbetra.ui.fragment.FavoriteFragment;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.garbetra.ui.fragment.NearbyFragment;
import com.garbetra.ui.fragment.account.LoggedInFragment;
import com.garbetra.ui.fragment.account.LoginFragment;
import com.garbetra.ui.fragment.account.SignUpFragment;
import com.garbetra.ui.fragment.event.EventHomeFragment;
import com.garbetra.util.AccountManager;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EDirColorTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: loads the site's configuration, keeps it, and offers the configured tabs that have
 * screens in a navigation drawer, opening the first.
 */
public class MainActivity extends SearchableActivity implements RequestListener<ConfigurationResult>,
        GenericCategoryFragment.OnCategorySelectionListener, LoginFragment.OnSignUpListener,
        AdapterView.OnItemClickListener {

    /**
     * The links this activity can handle; configured tabs with any other link are left out of the
     * drawer.
     */
    private static final List<String> SCREENS = Arrays.asList(Navigations.NEARBY, Navigations.FAVORITES,
            Navigations.ACCOUNT, Navigations.CUSTOM_PAGE, Navigations.EVENTS, Navigations.CLASSIFIEDS, Navigations.DEALS);

    /**
     * Tabs in drawer order; the adapter is backed by this list, so a clicked position indexes it
     * directly.
     */
    private final List<Tab> mTabs = new ArrayList<>();
    private DrawerLayout mDrawer;
    private ListView mNavigation;
    /**
     * Tab whose screen is in the container, null until the first is shown; classifieds and deals
     * never become it because they open elsewhere.
     */
    private Tab mShown;

    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login while the account tab is shown redraws that tab, so show picks
            // LoggedInFragment instead of the login form.
            if (mShown != null && Navigations.ACCOUNT.equals(mShown.getLink())) show(mShown);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer);
        mNavigation = (ListView) findViewById(R.id.navigation);
        mNavigation.setOnItemClickListener(this);
        // Paired with unregisterReceiver in onDestroy, so it stays registered while the activity
        // exists.
        registerReceiver(mLoginReceiver, new IntentFilter("action:login"));
        loadConfiguration();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    private void loadConfiguration() {
        ClientRequest<ConfigurationResult> request = new ClientRequest.Builder<>(ConfigurationResult.class).create();
        request.setRequestListener(this);
        request.asyncGet();
    }

    @Override
    public void onSuccess(ConfigurationResult result) {
        // An unsuccessful or empty answer is handled like a failure: with no configuration there
        // is nothing to show, so the only way on is a retry.
        if (!result.isSuccess() || result.getResults() == null || result.getResults().isEmpty()) {
            offerRetry();
            return;
        }
        // Only the first configuration in the results is used.
        Configuration configuration = result.getResults().get(0);
        ConfigurationManager.from(this).save(configuration);
        // Cleared so that a repeated success doesn't duplicate the tabs.
        mTabs.clear();
        for (Tab tab : configuration.getTabs()) {
            if (SCREENS.contains(tab.getLink())) mTabs.add(tab);
        }
        // This row layout draws the checked row as activated, which setItemChecked in select
        // drives.
        mNavigation.setAdapter(new ArrayAdapter<Tab>(this, android.R.layout.simple_list_item_activated_1, mTabs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or recycles the row; its text is then replaced with the
                // label instead of the toString value.
                android.widget.TextView row = (android.widget.TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getLabel());
                row.setTextColor(0xffffffff);
                row.setBackgroundDrawable(EDirColorTheme.from(MainActivity.this).getNavItemBg());
                return row;
            }
        });
        // If no configured tab is among SCREENS, the drawer stays empty and no screen is shown.
        if (!mTabs.isEmpty()) select(0);
    }

    @Override
    public void onFail(Throwable throwable) {
        offerRetry();
    }

    @Override
    public void onCancel() {
    }

    private void offerRetry() {
        // Not cancellable, so Back can't dismiss it; each Retry starts a new request, and a new
        // failure brings a new dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.configuration_error)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadConfiguration();
                    }
                })
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select(position);
    }

    /**
     * Classifieds and deals start their own activities and leave the checked row and mShown
     * unchanged. With tabs [Nearby, Deals], select(1) starts DealCategoryActivity while Nearby
     * stays checked and in the container.
     */
    private void select(int position) {
        Tab tab = mTabs.get(position);
        mDrawer.closeDrawer(Gravity.LEFT);
        if (Navigations.CLASSIFIEDS.equals(tab.getLink())) {
            startActivity(new Intent(this, ClassifiedCategoryActivity.class));
        } else if (Navigations.DEALS.equals(tab.getLink())) {
            startActivity(new Intent(this, DealCategoryActivity.class));
        } else {
            mNavigation.setItemChecked(position, true);
            show(tab);
        }
    }

    /** Shows the tab's screen in place of the one shown. */
    private void show(Tab tab) {
        mShown = tab;
        setTitle(tab.getLabel());
        Fragment fragment;
        switch (tab.getLink()) {
            case Navigations.NEARBY:
                fragment = new NearbyFragment();
                break;
            case Navigations.FAVORITES:
                fragment = new FavoriteFragment();
                break;
            case Navigations.CUSTOM_PAGE:
                fragment = CustomFragment.newInstance(tab.getPageId());
                break;
            case Navigations.EVENTS:
                fragment = new EventHomeFragment();
                break;
            // Given SCREENS and the two links select sends elsewhere, the only link that lands
            // here is ACCOUNT.
            default:
                if (AccountManager.from(this).isLoggedIn()) {
                    fragment = new LoggedInFragment();
                } else {
                    LoginFragment login = new LoginFragment();
                    login.setOnSignUpListener(this);
                    fragment = login;
                }
        }
        // Drops a back-stack entry such as the sign-up screen, so a new tab doesn't leave it
        // reachable through Back.
        getSupportFragmentManager().popBackStack();
        // Allows state loss because show also runs from the login broadcast, which can arrive
        // after the activity has saved its state.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onSignUp() {
        // The back stack entry lets Back return to the login form; show pops it when another tab
        // is chosen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SignUpFragment())
                .addToBackStack(null).commit();
    }

    @Override
    public void onCategorySelected(int position, Category category, Resource resource) {
        // Categories with subcategories open the category browser; a category with getTotalSubs()
        // of 0 opens its events directly. The resource argument is not used.
        Intent intent = category.getTotalSubs() > 0
                ? new Intent(this, EventCategoryActivity.class).putExtra(EventCategoryActivity.EXTRA_CATEGORY, category)
                : new Intent(this, EventResultActivity.class).putExtra(EventResultActivity.EXTRA_CATEGORY, category);
        startActivity(intent);
    }
}
