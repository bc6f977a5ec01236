/*
 * Base screen that every activity here extends. It owns a BannerHelper and a LocationHelper and
 * drives them through the activity lifecycle. It also keeps the action bar title and optionally
 * finishes the screen on Up. Activity results are relayed to the location helper and to a
 * LoginFragment shown in the container. It also offers a legal-notices dialog whose license text
 * is loaded on a background AsyncTask. Both helpers are created in onCreate, so subclasses must
 * call super.onCreate before any other lifecycle method or getLocationHelper can reach them.
 */
package com.garbetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbetra.App;
import com.garbetra.R;
import com.garbetra.location.LocationHelper;
import com.garbetra.ui.fragment.account.LoginFragment;
import com.garbetra.util.BannerHelper;
import com.google.android.gms.common.GooglePlayServicesUtil;

public abstract class BaseActivity extends ActionBarActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Created in onCreate and started and stopped alongside the activity, so its lifetime matches
     * the visible period of the screen.
     */
    private BannerHelper mBannerHelper;
    private LocationHelper mLocationHelper;
    private CharSequence mTitle;
    private boolean mFinishOnUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers must exist before onStart, onResume and onActivityResult use them. Otherwise
        // those callbacks would throw NullPointerException.
        mBannerHelper = new BannerHelper(this);
        mLocationHelper = new LocationHelper(this);

        mLocationHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Helpers are paused and stopped before the framework call, and started and resumed after
        // it. Their work is therefore nested inside the activity's own visible period.
        mLocationHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mBannerHelper.onStop();
        mLocationHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mBannerHelper.onStart();
        mLocationHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocationHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches the location helper first, whatever its request code.
        mLocationHelper.onActivityResult(requestCode, resultCode, data);
        // LoginFragment has no parent fragment, so the Facebook login answers the activity.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof LoginFragment) shown.onActivityResult(requestCode, resultCode, data);
    }

    public LocationHelper getLocationHelper() {
        return mLocationHelper;
    }

    @Override
    public App getApplicationContext() {
        // The cast throws ClassCastException if the manifest does not declare App as the
        // application class.
        return (App) super.getApplicationContext();
    }

    protected void setupFinishOnUp() {
        mFinishOnUp = true;
        // Needs an action bar, which exists only once the content view and theme are set. That is
        // why subclasses call this after setContentView.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Shows the last non-null title set through setTitle. Before any such call, mTitle is
        // null.
        actionBar.setTitle(mTitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored, so mTitle and the bar keep their previous text.
        if (title != null) {
            ActionBar actionBar = getSupportActionBar();
            mTitle = title;
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // The resource id is resolved here and routed through the CharSequence overload, so mTitle
        // stays current.
        setTitle(getString(titleId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Without setupFinishOnUp, the home item falls through to the default handling.
                if (mFinishOnUp) {
                    finish();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onLegalNoticesClick(View view) {
        // Progress bar to be displayed if the connection is slow
        ProgressBar progressBar = new ProgressBar(this);
        // The dialog first shows only the spinner. The scroll view stays GONE until the task has
        // the text.
        progressBar.setVisibility(View.VISIBLE);

        TextView textView = new TextView(this);
        textView.setPadding(10, 10, 10, 10);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        scrollView.setVisibility(View.GONE);

        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.addView(progressBar);
        layout.addView(scrollView);
        final LegalNoticesTask legalNoticesTask = new LegalNoticesTask(textView, progressBar);

        new AlertDialog.Builder(this)
                .setTitle(R.string.legal_notices)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                         @Override
                                         public void onCancel(DialogInterface dialog) {
                                             // Backing out of the dialog stops the background
                                             // load. Pressing OK only dismisses the dialog.
                                             legalNoticesTask.cancel(true);
                                         }
                                     }
                ).show();

        // Runs after show(), so the spinner is already visible while the license text is fetched.
        legalNoticesTask.execute();
    }

    /**
     * Inner class, so it can use BaseActivity.this as the Context for the license lookup.
     */
    private class LegalNoticesTask extends AsyncTask<Void, Void, String> {
        private TextView mTextView;
        private ProgressBar mProgressBar;

        LegalNoticesTask(TextView textView, ProgressBar progressBar) {
            mTextView = textView;
            mProgressBar = progressBar;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread because reading the license text can be slow.
            return GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(BaseActivity.this);
        }

        @Override
        protected void onPostExecute(String legalNotices) {
            // Runs on the UI thread. It hides the spinner and reveals the ScrollView, which is the
            // TextView's parent.
            mTextView.setText(legalNotices);
            mProgressBar.setVisibility(View.GONE);
            ((View) mTextView.getParent()).setVisibility(View.VISIBLE);
        }
    }
}
