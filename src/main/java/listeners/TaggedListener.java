package listeners;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.socket.SuccessCallback;
import app.listeners.UiStateUpdater;
import app.listeners.ChatMessageAdapter;
import app.listeners.DispatchRunnable;
import app.listeners.EntityMessageViewHolder;
import app.listeners.RecordButtonClickListener;
import app.listeners.ResultRequestTask;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import org.json.JSONObject;

import store.dynamicapps.aimaven.BuyCreditDialogFragment;
import store.dynamicapps.aimaven.SavedFragment;

/**
 * One listener type for several callers; kind picks the job and decides which type task is cast
 * to: 25 the credit products of BuyCreditDialogFragment, 26 the audio fetch of a ResultRequestTask,
 * 27 the swipe refresh of SavedFragment.
 */
public final class TaggedListener implements ProductDetailsResponseListener, SuccessCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Its runtime type must match kind; a listener built with the wrong pair fails with a
     * ClassCastException in the callback that casts it.
     */
    public final Object task;
    public final int kind;

    public TaggedListener(Object task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    /**
     * Kind 25: keeps each queried credit product and its one-time offer on the dialog, so the buy
     * buttons can start its purchase.
     */
    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> products) {
        BuyCreditDialogFragment fragment = (BuyCreditDialogFragment) task;
        // Code 0 is BillingResponseCode.OK. Any other code, or a null list, leaves the dialog's
        // product fields as they were.
        if (billingResult.getResponseCode() != 0 || products == null) {
            return;
        }
        for (ProductDetails product : products) {
            String productId = product.getProductId();
            // Ids are matched without regard to case; products with any other id are skipped, and
            // a repeated id overwrites the earlier one.
            if ("standard_subscription_credit".equalsIgnoreCase(productId)) {
                fragment.standardSubscriptionProduct = product;
                fragment.standardSubscriptionDetails = product.getOneTimePurchaseOfferDetails();
            } else if ("standard_lifetime_credit".equalsIgnoreCase(productId)) {
                fragment.standardLifetimeProduct = product;
                fragment.standardLifetimeDetails = product.getOneTimePurchaseOfferDetails();
            } else if ("premium_subscription_credit".equalsIgnoreCase(productId)) {
                fragment.premiumSubscriptionProduct = product;
                fragment.premiumSubscriptionDetails = product.getOneTimePurchaseOfferDetails();
            } else if ("premium_lifetime_credit".equalsIgnoreCase(productId)) {
                fragment.premiumLifetimeProduct = product;
                fragment.premiumLifetimeDetails = product.getOneTimePurchaseOfferDetails();
            }
        }
    }

    /**
     * Kind 26: a reply of the audio fetch started by ResultRequestTask. A finished reply that
     * carries the audio URL is played on the message's holder; an error shows the play button
     * (ChatTaskRunnable kind 28). Other replies, such as progress, are ignored.
     */
    @Override
    public final void onSuccess(Object payload) {
        // Valid only for kind 26: the task must be a ResultRequestTask whose owner is a
        // RecordButtonClickListener, or these casts throw.
        RecordButtonClickListener listener = (RecordButtonClickListener) ((ResultRequestTask) task).owner;
        ChatMessageAdapter adapter = (ChatMessageAdapter) listener.adapter;
        JSONObject reply = (JSONObject) payload;
        // A reply without "method" reads as -1 and is dropped like any other method.
        if (reply.optInt("method", -1) != 7) {
            return;
        }
        String status = reply.optString("status");
        if ("error".equalsIgnoreCase(status)) {
            // The activity is held weakly and may be gone, so the UI update is posted only while
            // it still exists.
            if (adapter.activity.activityRef != null && adapter.activity.activityRef.get() != null) {
                adapter.activity.activityRef.get().runOnUiThread(new app.listeners.ChatTaskRunnable(28, this, (RecyclerView.ViewHolder) listener.holder));
            }
        } else if (reply.has("url")) {
            if (adapter.activity.activityRef != null && adapter.activity.activityRef.get() != null) {
                // The holder's view change goes to the UI thread; the playAudio call below runs on
                // the thread that delivered the reply.
                adapter.activity.activityRef.get().runOnUiThread(new UiStateUpdater((EntityMessageViewHolder) listener.holder, 0));
            }
            adapter.playAudio(reply.optString("url"), (EntityMessageViewHolder) listener.holder);
        }
    }

    /**
     * Kind 27: a swipe on the saved-chat list reloads it and then stops the spinner
     * (DispatchRunnable kind 5).
     */
    @Override
    public final void onRefresh() {
        // Only kind 27 may reach here, since task is cast to SavedFragment.
        SavedFragment fragment = (SavedFragment) task;
        if (fragment.activityRef != null && fragment.activityRef.get() != null) {
            ((Activity) fragment.activityRef.get()).runOnUiThread(new DispatchRunnable(fragment, 5));
        }
    }
}
