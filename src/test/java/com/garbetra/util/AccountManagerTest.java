/*
 * Checks that logging in stores the account, broadcasts the change and hands the account id to the
 * API client, and that logging out reverses all three. Idling the main looper after each call lets
 * the broadcast receivers run before the asserts.
 */
package com.garbetra.util;

import android.content.Intent;
import android.os.Looper;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void loginAndLogoutAreStoredBroadcastAndReachTheClient() {
        AccountManager manager = AccountManager.from(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setId(7);
        account.setName("Ann Lee");
        account.setEmail("ann@example.com");

        // Idling after `login` lets the broadcast reach its receiver, which sets the client's
        // account id.
        manager.login(account);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isLoggedIn());
        // A fresh manager from the same context reads the stored account, so login persists beyond
        // this instance.
        assertEquals("Ann Lee", AccountManager.from(RuntimeEnvironment.getApplication()).getAccount().getName());
        // App hears the broadcast and sends the account's id with every request.
        assertEquals(7, ClientRequest.ACCOUNT_ID);

        manager.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isLoggedIn());
        assertNull(manager.getAccount());
        // After logout the client's account id is back to 0.
        assertEquals(0, ClientRequest.ACCOUNT_ID);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Two broadcasts were sent in all, and the second still has the action "action:login".
        assertEquals(2, sent.size());
        assertEquals("action:login", sent.get(1).getAction());
    }
}
