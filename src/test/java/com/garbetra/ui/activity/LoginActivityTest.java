/*
 * Robolectric tests of the login screen and of the account authenticator that leads into it. setUp
 * starts the local API server, keeps the app's AccountManager and builds a fresh LoginActivity for
 * each test. The tests then fill fields by id, press buttons and wait for the asynchronous
 * outcome. A success is checked through assertLoggedInAs, and a failure or confirmation through
 * the message of the dialog shown after the progress dialog. The Facebook SDK tests drive the
 * fragment callback and the SDK's session directly, so no request leaves the machine.
 */
package com.garbetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.garbetra.ApiServer;
import com.garbetra.R;
import com.garbetra.authenticator.AuthenticatorActivity;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.ui.fragment.account.LoginFragment;
import com.garbetra.util.AccountManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Rebuilt in setUp, so no view state carries over between tests.
     */
    private LoginActivity mActivity;
    /**
     * The app's account store. Tests read the login state from it, and the authenticator test also
     * logs in through it.
     */
    private AccountManager mAccounts;

    @Before
    public void setUp() throws Exception {
        ApiServer.startWithConfiguration();
        mAccounts = AccountManager.from(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Looks the field up in the activity's current views. This means it also reaches the sign-up
     * fields once that form has replaced the login form.
     */
    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    /** The message of the dialog that follows the progress dialog. */
    private static String dialogMessage() throws Exception {
        // While a request runs, the latest dialog is the progress dialog itself. The test
        // therefore waits until another dialog has replaced it before reading
        // android.R.id.message.
        ApiServer.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void assertLoggedInAs(String name) throws Exception {
        // Login completes through a request off the main thread. The main looper is then idled so
        // that work queued after the login, such as finishing with a result, has run before the
        // asserts.
        ApiServer.waitFor(mAccounts::isLoggedIn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, mAccounts.getAccount().getName());
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void emailLoginLogsInAndReturnsOk() throws Exception {
        type(R.id.emailEditText, "ann@example.com");
        type(R.id.passwordEditText, "secret1");
        mActivity.findViewById(R.id.loginButton).performClick();
        assertLoggedInAs("Ann Lee");
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        type(R.id.emailEditText, "ann@example.com");
        type(R.id.passwordEditText, "nope");
        mActivity.findViewById(R.id.loginButton).performClick();
        // The text comes from the server's answer. A failed login leaves the activity open for
        // another try.
        assertEquals("Wrong e-mail or password.", dialogMessage());
        assertFalse(mAccounts.isLoggedIn());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void signUpCreatesAndLogsInTheAccount() throws Exception {
        // Switching to sign-up changes the shown form. The looper is idled so the sign-up field
        // ids exist before they are typed into.
        mActivity.findViewById(R.id.signUpButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.nameEditText, "Cy");
        type(R.id.lastNameEditText, "Moss");
        type(R.id.emailEditText, "cy@example.com");
        type(R.id.passwordEditText, "pw");
        type(R.id.retypePasswordEditText, "pw");
        mActivity.findViewById(R.id.submitButton).performClick();
        assertLoggedInAs("Cy Moss");
    }

    @Test
    public void forgotPasswordSendsOnlyAValidEmail() throws Exception {
        mActivity.findViewById(R.id.forgotPasswordTextView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.emailEditText);
        email.setText("ann@");
        // The positive button follows the e-mail text: an address with nothing after the at sign
        // keeps it disabled.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        email.setText("ann@example.com");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending replaces the input dialog with a progress dialog at once, and the confirmation
        // message follows that progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("We sent you an e-mail to reset your password.", dialogMessage());
        // The input dialog is dismissed once the reset request has been sent.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookCompletionLogsIn() throws Exception {
        // Calls the fragment's completion callback directly with an id, first name, last name and
        // e-mail, skipping the SDK. The account name expected afterwards is the two names joined
        // by a space.
        LoginFragment fragment = (LoginFragment) mActivity.getSupportFragmentManager().findFragmentByTag("login");
        fragment.onFacebookAuthCompleted("fb-42", "Bo", "Ray", "bo@example.com");
        assertLoggedInAs("Bo Ray");
    }

    @Test
    public void facebookAnswerToTheActivityOpensTheSession() throws Exception {
        // Facebook's server is not on this machine: the SDK's own requests are not sent.
        Settings.setExecutor(command -> { });
        // The button makes the SDK start its login activity for a result. The test takes that
        // intent so it can answer it.
        mActivity.findViewById(R.id.facebookButton).performClick();
        Intent facebook = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The SDK's login screen answers with its package's own result type.
        Serializable request = facebook.getSerializableExtra("request");
        // The SDK's result type is not public, so its token factory is reached through reflection.
        // The request's runtime class serves as the first parameter type.
        Method success = Class.forName("com.facebook.AuthorizationClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        success.setAccessible(true);
        AccessToken token = AccessToken.createFromExistingAccessToken("fb-token", null, null,
                AccessTokenSource.WEB_VIEW, List.of("email"));
        // Delivers the token result back to the activity under the key the SDK reads. The test
        // then expects the active session to be open.
        shadowOf(mActivity).receiveResult(facebook, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginActivity:Result", (Serializable) success.invoke(null, request, token)));
        assertTrue(Session.getActiveSession().isOpened());
    }

    @Test
    public void authenticatorReturnsTheAccountAfterLogin() {
        // Setting up the authenticator makes it start LoginActivity for a result straight away.
        AuthenticatorActivity authenticator = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        Intent login = shadowOf(authenticator).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Account account = new Account();
        account.setName("Ann Lee");
        account.setEmail("ann@example.com");
        // The login is recorded before the OK result is delivered, because the authenticator's
        // answer carries the logged-in account's e-mail as the account name.
        mAccounts.login(account);
        shadowOf(authenticator).receiveResult(login, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(authenticator).getResultCode());
        assertEquals("ann@example.com", shadowOf(authenticator).getResultIntent()
                .getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
        // The account is also added to Android's account store, under the type given by the
        // api_url string.
        android.accounts.Account[] added = android.accounts.AccountManager.get(authenticator)
                .getAccountsByType(authenticator.getString(R.string.api_url));
        assertEquals("ann@example.com", added[0].name);
    }
}
