/*
 * Lists check-ins for one Listing or Event and lets a logged-in user post a new one. The item and
 * the post form are shown as a non-selectable list header. Pages of CheckInResult are appended to
 * one list shared with the adapter, with PaginationHelper asking for more through loadPage.
 * Posting sends a separate AddCheckInResult request. A successful post removes the form, clears
 * the list and reloads from page 1 through the same onSuccess path. An overlay hides the form
 * while no account is logged in, and is re-checked after LoginActivity returns.
 */
package com.garbetra.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.CheckInModule;
import com.garbetra.lib.api.client.model.AddCheckInResult;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.CheckIn;
import com.garbetra.lib.api.client.model.CheckInResult;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.adapter.CheckInAdapter;
import com.garbetra.ui.fragment.event.EventBind;
import com.garbetra.ui.fragment.listing.ListingBind;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.util.AccountManager;
import com.garbetra.util.PaginationHelper;
import com.garbetra.util.StringUtil;
import com.google.common.collect.Lists;

import java.util.List;

public class CheckInActivity extends BaseActivity implements
        RequestListener, PaginationHelper.OnPaginationListener, View.OnClickListener {
    public static final String EXTRA_MODULE = "module";
    /**
     * The submit button is enabled only for 1 to 149 characters. At 150 characters the remainder
     * is 0, so it is disabled.
     */
    private static final int MAX_CHARS = 150;
    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private final List<CheckIn> mCheckIns = Lists.newArrayList();
    private Module mModule;
    private ClientRequest mRequest;
    private PaginationHelper mHelper;
    private CheckInAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    private ListView mListView;
    private AccountManager mAccountManager;
    private View mSubmitButton;
    private CheckInModule mCheckInModule;
    private View mCheckInForm;
    private EditText mQuickTip;
    private TextView mCharsRemain;
    private View checkInsHeaderView;
    private View mOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);
        setupFinishOnUp();

        mAccountManager = AccountManager.from(this);
        mModule = getIntent().getParcelableExtra(EXTRA_MODULE);
        mAdapter = new CheckInAdapter(this, mCheckIns);
        mListView = (ListView) findViewById(R.id.listView);
        // This must run before updateCharsRemain, because it assigns the tip field, the counter
        // and the submit button.
        buildCheckInForm(mListView, mModule);
        mHelper = new PaginationHelper(mListView, this);

        mListView.setAdapter(mAdapter);

        // Any module that is not a Listing is sent as an EVENT.
        mCheckInModule = (mModule instanceof Listing) ? CheckInModule.LISTING : CheckInModule.EVENT;
        // This one request serves the first load, later pages and the reload after a post.
        mRequest = new ClientRequest.Builder(CheckInResult.class, mCheckInModule, mModule.getId()).create();
        mRequest.setRequestListener(this);
        mRequest.asyncGet();
        // The loading row stays visible until onSuccess, onFail or onCancel hides it.
        mHelper.setLoadingVisibility(true);
        updateCharsRemain();
    }

    private void buildCheckInForm(ListView listView, Module module) {
        // Inflated against the list for its layout params but not attached; addHeaderView attaches
        // it later.
        mCheckInForm = getLayoutInflater().inflate(R.layout.list_checkin_header_view, listView, false);
        mSubmitButton = mCheckInForm.findViewById(R.id.submitButton);
        mSubmitButton.setOnClickListener(this);
        mOverlay = mCheckInForm.findViewById(R.id.overlay);
        mOverlay.findViewById(R.id.loginButton).setOnClickListener(this);
        // mAccountManager is already set in onCreate, so the overlay can be decided here.
        handleOverlay();

        mCharsRemain = (TextView) mCheckInForm.findViewById(R.id.charsRemain);
        mQuickTip = (EditText) mCheckInForm.findViewById(R.id.quickTip);
        mQuickTip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                updateCharsRemain();
            }
        });

        // A module that is neither type leaves the header fields as the layout defines them.
        if (module instanceof Listing) {
            ListingBind.Holder h = new ListingBind.Holder();
            h.title = (TextView) mCheckInForm.findViewById(R.id.title);
            h.address = (TextView) mCheckInForm.findViewById(R.id.locationInformation);
            h.distance = (DistanceTextView) mCheckInForm.findViewById(R.id.distance);

            ListingBind.bind(h, (Listing) module);
        } else if (module instanceof Event) {
            EventBind.Holder h = new EventBind.Holder();
            h.title = (TextView) mCheckInForm.findViewById(R.id.title);
            h.address = (TextView) mCheckInForm.findViewById(R.id.locationInformation);
            h.distance = (DistanceTextView) mCheckInForm.findViewById(R.id.distance);

            EventBind.bind(h, (Event) module);
        }

        // Passing false makes the header unselectable, so taps on it are not list item clicks.
        listView.addHeaderView(mCheckInForm, null, false);
    }

    private void updateCharsRemain() {
        int typedCharsLength = mQuickTip.getText().length();
        int remainCharsLength = MAX_CHARS - typedCharsLength;
        mSubmitButton.setEnabled(remainCharsLength > 0 && typedCharsLength > 0);
        // For example, 20 typed characters leave 130, and the button is enabled.
        mCharsRemain.setText(StringUtil.plural(this, R.plurals.chars_remain_remain, remainCharsLength));
    }

    private void handleOverlay() {
        if (mAccountManager.isLoggedIn()) {
            mOverlay.setVisibility(View.GONE);
        } else {
            mOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(BaseResult result) {
        // Runs for both result types. For page loads, this only closes a dialog left from an
        // earlier post.
        dismiss();
        if (result instanceof CheckInResult) {
            if (result.isSuccess()) {
                List<CheckIn> checkIns = result.getResults();
                // A null result list leaves the shown items untouched, but the pagination numbers
                // below are still updated.
                if (checkIns != null) {
                    mCheckIns.addAll(checkIns);
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Add checkin header view only if there is checkins
            if (mCheckIns.size() > 0 && checkInsHeaderView == null) {
                // The null check keeps the second header from being added more than once across
                // pages.
                checkInsHeaderView = getLayoutInflater().inflate(R.layout.list_checkin_header_view2, mListView, false);
                mListView.addHeaderView(checkInsHeaderView, null, false);
            }

            // Total and page size are passed even when the result reports failure.
            mHelper.setResultNumbers(result.getTotalResults(), result.getResultsPerPage());
            mHelper.setLoadingVisibility(false);
        } else if (result instanceof AddCheckInResult) {
            if (result.isSuccess()) {
                // After a successful post the form is gone for the rest of this screen. The
                // cleared list is refilled through the CheckInResult branch.
                mListView.removeHeaderView(mCheckInForm);
                Toast.makeText(this, R.string.check_in_posted, Toast.LENGTH_SHORT).show();
                mCheckIns.clear();
                mAdapter.notifyDataSetChanged();
                mRequest.asyncGet(1);
            } else {
                // On failure the form and typed tip stay, so the user can retry.
                showErrorDialog();
            }
        }
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.something_wrong_happened_try_again_later)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onFail(Throwable t) {
        // Serves both the page requests and the post, so it resets both the spinner and the
        // dialog.
        dismiss();
        mHelper.setLoadingVisibility(false);
        t.printStackTrace();
        showErrorDialog();
    }

    @Override
    public void onCancel() {
        mHelper.setLoadingVisibility(false);
        dismiss();
    }

    private void dismiss() {
        // Null until the first post, since only posting creates the dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void loadPage(int page) {
        mRequest.asyncGet(page);
        mHelper.setLoadingVisibility(true);
    }

    @Override
    public void onClick(View v) {
        // Only the login button and the submit button register this listener, so every other click
        // is a submit.
        if (v.getId() == R.id.loginButton) {
            Intent intent = new Intent(this, LoginActivity.class);
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, 307);
        } else {
            String quickTip = mQuickTip.getText().toString();
            ClientRequest request =
                    new ClientRequest.Builder(AddCheckInResult.class, mCheckInModule,
                            mModule.getId(), mAccountManager.getAccount(), quickTip).create();
            request.setRequestListener(this);
            request.asyncPost();
            // The dialog is indeterminate and not cancelable. It closes only through dismiss in a
            // request callback.
            mProgressDialog = ProgressDialog.show(this, null,
                    getString(R.string.posting_check_in), true, false);
        }
    }

    @Override
    protected void onDestroy() {
        // A late page must not reach a screen that is gone.
        mRequest.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code re-reads the login state, so a cancelled login keeps the overlay shown.
        if (requestCode == 307) {
            handleOverlay();
        }
    }
}
