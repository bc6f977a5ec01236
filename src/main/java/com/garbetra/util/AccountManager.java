/*
 * Stores the logged-in account as JSON under one key in private preferences and parses it again on
 * every getAccount, so instances from from() all see the same state. login and logout write with
 * apply(), which updates the in-memory preferences at once, then both broadcast "action:login". A
 * receiver therefore calls isLoggedIn to tell which of the two happened.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.widget.ArrayAdapter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbetra.lib.api.client.model.Account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the account logged in to the directory; each login and logout is broadcast as
 * "action:login".
 */
public class AccountManager {

    private static final String KEY = "account";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private AccountManager(Context context) {
        // The application context, so keeping it cannot keep an activity alive.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static AccountManager from(Context context) {
        return new AccountManager(context);
    }

    public Account getAccount() {
        String json = mPreferences.getString(KEY, null);
        try {
            // Stored text that no longer parses is logged and treated as logged out.
            return json == null ? null : MAPPER.readValue(json, Account.class);
        } catch (IOException e) {
            Logger.e("Unreadable account", e);
            return null;
        }
    }

    public boolean isLoggedIn() {
        return getAccount() != null;
    }

    public void login(Account account) {
        try {
            mPreferences.edit().putString(KEY, MAPPER.writeValueAsString(account)).apply();
        } catch (IOException e) {
            // An account that cannot be written as JSON fails here, before anything is stored or
            // broadcast.
            throw new IllegalArgumentException(e);
        }
        mContext.sendBroadcast(new Intent("action:login"));
    }

    public void logout() {
        mPreferences.edit().remove(KEY).apply();
        mContext.sendBroadcast(new Intent("action:login"));
    }

    /** The e-mail addresses of the device's accounts, to complete an e-mail field. */
    public static ArrayAdapter<String> buildAndroidEmail(Context context) {
        List<String> emails = new ArrayList<>();
        for (android.accounts.Account account : android.accounts.AccountManager.get(context).getAccounts()) {
            // Only names shaped like an e-mail address are kept, each once, in the order the
            // accounts come.
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, emails);
    }
}
