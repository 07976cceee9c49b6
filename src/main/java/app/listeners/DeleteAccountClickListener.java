/*
 * Handles clicks in an account-deletion dialog owned by an AccountActionHandler. Mode 0 does
 * nothing. Any other mode either shows a DeleteDisabledToast or sends an HTTP DELETE request on a
 * new thread through the shared DataControlsActivity.apiClient. The request path turns the
 * activity's loading state on and passes the dialog to LoadOrDeleteTask, while each toast path
 * cancels the dialog itself.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.lang.ref.Reference;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.Util;
import store.dynamicapps.aimaven.DataControlsActivity;

public final class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AccountActionHandler owner;

    public DeleteAccountClickListener(AccountActionHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // Mode 0 takes no action at all, not even cancelling the dialog.
                return;
            default: {
                AccountActionHandler handler = this.owner;
                Context context = handler.activity;
                // Devices in Firebase Test Lab never delete the account
                boolean testLab = "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
                DataControlsActivity activity = handler.activity;
                if (testLab) {
                    // Loading is switched off before the toast so the screen does not stay busy on
                    // this path.
                    DataControlsActivity.setLoading(activity, false);
                    Reference reference = activity.activityRef;
                    // A cleared activity reference returns early and skips both the toast and
                    // dialog.cancel().
                    if (reference == null || reference.get() == null) {
                        return;
                    }
                    ((Activity) activity.activityRef.get()).runOnUiThread(new DeleteDisabledToast(this, 0));
                    // A null dialog is allowed; the method returns here instead of calling cancel
                    // on it.
                    if (dialog == null) {
                        return;
                    }
                } else {
                    Reference reference = activity.activityRef;
                    if (reference == null || reference.get() == null) {
                        return;
                    }
                    // The "data" preferences decide the branch: the request is sent when the
                    // preferences are null or either "username" or "password" is absent, and
                    // DeleteDisabledToast variant 1 is shown when both are present.
                    SharedPreferences prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
                    if (prefs == null || prefs.getString("username", null) == null
                            || prefs.getString("password", null) == null) {
                        DataControlsActivity.setLoading(activity, true);
                        HttpUrl url = HttpUrl.parse("https://api.service.example/production/api/user")
                                .newBuilder().build();
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        // Util.EMPTY_REQUEST gives the DELETE a zero-length body rather than no
                        // body.
                        requestBuilder.method("DELETE", Util.EMPTY_REQUEST);
                        Request httpRequest = requestBuilder.build();
                        // The shared client is created lazily once and reused; later calls keep
                        // its first authenticator and context.
                        if (DataControlsActivity.apiClient == null) {
                            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                            // A read timeout of 0 disables the read timeout in OkHttp, so slow
                            // responses are never cut off while reading.
                            httpClientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
                            httpClientBuilder.authenticator(new ApiAuthenticator(((Context) activity.activityRef.get()).getApplicationContext()));
                            DataControlsActivity.apiClient = httpClientBuilder.build();
                        }
                        // The method returns without cancelling the dialog on this path; the
                        // dialog goes to LoadOrDeleteTask together with the request and variant 8.
                        new Thread(new LoadOrDeleteTask(this, httpRequest, dialog, 8)).start();
                        return;
                    }
                    ((Activity) activity.activityRef.get()).runOnUiThread(new DeleteDisabledToast(this, 1));
                    if (dialog == null) {
                        return;
                    }
                }
                // Reached only from the two toast paths, and only with a non-null dialog.
                dialog.cancel();
                return;
            }
        }
    }
}
