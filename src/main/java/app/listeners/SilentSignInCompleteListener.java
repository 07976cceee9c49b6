package app.listeners;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CompletableFuture;

/**
 * Completes ApiAuthenticator's token future when a silent sign-in that did not finish at once
 * completes: with the account's ID token, or exceptionally when the sign-in failed, so the
 * waiting authenticate() returns null instead of blocking.
 */
public final class SilentSignInCompleteListener implements OnCompleteListener {
    public final ApiAuthenticator authenticator;
    public final CompletableFuture future;

    public SilentSignInCompleteListener(ApiAuthenticator authenticator, CompletableFuture future) {
        this.authenticator = authenticator;
        this.future = future;
    }

    @Override
    public final void onComplete(Task task) {
        try {
            // getResult(ApiException.class) rethrows a failed task's ApiException, and other
            // failures surface as RuntimeExecutionException; both reach the catch.
            GoogleSignInAccount account = (GoogleSignInAccount) ((Task<?>) task).getResult(ApiException.class);
            // An account signed in without requesting an ID token completes the future with null.
            future.complete(account.getIdToken());
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
    }
}
