/*
 * Answers the account framework's calls for this app's account type. Adding an account does not
 * create one here: it returns an intent that opens AuthenticatorActivity and carries the caller's
 * response object, so the activity can report the outcome. editProperties and getAuthToken throw
 * UnsupportedOperationException on every call. confirmCredentials, getAuthTokenLabel,
 * updateCredentials and hasFeatures return null.
 */
package com.garbetra.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets Android's account settings add a directory account: adding one opens
 * AuthenticatorActivity. The other operations are not offered.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Kept only so addAccount can name the activity in its intent; the superclass is given the
     * same context.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // Returning KEY_INTENT instead of an account makes AccountManager start the activity, and
        // the response extra is how that activity hands its result back to whoever asked.
        result.putParcelable(AccountManager.KEY_INTENT, new Intent(mContext, AuthenticatorActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response));
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // No auth token is ever issued here, so any caller asking for one gets this exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
