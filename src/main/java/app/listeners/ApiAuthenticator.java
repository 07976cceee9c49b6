/*
 * Supplies OkHttp with a retry request when the server answers with an authentication challenge.
 * Stored username and password from the "data" preferences are tried first. Without both of them,
 * a Google ID token is fetched by silent sign-in, waiting on a CompletableFuture until it arrives.
 * Either value goes into a Bearer Authorization header on a copy of the refused request. Null is
 * returned, so OkHttp stops retrying, when that same header was already sent or the token fetch
 * throws.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CompletableFuture;

public final class ApiAuthenticator implements okhttp3.Authenticator {

    /**
     * Kept for the Google sign-in path, which reads the web client id string and builds the
     * sign-in client from it.
     */
    public final Context context;

    public SharedPreferences prefs;

    public ApiAuthenticator(Context context) {
        this.context = context;

        if (context != null) {
            // Stays null when the context is null, which skips the stored-credential branch below.
            this.prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        }
    }

    @Override
    public okhttp3.Request authenticate(okhttp3.Route route, okhttp3.Response response) {

        /* =========================
           First: check SharedPreferences
           ========================= */

        if (prefs != null) {
            String username = prefs.getString("username", null);
            String password = prefs.getString("password", null);

            // Both values are needed; with only one stored, control falls through to Google
            // sign-in.
            if (username != null && password != null) {
                // Each part is Base64-encoded separately and trimmed, since Base64.DEFAULT ends
                // its output with a line break, then the two are passed to Helpers.concat with ":"
                // between them.
                String credentials =
                        util.Helpers.concat(
                                Base64.encodeToString(username.getBytes(), Base64.DEFAULT).trim(),
                                ":",
                                Base64.encodeToString(password.getBytes(), Base64.DEFAULT).trim()
                        );

                okhttp3.Request request = response.request();
                // These credentials were already refused once: sending them again cannot help.
                if (("Bearer " + credentials).equals(request.header("Authorization"))) {
                    return null;
                }

                // newBuilder copies the refused request, and header replaces any earlier
                // Authorization value rather than adding a second one.
                okhttp3.Request.Builder builder = request.newBuilder();
                builder.header("Authorization", "Bearer " + credentials);
                return builder.build();
            }
        }

        /* =========================
           Second: Google Sign-In token
           ========================= */

        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The ID token requested here is what ends up in the header; the string resource supplies
        // the server client id.
        optionsBuilder.requestIdToken(context.getString(store.dynamicapps.aimaven.R.string.default_web_client_id));
        optionsBuilder.requestEmail();
        GoogleSignInOptions gso = optionsBuilder.build();

        try {
            com.google.android.gms.auth.api.signin.GoogleSignInClient client =
                    com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, gso);

            Task task =
                    client.silentSignIn();

            CompletableFuture future =
                    new CompletableFuture<>();

            // A task that has already finished is read at once; otherwise
            // SilentSignInCompleteListener receives this future, and the get below waits until the
            // future is completed.
            if (task.isSuccessful()) {
                future.complete(
                        ((GoogleSignInAccount)
                                task.getResult()).getIdToken()
                );
            } else {
                task.addOnCompleteListener(new SilentSignInCompleteListener(this, future));
            }

            // Blocks until the token is returned
            String token = (String) future.get();

            okhttp3.Request request = response.request();
            // Same loop guard as for stored credentials: a token that was already refused is not
            // sent again.
            if (("Bearer " + token).equals(request.header("Authorization"))) {
                return null;
            }

            okhttp3.Request.Builder builder = request.newBuilder();
            builder.header("Authorization", "Bearer " + token);
            return builder.build();

        } catch (Exception e) {
            // Any failure in sign-in or while waiting, including a failed or interrupted future,
            // returns null, so OkHttp hands the original failing response back.
            return null;
        }
    }
}
