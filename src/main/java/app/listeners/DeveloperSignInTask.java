package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import store.dynamicapps.aimaven.MainActivity;
import store.dynamicapps.aimaven.SignInDeveloperActivity;

/**
 * Worker run on its own thread; kind picks the job. Kind 6 is the developer login of
 * SignInDeveloperActivity (screen): POST /api/auth with the username and password in a form body.
 * A 200 keeps both in the "data" prefs, which ApiAuthenticator then sends, and opens the main
 * screen; any other answer, or none, shows "Sign in failed.".
 */
public final class DeveloperSignInTask implements Runnable {
    public final int kind;
    public final Object screen;
    public final Object url;
    public final Object username;
    public final Object password;

    public DeveloperSignInTask(Object screen, Object url, Object username, Object password, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                SignInDeveloperActivity activity = (SignInDeveloperActivity) screen;
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // A zero read timeout disables it; this thread blocks until the server answers or
                // the connection fails.
                builder.readTimeout(0, TimeUnit.MILLISECONDS);
                // This client is separate from DataControlsActivity.apiClient and has no
                // authenticator; the credentials travel only in the form body.
                OkHttpClient client = builder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url((HttpUrl) url);
                requestBuilder.post(new FormBody.Builder().add("username", (String) username).add("password", (String) password).build());
                Request request = requestBuilder.build();
                int failure;
                // Try-with-resources closes the response on every path, including the early return
                // after a successful sign-in.
                try (Response response = client.newCall(request).execute()) {
                    if (response.code() == 200) {
                        SharedPreferences.Editor editor = activity.prefs.edit();
                        editor.putString("username", (String) username);
                        editor.putString("password", (String) password);
                        // apply updates the in-memory prefs at once and writes to disk later, so
                        // the next screen already sees the credentials.
                        editor.apply();
                        // NEW_TASK | CLEAR_TASK, as after a Google sign-in, so back does not return
                        // to the sign-in screens.
                        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                        return;
                    }
                    // Failure 0 marks a non-200 answer and 1 an I/O error; the value is handed to
                    // SignInFailedToast.
                    failure = 0;
                } catch (IOException ex) {
                    failure = 1;
                }
                // The toast is posted only while the activity is still referenced; otherwise a
                // failed sign-in shows nothing.
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(new SignInFailedToast(this, failure));
                }
                break;
            }
        }
    }
}
