/*
 * Lets the user log in with email and password or through a Facebook login button, and opens
 * password recovery or hands sign-up off to a listener. Both login routes build a ClientRequest
 * for LoginResult, post it asynchronously and share mLoginRequestListener. That listener closes
 * the progress dialog, then either logs the first returned account into AccountManager or shows
 * the server's message. The Facebook route depends on UiLifecycleHelper receiving each lifecycle
 * call and activity result forwarded below, and calls onFacebookAuthCompleted once user info with
 * an email arrives. mProgressDialog is shared by every request, so each new request replaces the
 * dialog that the listeners dismiss.
 */
package com.garbetra.ui.fragment.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.LoginResult;
import com.garbetra.lib.api.client.model.RecoverPasswordResult;
import com.garbetra.util.AccountManager;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.List;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private ProgressDialog mProgressDialog;

    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;

    private UiLifecycleHelper uiHelper;

    /**
     * Optional; while it is null the sign-up button does nothing.
     */
    private OnSignUpListener mListener;

    public void setOnSignUpListener(OnSignUpListener listener) {
        mListener = listener;
    }

    public interface OnSignUpListener {
        public void onSignUp();
    }

    /**
     * Shared by the password and Facebook logins. It dismisses mProgressDialog in every outcome,
     * so that field must hold the dialog shown for the pending request.
     */
    final RequestListener<LoginResult> mLoginRequestListener = new RequestListener<LoginResult>() {

        @Override
        public void onSuccess(LoginResult result) {
            mProgressDialog.dismiss();
            if (result.isSuccess()) {
                List<Account> accounts = result.getResults();
                // A successful result is expected to carry at least one account; only the first is
                // logged in.
                AccountManager.from(getActivity()).login(accounts.get(0));

            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage(result.getMessage())
                        .setNegativeButton(R.string.ok, null)
                        .show();
            }
        }

        @Override
        public void onFail(Throwable throwable) {
            mProgressDialog.dismiss();
            // A failed request gets a generic message, because no server message is available.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.something_wrong_happened_try_again_later)
                    .setNegativeButton(R.string.ok, null)
                    .show();
        }

        @Override
        public void onCancel() {
            mProgressDialog.dismiss();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No status callback is passed, so session changes are seen only through the login
        // button's user-info callback below. The helper still needs every lifecycle call that this
        // fragment forwards.
        uiHelper = new UiLifecycleHelper(getActivity(), null);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        mEmailView = (AutoCompleteTextView) rootView.findViewById(R.id.emailEditText);
        mEmailView.setAdapter(AccountManager.buildAndroidEmail(getActivity()));

        mPasswordView = (EditText) rootView.findViewById(R.id.passwordEditText);

        LoginButton authButton = (LoginButton) rootView.findViewById(R.id.facebookButton);
        // Skips single sign-on through the native app, so the login goes through the SDK's own
        // dialog.
        authButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        // The login result is delivered to the parent fragment, or with none to the activity, so
        // that one must forward onActivityResult for the session to complete.
        authButton.setFragment(getParentFragment());
        // Email permission is requested because onUserInfoFetched turns away accounts that do not
        // expose an email.
        authButton.setReadPermissions(Arrays.asList("email"));

        authButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

            @Override
            public void onUserInfoFetched(GraphUser user) {
                // A null user is ignored and leaves the session as it is.
                if (user != null) {
                    // The email arrives as an untyped Graph property and is cast to String only
                    // when present.
                    Object email = user.getProperty("email");
                    if (email != null) {
                        onFacebookAuthCompleted(user.getId(), user.getFirstName(), user.getLastName(), (String) email);

                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.facebook_account_without_email_error)
                                .setNeutralButton(R.string.ok, null)
                                .show();
                    }

                    // Reset session always
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
            }

        });

        TextView loginLabelText = (TextView) rootView.findViewById(R.id.login_label);
        // Fills the label's format argument with the app name in upper case.
        loginLabelText.setText(getString(R.string.login_with_directory_account, getString(R.string.app_name).toUpperCase()));

        rootView.findViewById(R.id.loginButton).setOnClickListener(this);
        rootView.findViewById(R.id.signUpButton).setOnClickListener(this);
        rootView.findViewById(R.id.forgotPasswordTextView).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the helper can finish a Facebook login that reports back to this
        // fragment.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the typed credentials as they are, with no local checks, then hides the keyboard and
     * shows the progress dialog.
     */
    private void login() {
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        final ClientRequest request = new ClientRequest.Builder(LoginResult.class, email, password).create();
        request.setRequestListener(mLoginRequestListener);
        request.asyncPost();

        hideInput();

        // The arguments mean no title, indeterminate progress, cancelable, and a listener that
        // cancels the pending request before closing the dialog.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait_a_moment), true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Works the same way as login, but builds the request from the Facebook user id, names and
     * email, and leaves the keyboard as it is.
     */
    public void onFacebookAuthCompleted(String uid, String firstName, String lastName, String email) {
        final ClientRequest request = new ClientRequest.Builder(LoginResult.class, uid, firstName, lastName, email).create();
        request.setRequestListener(mLoginRequestListener);
        request.asyncPost();

        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait_a_moment), true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The reset button is enabled only while the field matches Patterns.EMAIL_ADDRESS. For
     * example, text with an @ but no dotted domain after it keeps the button disabled, and adding
     * a dot and a label after the domain enables it.
     */
    private void forgotPassword() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recovery_password, null);
        final EditText emailView = (EditText) view.findViewById(R.id.emailEditText);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.reset, null)
                .create();

        // getButton returns the button only once the dialog is shown, so the button is looked up
        // and wired after this call.
        dialog.show();

        final Button resetBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Starts disabled until the watcher below sees a valid address.
        resetBtn.setEnabled(false);
        // Replacing the button's own click handling keeps the dialog open after a tap; only
        // resetPassword's success path closes it.
        resetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String email = emailView.getText().toString();
                resetPassword(email, dialog);
            }
        });

        emailView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String email = emailView.getText().toString();
                resetBtn.setEnabled(Patterns.EMAIL_ADDRESS.matcher(email).matches());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });
    }

    /**
     * Posts a recovery request for the email. Success closes both the recovery dialog and the
     * progress dialog and shows the server's message. Failure or cancel closes only the progress
     * dialog, which leaves the recovery dialog open with its text.
     */
    private void resetPassword(String email, final AlertDialog dialog) {
        final ClientRequest request = new ClientRequest.Builder(RecoverPasswordResult.class, email).create();
        // Uses the raw listener type, so onSuccess receives the result as a BaseResult and reads
        // only its message.
        request.setRequestListener(new RequestListener() {

            @Override
            public void onSuccess(BaseResult result) {
                dialog.dismiss();
                mProgressDialog.dismiss();

                new AlertDialog.Builder(getActivity())
                        .setMessage(result.getMessage())
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }

            @Override
            public void onFail(Throwable throwable) {
                mProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.something_wrong_happened_try_again_later)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }

            @Override
            public void onCancel() {
                mProgressDialog.dismiss();
            }
        });

        request.asyncPost();

        hideInput();

        // Reassigns the shared mProgressDialog, which is the dialog the listener above dismisses.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait_a_moment), true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
            }
        });
    }

    private void signup() {
        if (mListener != null) {
            mListener.onSignUp();
        }
    }

    /**
     * Uses the email field's window token to close the soft keyboard for that window.
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other id fall through and are ignored.
        switch (view.getId()) {
            case R.id.loginButton:
                login();
                break;

            case R.id.forgotPasswordTextView:
                forgotPassword();
                break;

            case R.id.signUpButton:
                signup();
                break;
        }
    }
}
