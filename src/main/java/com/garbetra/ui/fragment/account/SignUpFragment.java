/*
 * Collects names, an email and a password typed twice, and posts them as a sign-up request. The
 * request's listener closes the progress dialog. It then either logs in the first returned account
 * and pops this fragment off the back stack, or shows the server's message or a generic error. The
 * user cannot cancel the progress dialog, so it closes only through one of the listener's
 * callbacks.
 */
package com.garbetra.ui.fragment.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.SignUpResult;
import com.garbetra.util.AccountManager;

import java.util.List;

public class SignUpFragment extends Fragment implements View.OnClickListener {

    private ProgressDialog mProgressDialog;

    private EditText mFirstNameView;
    private EditText mLastNameView;
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    /**
     * Its text is sent along with the password; nothing here compares the two.
     */
    private EditText mConfirmPasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        mFirstNameView = (EditText) rootView.findViewById(R.id.nameEditText);
        mLastNameView = (EditText) rootView.findViewById(R.id.lastNameEditText);
        mEmailView = (AutoCompleteTextView) rootView.findViewById(R.id.emailEditText);
        mEmailView.setAdapter(AccountManager.buildAndroidEmail(getActivity()));
        mPasswordView = (EditText) rootView.findViewById(R.id.passwordEditText);
        mConfirmPasswordView = (EditText) rootView.findViewById(R.id.retypePasswordEditText);

        rootView.findViewById(R.id.submitButton).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host activity's title each time this screen resumes; nothing here restores the
        // old title on leaving.
        getActivity().setTitle(R.string.sign_up);
    }

    private void signUp() {
        String email = mEmailView.getText().toString();
        String firstName = mFirstNameView.getText().toString();
        String lastName = mLastNameView.getText().toString();
        String password = mPasswordView.getText().toString();
        String retypePassword = mConfirmPasswordView.getText().toString();

        // The builder takes email, password, retyped password, first name and last name in that
        // order. The fields are sent as typed, and a rejected form is reported through the
        // result's message.
        ClientRequest request = new ClientRequest.Builder(SignUpResult.class, email, password, retypePassword, firstName, lastName).create();
        request.setRequestListener(new RequestListener<SignUpResult>() {

            @Override
            public void onSuccess(SignUpResult result) {
                mProgressDialog.dismiss();
                if (result.isSuccess()) {
                    List<Account> accounts = result.getResults();
                    AccountManager.from(getActivity()).login(accounts.get(0));
                    // Leaves this screen by popping the back stack once the new account is logged
                    // in.
                    getFragmentManager().popBackStack();

                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(result.getMessage())
                            .setNegativeButton(android.R.string.ok, null)
                            .show();
                }
            }

            @Override
            public void onFail(Throwable e) {
                mProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.something_wrong_happened_try_again_later)
                        .setNegativeButton(android.R.string.ok, null)
                        .show();
            }

            @Override
            public void onCancel() {
                mProgressDialog.dismiss();
            }

        });

        request.asyncPost();

        // Not cancelable and given no cancel listener, so the user cannot abort the request from
        // here.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.signing_up), true, false);
    }

    @Override
    public void onClick(View view) {
        signUp();
    }

}
