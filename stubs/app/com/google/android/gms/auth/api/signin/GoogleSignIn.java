/*
 * Stand-in for Google Sign-In (play-services-auth), whose service (Google Play services) does
 * not run here. It keeps the calls the app makes: the account picked in the sign-in screen is
 * the one that the result Intent names (on a device Google's own screen fills it in; here the
 * host, e.g. a test, does, through signInResult), and the last account signed in is kept on this
 * device until sign-out. GoogleSignInOptions stays the real library's.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_EMAIL = "email";
    /** Status code of a sign-in that the user cancelled (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.load(context);
    }

    /** Reads the account that the sign-in screen returned and keeps it as the last one signed in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = GoogleSignInAccount.forEmail(email);
        // Nothing is stored when GoogleSignInClient.lastContext is null, since save skips a null
        // context; the real library stores the account regardless.
        account.save(GoogleSignInClient.lastContext);
        return Tasks.forResult(account);
    }

    /** The result Intent that Google's sign-in screen gives when the user picks this account. */
    public static Intent signInResult(String email) {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_EMAIL, email);
    }
}
