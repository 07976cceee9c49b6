/*
 * Runnable that performs one of several unrelated actions chosen by an integer code, with target
 * and payload cast to the types that code expects. A code paired with the wrong objects throws
 * ClassCastException when run. Codes 0, 1 and 3 to 6 are quick UI or clipboard updates. Code 2
 * makes a blocking network call and the default case waits on a latch, so both block the thread
 * they run on.
 */
package app.listeners;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ImageViewActivity;
import store.dynamicapps.aimaven.SettingsActivity;
import store.dynamicapps.aimaven.SubscribeDialogFragment;

public final class MultiActionRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object payload;

    public MultiActionRunnable(int action, Object target, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int action = this.action;
        final Object payload = this.payload;
        final Object target = this.target;

        switch (action) {
            case 0: {
                ChatLongClickListener listener = (ChatLongClickListener) target;
                ChatMessage msg = (ChatMessage) payload;

                // A null message or null text copies nothing; the clip is labelled "CopiedText".
                if (msg != null && msg.text != null) {
                    ChatActivity activity = listener.adapter.activity;
                    ClipboardManager clipboard =
                            (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("CopiedText", msg.text);
                    clipboard.setPrimaryClip(clip);
                }
                break;
            }
            case 1: {
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) target;
                Button btn = (Button) payload;

                // Only the dialog is null-checked; when a dialog is present, btn must be non-null.
                if (dialog != null) {
                    int white = Color.parseColor("#FFFFFF");
                    TextView negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    TextView positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    negative.setTextColor(white);
                    positive.setTextColor(white);
                    btn.setTextColor(white);
                }
                break;
            }
            case 2: {
                ImageViewClickListener listener = (ImageViewClickListener) target;
                okhttp3.Request request = (okhttp3.Request) payload;
                ImageViewActivity activity = listener.activity;

                try {
                    // execute() runs the request synchronously on the current thread, and Android
                    // rejects network calls on the main thread, so this case needs a background
                    // thread.
                    String body = activity.apiClient.newCall(request).execute().body().string();

                    try {
                        JSONObject json = new JSONObject(body);
                        // The response body must be a JSON object with a string field "url";
                        // otherwise the JSONException path below runs.
                        String url = json.getString("url");

                        if (activity.activityRef != null && activity.activityRef.get() != null) {
                            com.bumptech.glide.RequestManager glide = com.bumptech.glide.Glide.with((Context) activity.activityRef.get());
                            com.bumptech.glide.RequestBuilder req =
                                    glide.asBitmap().load(url);

                            // The bitmap goes to a SaveBitmapTarget built with the listener;
                            // nothing loads if the activity reference is empty.
                            req.into(new SaveBitmapTarget(listener));
                        }
                    } catch (JSONException e) {
                        // Both failure paths cancel the loader, post an error toast (code 0 for
                        // bad JSON, 1 for I/O errors) and clear the loading state.
                        if (activity.loader != null) {
                            activity.loader.cancel();
                        }

                        if (activity.activityRef != null && activity.activityRef.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new ImageDownloadErrorToast(listener, 0));
                        }

                        ImageViewActivity.setLoading(activity, false);
                    }
                } catch (IOException e) {
                    if (activity.loader != null) {
                        activity.loader.cancel();
                    }

                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new ImageDownloadErrorToast(listener, 1));
                    }

                    ImageViewActivity.setLoading(activity, false);
                }
                break;
            }
            case 3: {
                ThreadDeleteClickListener listener = (ThreadDeleteClickListener) target;
                DialogInterface dialog = (DialogInterface) payload;
                ThreadClickListener threadListener = listener.threadListener;
                // Reports the failed delete, hides the fragment's progress bar and closes the
                // dialog passed as payload.
                Toast.makeText(threadListener.adapter.fragment.activityRef.get(), "Delete failed", Toast.LENGTH_SHORT).show();
                threadListener.adapter.fragment.progressBar.setVisibility(View.GONE);
                dialog.cancel();
                break;
            }
            case 4: {
                SettingsActivity activity = (SettingsActivity) target;
                String email = (String) payload;
                activity.signOutButton.setVisibility(View.VISIBLE);
                // The address is shown through SettingsActivity.maskEmail rather than as given.
                activity.usernameTextView.setText(SettingsActivity.maskEmail(email));
                activity.userInfoLayout.setVisibility(View.VISIBLE);
                break;
            }
            // Same display update as case 4, but it reads the email from the account.
            case 5: {
                SettingsActivity activity = (SettingsActivity) target;
                GoogleSignInAccount account = (GoogleSignInAccount) payload;
                activity.signOutButton.setVisibility(View.VISIBLE);
                activity.usernameTextView.setText(SettingsActivity.maskEmail(account.getEmail()));
                activity.userInfoLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 6: {
                // Same display as cases 4 and 5, but the activity is taken from the dispatcher's
                // target.
                ResponseDispatcher dispatcher = (ResponseDispatcher) target;
                GoogleSignInAccount account = (GoogleSignInAccount) payload;
                SettingsActivity activity = (SettingsActivity) dispatcher.target;
                activity.signOutButton.setVisibility(View.VISIBLE);
                activity.usernameTextView.setText(SettingsActivity.maskEmail(account.getEmail()));
                activity.userInfoLayout.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                SubscribeDialogFragment fragment = (SubscribeDialogFragment) target;
                CountDownLatch latch = (CountDownLatch) payload;

                try {
                    if (latch != null) {
                        // Blocks until the latch reaches zero; a null latch skips the wait.
                        latch.await();
                    }

                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        ((Activity) fragment.activityRef.get()).runOnUiThread(new SubscribeDialogRunnable(fragment, 1));
                    }
                } catch (InterruptedException e) {
                    // If the thread is interrupted while waiting, the dialog runnable is not
                    // posted.
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
