/*
 * Bridges the system account framework to the app's own login screen. It opens LoginActivity at
 * once and, once that screen returns, checks the app's AccountManager to decide the outcome. A
 * signed-in user is registered as a system account and reported back with RESULT_OK. Otherwise the
 * result is RESULT_CANCELED.
 */
package com.garbetra.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetra.R;
import com.garbetra.ui.activity.LoginActivity;
import com.garbetra.util.AccountManager;
import com.garbetra.util.Logger;

public class AuthenticatorActivity extends AccountAuthenticatorActivity{
	
	public static final String AUTHTOKEN_TYPE = "auth.token";
	
	/**
	 * Request code that matches the LoginActivity result in onActivityResult.
	 */
	private static final int REQUEST_AUTHETICATION = 0;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    final Intent intent = new Intent(this, LoginActivity.class);
	    startActivityForResult(intent, REQUEST_AUTHETICATION);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen's resultCode is ignored; only the stored login state decides success.
		if (requestCode == REQUEST_AUTHETICATION) {
			final Intent intent = new Intent();
			//LOGGED IN?
            AccountManager arcaAccountManager = AccountManager.from(this);
			boolean isLoggedIn = arcaAccountManager.isLoggedIn();
			Logger.d("isLoggedIn: " + isLoggedIn);	
		    if(isLoggedIn) {
		        // The api_url string serves as the account type, so the system account is tied to
		        // the configured server.
		        String accType = getString(R.string.api_url);
		        android.accounts.AccountManager.get(this).addAccountExplicitly(
		                new android.accounts.Account(arcaAccountManager.getAccount().getEmail(), accType), null, null);
		        
				intent.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, arcaAccountManager.getAccount().getEmail());
		        intent.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, accType);
		        intent.putExtra(android.accounts.AccountManager.KEY_AUTHTOKEN, accType);
		    }
		    // When not logged in, the intent has no extras, so getExtras returns null and that is
		    // what reaches the authenticator response.
		    setAccountAuthenticatorResult(intent.getExtras());
		    setResult(isLoggedIn ? RESULT_OK : RESULT_CANCELED, intent);
		    finish();
		}
	}
}
