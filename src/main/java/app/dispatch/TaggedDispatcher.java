package app.dispatch;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.chat.socket.ErrorCallback;
import app.listeners.ApiAuthenticator;
import app.listeners.ChatMessageAdapter;
import app.listeners.RecordButtonClickListener;
import app.listeners.ResponseDispatcher;
import app.listeners.ResultRequestTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.BuyCreditDialogFragment;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.SettingsActivity;

/**
 * Callbacks of several screens in one class; kind picks the job and the type target is cast to:
 * 26 AttachFileActivity's audio picker result, 27 BuyCreditDialogFragment's purchase updates,
 * 28 the failure of a ResultRequestTask's audio fetch, 29 ChatFragment's toolbar menu.
 */
public final class TaggedDispatcher implements ActivityResultCallback<Uri>, PurchasesUpdatedListener, ErrorCallback, Toolbar.OnMenuItemClickListener {
    /**
     * No method checks kind; each casts target to its own screen type, so an instance must be
     * registered only for the interface that matches the type of its target.
     */
    public final int kind;
    public final Object target;

    public TaggedDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 26: a picked audio file is checked on the UI thread (type and 20 MB limit,
     * ChatTaskRunnable kind 18). A cancelled picker gives a null Uri and changes nothing.
     */
    @Override
    public final void onActivityResult(Uri uri) {
        AttachFileActivity activity = (AttachFileActivity) this.target;
        // The screen may be gone when the picker returns, so its reference is checked first and
        // nothing is posted to a dead activity.
        if (uri != null && activity.activityRef != null && activity.activityRef.get() != null) {
            activity.activityRef.get().runOnUiThread(new app.listeners.ChatTaskRunnable(18, this, uri));
        }
    }

    /**
     * Kind 27: after a completed credit purchase the owned plans are fetched again, the same
     * request as onResume (ResponseDispatcher 6), so the dialog shows the state that follows it.
     * Cancelled or failed purchases change nothing.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        BuyCreditDialogFragment fragment = (BuyCreditDialogFragment) this.target;
        // An OK result with a null purchase list is also ignored.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        if (fragment.activityRef == null || fragment.activityRef.get() == null) {
            return;
        }
        // The client is static and built only once, so later purchases reuse the authenticator
        // bound to the first activity.
        if (BuyCreditDialogFragment.apiClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // In OkHttp a read timeout of 0 means reads never time out.
            builder.readTimeout(0, TimeUnit.MILLISECONDS);
            // The request carries no Authorization header; it is added only when the authenticator
            // answers a challenge.
            builder.authenticator(new ApiAuthenticator(fragment.activityRef.get()));
            BuyCreditDialogFragment.apiClient = builder.build();
        }
        Request.Builder builder = new Request.Builder();
        builder.url("https://api.backend.example/production/api/user/subscription");
        // enqueue runs ResponseDispatcher mode 6 on an OkHttp worker thread, not on the UI thread.
        BuyCreditDialogFragment.apiClient.newCall(builder.build()).enqueue(new ResponseDispatcher(fragment, 6));
    }

    /**
     * Kind 28: the audio of a message could not be fetched. The row shows the error as a failed
     * tap does (ChatTaskRunnable kind 27): a toast, and the play button back.
     */
    @Override
    public final void onError(String message) {
        ResultRequestTask task = (ResultRequestTask) this.target;
        RecordButtonClickListener listener = (RecordButtonClickListener) task.owner;
        ChatMessageAdapter adapter = (ChatMessageAdapter) listener.adapter;
        // Without a live activity there is no thread to post to, so the error is dropped.
        if (adapter.activity.activityRef != null && adapter.activity.activityRef.get() != null) {
            adapter.activity.activityRef.get().runOnUiThread(new app.listeners.ChatTaskRunnable(27, listener, (RecyclerView.ViewHolder) listener.holder));
        }
    }

    /**
     * Kind 29: the main screen's toolbar menu opens the settings.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ChatFragment fragment = (ChatFragment) this.target;
        if (fragment.activityRef == null || fragment.activityRef.get() == null) {
            // Returning false leaves the click unhandled when the screen is detached.
            return false;
        }
        // The item is not inspected, so every menu entry opens the settings.
        fragment.startActivity(new Intent(fragment.activityRef.get(), SettingsActivity.class));
        return true;
    }
}
