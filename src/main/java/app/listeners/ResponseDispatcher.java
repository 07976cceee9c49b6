/*
 * Routes the results of OkHttp calls, Play Billing setup and Google Play services tasks to screen
 * objects, and picks the behaviour by the kind fixed at construction. Upload kinds 1, 3 and 5
 * handle the file transfer reply. On status 200 they enqueue a metadata POST whose callback is a
 * new dispatcher of kind 0, 2 or 4 wrapping the current one, and that dispatcher completes the
 * FileUploadCallback's uploadFuture. Kinds 6 to 11 parse a products list into fields on the target
 * screen and post UI work through its weak activityRef. Billing setup launches product queries,
 * and task completion checks or ends the Google sign-in.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import listeners.TaggedListener;
import app.chat.socket.ChatClient;
import app.chat.socket.FileUploadCallback;
import app.billing.ProductDetailsCallback;
import runnables.UiRunnable;

import store.dynamicapps.aimaven.BuyCreditDialogFragment;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.FreePlanSubscription;
import store.dynamicapps.aimaven.MainActivity;
import store.dynamicapps.aimaven.ManageSubscriptionActivity;
import store.dynamicapps.aimaven.SavedFragment;
import store.dynamicapps.aimaven.SettingsActivity;
import store.dynamicapps.aimaven.SignInActivity;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

// Shared callback whose behaviour is picked by kind: HTTP responses, billing setup,
// and Google task completion.
public final class ResponseDispatcher implements BillingClientStateListener, Callback, OnCompleteListener {
    /**
     * Selects the behaviour in every callback method, and the same number means something
     * different in each one. In onResponse(), 0 to 5 are the upload steps, 6 to 11 are the plan and
     * sign-in screens, and anything higher reports plain success or failure. In
     * onBillingSetupFinished(), 0 and 1 are the purchase dialogs and anything else is
     * SubscriptionActivity. In onComplete(), 1 to 3 are task handlers and anything else is sign-out.
     */
    public final int kind;
    /**
     * The object every callback casts and updates. Its expected type depends on both the kind and
     * the callback that fires. For example, it is a FileUploadCallback for upload kinds 1, 3 and
     * 5, but an outer ResponseDispatcher for kinds 0, 2 and 4, whose own target holds the future.
     */
    public final Object target;

    /**
     * Stores the pair unchanged. Nothing checks that the target matches the type the kind will
     * cast it to, so a mismatch shows up as a ClassCastException only when a callback fires.
     */
    public ResponseDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Handles kind 11 replies for SubscriptionActivity. On 200 it records the new-user flag, the
     * current plan and the lifetime flags from the products array, then picks one
     * SubscriptionStatusRunnable to post on the UI thread. Any other code reports, hides the
     * overlay and finishes the activity while the weak activity reference is alive.
     */
    private void handleSubscriptionStatus(Response response) throws IOException {
        int code = response.code();
        Object owner = target;
        // Any status other than exactly 200, including other 2xx codes such as 204, goes to the
        // branch at the bottom.
        if (code == 200) {
            try {
                // string() consumes the body. A missing products array throws JSONException and
                // lands in the fallback below.
                String text = response.body().string();
                JSONObject object = new JSONObject(text);
                JSONArray jsonArray = object.getJSONArray("products");
                // pendingFlag is written on every parsed reply, so a missing new_user key clears a
                // value left by an earlier call.
                if (object.has("new_user")) {
                    ((SubscriptionActivity) owner).pendingFlag = object.getBoolean("new_user");
                } else {
                    ((SubscriptionActivity) owner).pendingFlag = false;
                }
                // The array is walked from last to first, so the first subscription entry met is
                // the last one in the array. For products [A standard_plan, B premium_plan],
                // currentPlan becomes premium_plan.
                int index = jsonArray.length() - 1;
                // Once subscriptionSeen is 1 it stays 1, so earlier entries cannot overwrite
                // currentPlan or weeklyFlag.
                int subscriptionSeen = 0;
                for (; index >= 0; index--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    if (subscriptionSeen == 0 && jsonObject.has("subscriptionId")) {
                        ((SubscriptionActivity) owner).currentPlan = jsonObject.getString("subscriptionId");
                        // weeklyFlag is written only for a premium_plan entry that carries
                        // downgrade_to_standard. Otherwise it keeps whatever value it had before.
                        if (((SubscriptionActivity) owner).currentPlan.equalsIgnoreCase("premium_plan")
                                && jsonObject.has("downgrade_to_standard")) {
                            ((SubscriptionActivity) owner).weeklyFlag = jsonObject.getBoolean("downgrade_to_standard");
                        }
                        subscriptionSeen = 1;
                    }
                    // sku entries are checked on every element, whatever subscriptionSeen holds.
                    // They set lifetimeFlag or downgradeFlag to true but never clear them, and the
                    // equals match is case-sensitive, unlike the plan ids.
                    if (jsonObject.has("sku")) {
                        if (jsonObject.get("sku").equals("standard_lifetime")) {
                            ((SubscriptionActivity) owner).lifetimeFlag = true;
                        } else if (jsonObject.get("sku").equals("premium_lifetime")) {
                            ((SubscriptionActivity) owner).downgradeFlag = true;
                        }
                    }
                }
                // Exactly one branch below fills both activity and runnable, and they are posted
                // together at the end. Any branch that cannot post returns early instead.
                Activity activity;
                SubscriptionStatusRunnable runnable;
                // A plan check takes priority over a pending selection and is consumed by setting
                // the flag back to false. That way a later response falls through to the
                // weeklyCount branches.
                if (((SubscriptionActivity) owner).checkCurrentPlan) {
                    ((SubscriptionActivity) owner).checkCurrentPlan = false;
                    // The plan comparisons ignore case. A currentPlan of null, left when no entry
                    // had a subscriptionId, fails both tests and reaches the lifetime checks.
                    if ("standard_plan".equalsIgnoreCase(((SubscriptionActivity) owner).currentPlan)) {
                        ((SubscriptionActivity) owner).lifetimeCount = 1;
                        // activityRef is a weak reference. Once it is cleared, the method returns
                        // after updating lifetimeCount and does no UI work.
                        if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                            return;
                        }
                        activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                        runnable = new SubscriptionStatusRunnable(this, 0);
                    } else if ("premium_plan".equalsIgnoreCase(((SubscriptionActivity) owner).currentPlan)) {
                        ((SubscriptionActivity) owner).lifetimeCount = 1;
                        if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                            return;
                        }
                        activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                        runnable = new SubscriptionStatusRunnable(this, 1);
                    } else {
                        // With no recognised plan, a standard lifetime sku wins over a premium
                        // lifetime sku because it is checked first and returns. Both set
                        // lifetimeCount to 2, but they post different runnables, kind 2 and kind
                        // 3.
                        if (((SubscriptionActivity) owner).lifetimeFlag) {
                            ((SubscriptionActivity) owner).lifetimeCount = 2;
                            // This branch posts directly and returns, instead of using the shared
                            // post at the end.
                            if (((SubscriptionActivity) owner).activityRef != null && ((SubscriptionActivity) owner).activityRef.get() != null) {
                                ((Activity) ((SubscriptionActivity) owner).activityRef.get()).runOnUiThread(new SubscriptionStatusRunnable(this, 2));
                            }
                            return;
                        }
                        if (((SubscriptionActivity) owner).downgradeFlag) {
                            ((SubscriptionActivity) owner).lifetimeCount = 2;
                            if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                                return;
                            }
                            activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                            runnable = new SubscriptionStatusRunnable(this, 3);
                        } else {
                            ((SubscriptionActivity) owner).lifetimeCount = 1;
                            // Reached with no plan and neither lifetime sku: lifetimeCount becomes
                            // 1 and runnable kind 4 is chosen.
                            if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                                return;
                            }
                            activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                            runnable = new SubscriptionStatusRunnable(this, 4);
                        }
                    }
                } else if (((SubscriptionActivity) owner).weeklyCount == 1) {
                    // With no pending plan check, weeklyCount picks the runnable: 1 posts kind 5
                    // and 2 posts kind 6.
                    if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                        return;
                    }
                    activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                    runnable = new SubscriptionStatusRunnable(this, 5);
                } else {
                    // A weeklyCount value other than 1 or 2 ends the call without any UI update.
                    if (((SubscriptionActivity) owner).weeklyCount != 2 || ((SubscriptionActivity) owner).activityRef == null
                            || ((SubscriptionActivity) owner).activityRef.get() == null) {
                        return;
                    }
                    activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                    runnable = new SubscriptionStatusRunnable(this, 6);
                }
                // runOnUiThread queues the runnable when called off the UI thread, as on OkHttp's
                // callback thread, and runs it at once when already on the UI thread.
                activity.runOnUiThread(runnable);
            } catch (JSONException e) {
                // A malformed body falls back to lifetimeCount 1 and weeklyCount 1 before reporting on
                // the UI thread.
                SubscriptionActivity activity = (SubscriptionActivity) owner;
                activity.lifetimeCount = 1;
                activity.weeklyCount = 1;
                Reference ref = activity.activityRef;
                // The counters are updated even when the activity is gone; only the report is
                // skipped.
                if (ref != null && ref.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(new SubscriptionStatusRunnable(this, 7));
                }
            }
        } else {
            // Unlike the JSON fallback, this branch hides the overlay and finishes only when the
            // activity reference is still live. With a cleared reference nothing happens at all.
            SubscriptionActivity activity = (SubscriptionActivity) owner;
            Reference ref = activity.activityRef;
            if (ref != null && ref.get() != null) {
                ((Activity) activity.activityRef.get()).runOnUiThread(new SubscriptionStatusRunnable(this, 8));
                // These two calls run right after the runnable is queued, not after it has run.
                activity.setOverlayVisible(false);
                activity.finish();
            }
        }
    }

    /**
     * Entry point for every HTTP reply. Kinds 0 to 5 drive the two-step upload chain, 6 to 10
     * refresh one screen each, and 11 goes to handleSubscriptionStatus. Any higher kind reports
     * 2xx success to a ResultCallback.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before checking the status code. Kinds 0, 2 and 4 check for null, but
        // the 200 branches of the other kinds call string() on it directly.
        ResponseBody body = response.body();
        // The code is read before the switch, so the upload kinds can still use it after
        // response.close().
        int code = response.code();
        int currentKind = kind;
        Object owner = target;
        switch (currentKind) {
            // Kinds 0, 2 and 4 are identical metadata-POST handlers. The owner is the kind 1, 3 or
            // 5 dispatcher that enqueued the call, and its target is the FileUploadCallback
            // holding the future.
            case 0:
                {
                    CompletableFuture future;
                    IOException exception;
                    if (body != null) {
                        // The HTTP status code is not checked here. A reply whose body parses and
                        // reports success completes the future, whatever its code.
                        String text = body.string();
                        try {
                            JSONObject object = new JSONObject(text);
                            // A missing status yields unknown, which counts as failure. The match
                            // ignores case, so SUCCESS also succeeds.
                            String status = object.optString("status", "unknown");
                            object.optString("fileUuid", "");
                            object.optString("fileName", "");
                            // The future completes with the fileId held by the callback, not with
                            // any value from the reply.
                            if (status.equalsIgnoreCase("success")) {
                                ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.complete(((FileUploadCallback) ((ResponseDispatcher) owner).target).fileId);
                                return;
                            }
                            ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(new IOException("Post upload failed. "));
                            return;
                        } catch (JSONException e) {
                            // Invalid JSON and a null body end the same way: the same IOException
                            // is set through the shared future and exception locals and completed
                            // below.
                            future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                        exception = new IOException("Post upload failed. ");
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            // Kinds 1, 3 and 5 handle the raw file transfer reply, and here the owner is the
            // FileUploadCallback itself.
            case 1:
                {
                    // The reply carries nothing to read, so it is closed at once.
                    response.close();
                    CompletableFuture future;
                    IOException exception;
                    // Only exactly 200 moves on to the metadata step. For example, a 201 fails the
                    // future with "Upload failed with status code: 201".
                    if (code == 200) {
                        // The metadata body is built from the callback's fileId, fileName and
                        // fileSize. A JSONException from put is swallowed, so the POST is still
                        // sent with the fields added before it.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("fileUuid", ((FileUploadCallback) owner).fileId);
                            object.put("fileName", ((FileUploadCallback) owner).fileName);
                            object.put("fileSize", ((FileUploadCallback) owner).fileSize);
                        } catch (JSONException e) {}
                        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
                        // The text is encoded with the UTF-8 charset named in the media type.
                        RequestBody requestBody = RequestBody.create(object.toString(), mediaType);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url("https://uploads.example/production/api/upload");
                        requestBuilder.method("POST", requestBody);
                        Request request = requestBuilder.build();
                        // The follow-up call uses the ChatClient's OkHttpClient. The kind 0
                        // dispatcher it gets wraps this one and reaches the future through
                        // this.target. Kind 1 pairs with kind 0, kind 3 with kind 2, and kind 5
                        // with kind 4.
                        try {
                            ((ChatClient) ((FileUploadCallback) owner).session).client.newCall(request).enqueue(new ResponseDispatcher(this, 0));
                            return;
                        } catch (Exception e) {
                            future = ((FileUploadCallback) owner).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) owner).uploadFuture;
                        exception = new IOException("Upload failed with status code: " + code);
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            // Same handling as kind 0; it is reached from the metadata call that kind 3 enqueues.
            case 2:
                {
                    CompletableFuture future;
                    IOException exception;
                    if (body != null) {
                        String text = body.string();
                        try {
                            JSONObject object = new JSONObject(text);
                            String status = object.optString("status", "unknown");
                            object.optString("fileUuid", "");
                            object.optString("fileName", "");
                            if (status.equalsIgnoreCase("success")) {
                                ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.complete(((FileUploadCallback) ((ResponseDispatcher) owner).target).fileId);
                                return;
                            }
                            ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(new IOException("Post upload failed. "));
                            return;
                        } catch (JSONException e) {
                            future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                        exception = new IOException("Post upload failed. ");
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            // Same as kind 1, except that the metadata reply is handled by a kind 2 dispatcher.
            case 3:
                {
                    response.close();
                    CompletableFuture future;
                    IOException exception;
                    if (code == 200) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("fileUuid", ((FileUploadCallback) owner).fileId);
                            object.put("fileName", ((FileUploadCallback) owner).fileName);
                            object.put("fileSize", ((FileUploadCallback) owner).fileSize);
                        } catch (JSONException e) {}
                        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
                        RequestBody requestBody = RequestBody.create(object.toString(), mediaType);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url("https://uploads.example/production/api/upload");
                        requestBuilder.method("POST", requestBody);
                        Request request = requestBuilder.build();
                        try {
                            ((ChatClient) ((FileUploadCallback) owner).session).client.newCall(request).enqueue(new ResponseDispatcher(this, 2));
                            return;
                        } catch (Exception e) {
                            future = ((FileUploadCallback) owner).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) owner).uploadFuture;
                        exception = new IOException("Upload failed with status code: " + code);
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            // Same handling as kind 0; it is reached from the metadata call that kind 5 enqueues.
            case 4:
                {
                    CompletableFuture future;
                    IOException exception;
                    if (body != null) {
                        String text = body.string();
                        try {
                            JSONObject object = new JSONObject(text);
                            String status = object.optString("status", "unknown");
                            object.optString("fileUuid", "");
                            object.optString("fileName", "");
                            if (status.equalsIgnoreCase("success")) {
                                ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.complete(((FileUploadCallback) ((ResponseDispatcher) owner).target).fileId);
                                return;
                            }
                            ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(new IOException("Post upload failed. "));
                            return;
                        } catch (JSONException e) {
                            future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                        exception = new IOException("Post upload failed. ");
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            // Same as kind 1, except that it chains to a kind 4 dispatcher.
            case 5:
                {
                    response.close();
                    CompletableFuture future;
                    IOException exception;
                    if (code == 200) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("fileUuid", ((FileUploadCallback) owner).fileId);
                            object.put("fileName", ((FileUploadCallback) owner).fileName);
                            object.put("fileSize", ((FileUploadCallback) owner).fileSize);
                        } catch (JSONException e) {}
                        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
                        RequestBody requestBody = RequestBody.create(object.toString(), mediaType);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url("https://uploads.example/production/api/upload");
                        requestBuilder.method("POST", requestBody);
                        Request request = requestBuilder.build();
                        try {
                            ((ChatClient) ((FileUploadCallback) owner).session).client.newCall(request).enqueue(new ResponseDispatcher(this, 4));
                            return;
                        } catch (Exception e) {
                            future = ((FileUploadCallback) owner).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) owner).uploadFuture;
                        exception = new IOException("Upload failed with status code: " + code);
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            // Checks which plans the user owns, for BuyCreditDialogFragment. Non-200 codes and
            // malformed JSON both return without changing the dialog.
            case 6:
                if (code == 200) {
                    try {
                        String text = body.string();
                        // A missing products key throws JSONException, which is caught below with
                        // no UI change.
                        JSONArray jsonArray = new JSONObject(text).getJSONArray("products");
                        for (int index = jsonArray.length() - 1; index >= 0; index--) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            // The four flags are only ever set to true here, so values from an
                            // earlier reply on the same fragment persist.
                            if (jsonObject.has("subscriptionId")) {
                                // Plan ids are compared ignoring case, while sku values use
                                // case-sensitive equals.
                                if ("standard_plan".equalsIgnoreCase(jsonObject.getString("subscriptionId"))) {
                                    ((BuyCreditDialogFragment) owner).subscriptionLoaded = true;
                                }
                                if ("premium_plan".equalsIgnoreCase(jsonObject.getString("subscriptionId"))) {
                                    ((BuyCreditDialogFragment) owner).purchaseInProgress = true;
                                }
                            }
                            if (jsonObject.has("sku")) {
                                if (jsonObject.get("sku").equals("standard_lifetime")) {
                                    ((BuyCreditDialogFragment) owner).hasStandardLifetime = true;
                                } else if (jsonObject.get("sku").equals("premium_lifetime")) {
                                    ((BuyCreditDialogFragment) owner).hasPremiumLifetime = true;
                                }
                            }
                        }
                        // With no plan and no lifetime sku found, the dialog is dismissed and
                        // nothing is posted.
                        if (!((BuyCreditDialogFragment) owner).subscriptionLoaded && !((BuyCreditDialogFragment) owner).purchaseInProgress
                                && !((BuyCreditDialogFragment) owner).hasStandardLifetime && !((BuyCreditDialogFragment) owner).hasPremiumLifetime) {
                            if (((BuyCreditDialogFragment) owner).dialog != null) {
                                ((BuyCreditDialogFragment) owner).dialog.dismiss();
                            }
                        } else {
                            BuyCreditDialogFragment fragment = (BuyCreditDialogFragment) owner;
                            Reference reference = fragment.activityRef;
                            // When the host activity is gone, the dialog is dismissed instead of
                            // running UiActionRunnable kind 18.
                            if (reference != null && reference.get() != null) {
                                ((Activity) fragment.activityRef.get()).runOnUiThread(new UiActionRunnable(fragment, 18));
                            } else {
                                Dialog dialog = fragment.dialog;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    } catch (JSONException e) {}
                }
                return;
            // Free-plan usage check for FreePlanSubscription. It reports an error flag and
            // finishes the screen when any paid plan or lifetime sku is owned, then shows the
            // credit usage percentage.
            case 7:
                {
                    Activity activity;
                    FreePlanErrorToast toast;
                    if (code == 200) {
                        try {
                            String text = body.string();
                            JSONObject object = new JSONObject(text);
                            // The error key is optional. Only a boolean true triggers toast kind 1
                            // and the finish() call.
                            if (object.has("error") && object.getBoolean("error")) {
                                if (((FreePlanSubscription) owner).activityRef != null && ((FreePlanSubscription) owner).activityRef.get() != null) {
                                    ((Activity) ((FreePlanSubscription) owner).activityRef.get()).runOnUiThread(new FreePlanErrorToast(this, 1));
                                }
                                ((FreePlanSubscription) owner).finish();
                            }
                            JSONArray jsonArray = object.getJSONArray("products");
                            int index = jsonArray.length() - 1;
                            // hasPremium and hasStandard act as 0/1 flags, and only their non-zero
                            // state is tested below.
                            int hasPremium = 0;
                            int hasStandard = 0;
                            for (; index >= 0; index--) {
                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                // An entry with a subscriptionId is judged by that id alone, even
                                // if it also has a sku. Only entries without one fall through to
                                // the sku test.
                                if (jsonObject.has("subscriptionId")) {
                                    String string = jsonObject.getString("subscriptionId");
                                    if ("standard_plan".equalsIgnoreCase(string)) {
                                        hasStandard = 1;
                                        continue;
                                    }
                                    // Unknown ids and skus continue. Only premium_plan or
                                    // premium_lifetime reach the hasPremium assignment after the
                                    // if/else.
                                    if (!"premium_plan".equalsIgnoreCase(string)) {
                                        continue;
                                    }
                                } else {
                                    if (!jsonObject.has("sku")) {
                                        continue;
                                    }
                                    String string = jsonObject.getString("sku");
                                    if ("standard_lifetime".equalsIgnoreCase(string)) {
                                        hasStandard = 1;
                                        continue;
                                    }
                                    if (!"premium_lifetime".equalsIgnoreCase(string)) {
                                        continue;
                                    }
                                }
                                hasPremium = 1;
                            }
                            // Owning any paid plan or lifetime sku, standard or premium, calls
                            // finish().
                            if (hasPremium != 0 || hasStandard != 0) {
                                ((FreePlanSubscription) owner).finish();
                            }
                            // getDouble throws JSONException when free_credit_usage_percentage is
                            // missing or not numeric. That sends control to the catch, which posts
                            // toast kind 2 and then calls finish().
                            double usagePercentage = object.getDouble("free_credit_usage_percentage");
                            // The percentage is passed exactly as read, with no clamping. For
                            // example, 42.5 reaches ProgressUpdateRunnable as 42.5.
                            if (((FreePlanSubscription) owner).activityRef != null && ((FreePlanSubscription) owner).activityRef.get() != null) {
                                ((Activity) ((FreePlanSubscription) owner).activityRef.get()).runOnUiThread(new ProgressUpdateRunnable(this, usagePercentage));
                            }
                            FreePlanSubscription subscription = (FreePlanSubscription) owner;
                            Reference reference = subscription.activityRef;
                            // UiRunnable kind 5 is posted after the progress update, so on the UI
                            // thread the two run in that order.
                            if (reference != null && reference.get() != null) {
                                ((Activity) subscription.activityRef.get()).runOnUiThread(new UiRunnable(5, subscription, false));
                            }
                            // The parsed path returns here and does not reach the finish() at the
                            // end of the case.
                            return;
                        } catch (JSONException e) {
                            FreePlanSubscription subscription = (FreePlanSubscription) owner;
                            Reference reference = subscription.activityRef;
                            // With the activity gone, the screen is finished without a toast.
                            // Otherwise toast kind 2 is posted and the finish() after the if/else
                            // runs.
                            if (reference == null || reference.get() == null) {
                                ((FreePlanSubscription) owner).finish();
                                return;
                            }
                            activity = (Activity) subscription.activityRef.get();
                            toast = new FreePlanErrorToast(this, 2);
                        }
                        activity.runOnUiThread(toast);
                    } else {
                        // A non-200 code posts toast kind 3 when the activity is reachable. In
                        // both cases it goes on to finish the screen.
                        FreePlanSubscription subscription = (FreePlanSubscription) owner;
                        Reference reference = subscription.activityRef;
                        if (reference != null && reference.get() != null) {
                            activity = (Activity) subscription.activityRef.get();
                            toast = new FreePlanErrorToast(this, 3);
                            activity.runOnUiThread(toast);
                        }
                    }
                    ((FreePlanSubscription) owner).finish();
                    return;
                }
            // Loads owned plans, renewal flags, formatted dates and remaining credit percentages
            // into ManageSubscriptionActivity. It finishes the activity when nothing is owned.
            case 8:
                {
                    ManageSubscriptionActivity activity;
                    Activity uiActivity;
                    ManageSubscriptionRunnable runnable;
                    if (code == 200) {
                        try {
                            String text = body.string();
                            JSONObject object = new JSONObject(text);
                            JSONArray jsonArray = object.getJSONArray("products");
                            ((ManageSubscriptionActivity) owner).isPremium = false;
                            ((ManageSubscriptionActivity) owner).premiumAutoRenew = false;
                            ((ManageSubscriptionActivity) owner).standardLifetime = false;
                            ((ManageSubscriptionActivity) owner).isLoading = false;
                            // The four ownership flags are cleared before the loop, so each reply
                            // rebuilds them. The date and auto-renew fields are not cleared and
                            // keep old values when absent.
                            for (int index = jsonArray.length() - 1; index >= 0; index--) {
                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                if (jsonObject.has("subscriptionId")) {
                                    // start_time and end_time are required on every subscription
                                    // entry, even one with an unknown id. If either is missing,
                                    // getString throws and control takes the error path.
                                    String startTime = jsonObject.getString("start_time");
                                    String endTime = jsonObject.getString("end_time");
                                    // A standard_plan entry sets isPremium to true, formats its
                                    // start into premiumExpiry and its end into standardExpiry.
                                    if ("standard_plan".equalsIgnoreCase(jsonObject.getString("subscriptionId"))) {
                                        ((ManageSubscriptionActivity) owner).isPremium = true;
                                        ((ManageSubscriptionActivity) owner).premiumExpiry = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                startTime);
                                        ((ManageSubscriptionActivity) owner).standardExpiry = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                endTime);
                                        // auto_renew is optional. When it is absent, isStandard
                                        // keeps its previous value.
                                        if (jsonObject.has("auto_renew")) {
                                            ((ManageSubscriptionActivity) owner).isStandard = jsonObject.getBoolean("auto_renew");
                                        }
                                    }
                                    // A premium_plan entry sets premiumAutoRenew to true, formats
                                    // its start into standardPrice and its end into premiumPrice,
                                    // and copies its auto_renew into standardAutoRenew.
                                    if ("premium_plan".equalsIgnoreCase(jsonObject.getString("subscriptionId"))) {
                                        ((ManageSubscriptionActivity) owner).premiumAutoRenew = true;
                                        ((ManageSubscriptionActivity) owner).standardPrice = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                startTime);
                                        ((ManageSubscriptionActivity) owner).premiumPrice = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                endTime);
                                        // The notice is shown only when the flag is present and
                                        // true. In every other case it is hidden, and the stored
                                        // flag keeps its last value.
                                        // This runs on OkHttp's thread: the view changes on the UI thread.
                                        if (jsonObject.has("downgrade_to_standard")
                                                && jsonObject.getBoolean("downgrade_to_standard")) {
                                            ((ManageSubscriptionActivity) owner).premiumLifetime = jsonObject.getBoolean("downgrade_to_standard");
                                            ((ManageSubscriptionActivity) owner).premiumTierDowngradeText.post(() -> ((ManageSubscriptionActivity) owner).premiumTierDowngradeText.setVisibility(View.VISIBLE));
                                        } else {
                                            ((ManageSubscriptionActivity) owner).premiumTierDowngradeText.post(() -> ((ManageSubscriptionActivity) owner).premiumTierDowngradeText.setVisibility(View.GONE));
                                        }
                                        if (jsonObject.has("auto_renew")) {
                                            ((ManageSubscriptionActivity) owner).standardAutoRenew = jsonObject.getBoolean("auto_renew");
                                        }
                                    }
                                } else if (jsonObject.has("sku")) {
                                    // Lifetime entries need only start_time, and their sku match
                                    // is case-sensitive.
                                    if (jsonObject.get("sku").equals("standard_lifetime")) {
                                        ((ManageSubscriptionActivity) owner).standardLifetime = true;
                                        String startTime = jsonObject.getString("start_time");
                                        ((ManageSubscriptionActivity) owner).premiumPlanName = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                startTime);
                                    } else if (jsonObject.get("sku").equals("premium_lifetime")) {
                                        ((ManageSubscriptionActivity) owner).isLoading = true;
                                        String startTime = jsonObject.getString("start_time");
                                        ((ManageSubscriptionActivity) owner).standardPlanName = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                startTime);
                                    }
                                }
                            }
                            ((ManageSubscriptionActivity) owner).premiumCredit = object.getDouble("available_standard_credits_percentage");
                            ((ManageSubscriptionActivity) owner).standardCredit = object.getDouble("available_premium_credits_percentage");
                            // If none of the four ownership flags is set, the screen closes
                            // without posting DispatchRunnable kind 4.
                            if (!((ManageSubscriptionActivity) owner).isPremium && !((ManageSubscriptionActivity) owner).premiumAutoRenew
                                    && !((ManageSubscriptionActivity) owner).standardLifetime && !((ManageSubscriptionActivity) owner).isLoading) {
                                ((ManageSubscriptionActivity) owner).finish();
                                return;
                            }
                            ManageSubscriptionActivity manageActivity = (ManageSubscriptionActivity) owner;
                            Reference ref = manageActivity.activityRef;
                            // The redraw depends on the weak activityRef. If it is cleared, the
                            // parsed fields are kept but nothing is posted.
                            if (ref != null && ref.get() != null) {
                                ((Activity) manageActivity.activityRef.get()).runOnUiThread(new DispatchRunnable(manageActivity, 4));
                            }
                            return;
                        } catch (JSONException e) {
                            // JSON errors post runnable kind 0 and HTTP errors kind 1. Both then
                            // hide the overlay and finish, but only when the activity reference is
                            // alive, because the early returns skip those calls.
                            activity = (ManageSubscriptionActivity) owner;
                            Reference ref = activity.activityRef;
                            if (ref == null || ref.get() == null) {
                                return;
                            }
                            uiActivity = (Activity) activity.activityRef.get();
                            runnable = new ManageSubscriptionRunnable(this, 0);
                        }
                    } else {
                        activity = (ManageSubscriptionActivity) owner;
                        Reference ref = activity.activityRef;
                        if (ref == null || ref.get() == null) {
                            return;
                        }
                        uiActivity = (Activity) activity.activityRef.get();
                        runnable = new ManageSubscriptionRunnable(this, 1);
                    }
                    uiActivity.runOnUiThread(runnable);
                    activity.setOverlayVisible(false);
                    ((ManageSubscriptionActivity) owner).finish();
                    return;
                }
            case 9:
                // A settings check for whether the user owns any product. hasProducts is reset to
                // false before parsing.
                if (code == 200) {
                    SettingsActivity activity = (SettingsActivity) owner;
                    activity.hasProducts = false;
                    // The body is read outside the try, so an IOException from string() propagates
                    // out of onResponse instead of reaching the JSON handler.
                    String text = body.string();
                    try {
                        JSONObject object = new JSONObject(text);
                        // Only a boolean true error posts SettingsRunnable kind 1 and calls
                        // finish().
                        if (object.has("error") && object.getBoolean("error")) {
                            if (((SettingsActivity) owner).activityRef != null && ((SettingsActivity) owner).activityRef.get() != null) {
                                ((Activity) ((SettingsActivity) owner).activityRef.get()).runOnUiThread(new SettingsRunnable(this, 1));
                            }
                            ((SettingsActivity) owner).finish();
                        }
                        JSONArray jsonArray = object.getJSONArray("products");
                        // Any non-empty array counts, whatever its entries hold. For example, [{}]
                        // sets hasProducts to true.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ((SettingsActivity) owner).hasProducts = true;
                        }
                        Activity uiActivity;
                        SettingsRunnable runnable;
                        // Kind 2 reports owned products and kind 3 reports none. In both cases the
                        // overlay is hidden afterwards, even when nothing could be posted.
                        if (((SettingsActivity) owner).hasProducts) {
                            if (((SettingsActivity) owner).activityRef != null && ((SettingsActivity) owner).activityRef.get() != null) {
                                uiActivity = (Activity) ((SettingsActivity) owner).activityRef.get();
                                runnable = new SettingsRunnable(this, 2);
                                uiActivity.runOnUiThread(runnable);
                            }
                        } else if (((SettingsActivity) owner).activityRef != null && ((SettingsActivity) owner).activityRef.get() != null) {
                            uiActivity = (Activity) ((SettingsActivity) owner).activityRef.get();
                            runnable = new SettingsRunnable(this, 3);
                            uiActivity.runOnUiThread(runnable);
                        }
                        ((SettingsActivity) owner).setOverlayVisible(false);
                    } catch (JSONException e) {
                        // Malformed JSON posts kind 4 and closes the screen, but only while the
                        // activity is reachable.
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new SettingsRunnable(this, 4));
                            activity.setOverlayVisible(false);
                            activity.finish();
                        }
                    }
                }
                // A non-200 code in this kind reaches here with no UI change.
                return;
            // Exchanges the Google sign-in with the backend. A 200 reply with userId and
            // providerId saves both and opens MainActivity. Every other outcome clears the ids,
            // shows an error and signs out of Google.
            case 10:
                {
                    SignInActivity activity;
                    if (code == 200) {
                        try {
                            String text = body.string();
                            JSONObject object = new JSONObject(text);
                            // Both keys are required. If either is missing, getString throws and
                            // the stored ids are removed instead.
                            String userId = object.getString("userId");
                            String providerId = object.getString("providerId");
                            SharedPreferences.Editor editor = ((SignInActivity) owner).prefs.edit();
                            editor.putString("userId", userId);
                            editor.putString("providerId", providerId);
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so MainActivity can read the new ids right away.
                            editor.apply();
                            Intent intent = new Intent((SignInActivity) owner, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK replaces the current task, so back from
                            // MainActivity does not return to the sign-in screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            ((SignInActivity) owner).startActivity(intent);
                            ((SignInActivity) owner).finish();
                            ((SignInActivity) owner).setOverlayVisible(false);
                            // The success path returns before the signOut() below, so the Google
                            // session is kept.
                            return;
                        } catch (JSONException e) {
                            activity = (SignInActivity) owner;
                            SharedPreferences.Editor editor = activity.prefs.edit();
                            editor.remove("userId");
                            editor.remove("providerId");
                            editor.apply();
                            Reference reference = activity.activityRef;
                            if (reference != null && reference.get() != null) {
                                ((Activity) activity.activityRef.get()).runOnUiThread(new SignInFailedRunnable(this, 0));
                            }
                            activity.setOverlayVisible(false);
                        }
                    } else {
                        activity = (SignInActivity) owner;
                        SharedPreferences.Editor editor = activity.prefs.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new SignInFailedRunnable(this, 1));
                        }
                        activity.setOverlayVisible(false);
                    }
                    // Both the JSON-error branch and the non-200 branch reach this call, so any
                    // rejected sign-in also ends the Google session.
                    activity.signInClient.signOut();
                    return;
                }
            case 11:
                handleSubscriptionStatus(response);
                return;
            // Kinds above 11 report whether the code falls in 200 to 299. For example, 204 gives
            // true and 304 gives false.
            default:
                {
                    boolean successful = 200 <= code && code < 300;
                    // close() releases the connection, because this kind never reads the body.
                    response.close();
                    ((ResultCallback) owner).onResult(successful);
                    return;
                }
        }
    }

    /**
     * Runs when the BillingClient connection attempt ends. For response code 0, Play Billing's OK,
     * it queries product details for the target screen. Any other code leaves it without querying.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int currentKind = kind;
        Object owner = target;
        switch (currentKind) {
            case 0:
                if (billingResult.getResponseCode() == 0) {
                    BuyCreditDialogFragment fragment = (BuyCreditDialogFragment) owner;
                    // Four one-time ("inapp") credit products are queried together. The results go
                    // to the TaggedListener with id 25.
                    Product standardSubscriptionCredit = Product.newBuilder().setProductId("standard_subscription_credit").setProductType("inapp").build();
                    Product standardLifetimeCredit = Product.newBuilder().setProductId("standard_lifetime_credit").setProductType("inapp").build();
                    Product premiumSubscriptionCredit = Product.newBuilder().setProductId("premium_subscription_credit").setProductType("inapp").build();
                    Product premiumLifetimeCredit = Product.newBuilder().setProductId("premium_lifetime_credit").setProductType("inapp").build();
                    // The query returns at once, and the details arrive later through the
                    // TaggedListener.
                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(List.of(standardSubscriptionCredit, standardLifetimeCredit, premiumSubscriptionCredit, premiumLifetimeCredit)).build();
                    fragment.billingClient.queryProductDetailsAsync(params, new TaggedListener(fragment, 25));
                }
                return;
            // For SubscribeDialogFragment, queries the subscription products and the lifetime
            // products as two separate requests.
            case 1:
                {
                    SubscribeDialogFragment fragment = (SubscribeDialogFragment) owner;
                    Reference ref = fragment.activityRef;
                    // Needs a live activity and response code 0. The reference is read again just
                    // below, before the queries start.
                    if (ref != null && ref.get() != null && billingResult.getResponseCode() == 0) {
                        Reference currentRef = fragment.activityRef;
                        if (currentRef != null && currentRef.get() != null) {
                            // Both product queries count the latch down; the thread waits for them.
                            CountDownLatch latch = new CountDownLatch(2);
                            Product standardPlanProduct = Product.newBuilder().setProductId("standard_plan").setProductType("subs").build();
                            Product premiumPlan = Product.newBuilder().setProductId("premium_plan").setProductType("subs").build();
                            QueryProductDetailsParams subscriptionParams = QueryProductDetailsParams.newBuilder().setProductList(List.of(standardPlanProduct, premiumPlan)).build();
                            // PlanLoadCallback kind 0 gets the subs results and kind 1 the inapp
                            // results, and both share the same latch.
                            fragment.billingClient.queryProductDetailsAsync(subscriptionParams, new PlanLoadCallback(fragment, latch, 0));
                            Product standardLifetimeProduct = Product.newBuilder().setProductId("standard_lifetime").setProductType("inapp").build();
                            Product premiumLifetime = Product.newBuilder().setProductId("premium_lifetime").setProductType("inapp").build();
                            QueryProductDetailsParams lifetimeParams = QueryProductDetailsParams.newBuilder().setProductList(List.of(standardLifetimeProduct, premiumLifetime)).build();
                            fragment.billingClient.queryProductDetailsAsync(lifetimeParams, new PlanLoadCallback(fragment, latch, 1));
                            // A separate thread is started so that waiting on the latch does not
                            // block this billing callback.
                            new Thread(new MultiActionRunnable(7, fragment, latch)).start();
                        }
                    }
                    return;
                }
            // For SubscriptionActivity, the same two queries run, each with its own callback and
            // no latch, so their results may arrive in either order.
            default:
                if (billingResult.getResponseCode() == 0) {
                    SubscriptionActivity activity = (SubscriptionActivity) owner;
                    Reference ref = activity.activityRef;
                    // A cleared activity reference skips both queries.
                    if (ref != null && ref.get() != null) {
                        Product standardPlanProduct = Product.newBuilder().setProductId("standard_plan").setProductType("subs").build();
                        Product premiumPlan = Product.newBuilder().setProductId("premium_plan").setProductType("subs").build();
                        QueryProductDetailsParams subscriptionParams = QueryProductDetailsParams.newBuilder().setProductList(List.of(standardPlanProduct, premiumPlan)).build();
                        activity.billingClient.queryProductDetailsAsync(subscriptionParams, new SubscriptionPlanCallback(activity));
                        Product standardLifetimeProduct = Product.newBuilder().setProductId("standard_lifetime").setProductType("inapp").build();
                        Product premiumLifetime = Product.newBuilder().setProductId("premium_lifetime").setProductType("inapp").build();
                        QueryProductDetailsParams lifetimeParams = QueryProductDetailsParams.newBuilder().setProductList(List.of(standardLifetimeProduct, premiumLifetime)).build();
                        activity.billingClient.queryProductDetailsAsync(lifetimeParams, new ProductDetailsCallback(activity));
                    }
                }
                return;
        }
    }

    /**
     * Called by OkHttp when a call ends without a reply, such as on a connection error, timeout or
     * cancellation. Each kind handles the failure for the screen or upload its onResponse branch
     * serves.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        int currentKind = kind;
        Object owner = target;
        switch (currentKind) {
            // Kinds 0, 2 and 4 are the metadata POST step. They only read the message, and the
            // upload future fails with the exception.
            case 0:
                {
                    e.getMessage();
                    ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(e);
                    return;
                }
            // Transfer-step failures pass the original IOException to uploadFuture, so waiters see
            // the network error itself.
            case 1:
                {
                    ((FileUploadCallback) owner).uploadFuture.completeExceptionally(e);
                    return;
                }
            case 2:
                {
                    e.getMessage();
                    ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(e);
                    return;
                }
            case 3:
                {
                    ((FileUploadCallback) owner).uploadFuture.completeExceptionally(e);
                    return;
                }
            case 4:
                {
                    e.getMessage();
                    ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(e);
                    return;
                }
            case 5:
                {
                    ((FileUploadCallback) owner).uploadFuture.completeExceptionally(e);
                    return;
                }
            // Kind 6 does nothing on failure, so the credit dialog stays as it is.
            case 6:
                break;
            // Posts toast kind 0 if the activity is alive and finishes the screen in both cases.
            case 7:
                {
                    FreePlanSubscription subscription = (FreePlanSubscription) owner;
                    Reference reference = subscription.activityRef;
                    if (reference != null && reference.get() != null) {
                        ((Activity) subscription.activityRef.get()).runOnUiThread(new FreePlanErrorToast(this, 0));
                    }
                    subscription.finish();
                    break;
                }
            // Unlike kind 7, kind 8 hides the overlay and finishes only when the activity
            // reference is alive.
            case 8:
                {
                    ManageSubscriptionActivity activity = (ManageSubscriptionActivity) owner;
                    Reference ref = activity.activityRef;
                    if (ref != null && ref.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new ManageSubscriptionRunnable(this, 2));
                        activity.setOverlayVisible(false);
                        activity.finish();
                    }
                    return;
                }
            case 9:
                {
                    SettingsActivity activity = (SettingsActivity) owner;
                    Reference reference = activity.activityRef;
                    if (reference != null && reference.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new SettingsRunnable(this, 0));
                        activity.setOverlayVisible(false);
                        activity.finish();
                    }
                    return;
                }
            // Clears the stored ids and hides the overlay. Unlike the onResponse error paths, it
            // does not call signOut() here.
            case 10:
                {
                    SignInActivity activity = (SignInActivity) owner;
                    SharedPreferences.Editor editor = activity.prefs.edit();
                    editor.remove("userId");
                    editor.remove("providerId");
                    editor.apply();
                    Reference reference = activity.activityRef;
                    if (reference != null && reference.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new SignInFailedRunnable(this, 2));
                    }
                    activity.setOverlayVisible(false);
                    return;
                }
            // Reports with SubscriptionStatusRunnable kind 9, closing the screen only while it is
            // reachable.
            case 11:
                {
                    SubscriptionActivity activity = (SubscriptionActivity) owner;
                    Reference ref = activity.activityRef;
                    if (ref != null && ref.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new SubscriptionStatusRunnable(this, 9));
                        activity.setOverlayVisible(false);
                        activity.finish();
                    }
                    return;
                }
            // Higher kinds report false to their ResultCallback.
            default:
                ((ResultCallback) owner).onResult(false);
                return;
        }
    }

    /**
     * A lost billing connection changes no state in any kind.
     */
    @Override
    public void onBillingServiceDisconnected() {}

    /**
     * Receives Google Play services Task results. Kinds 1 and 2 check a sign-in result for
     * ChatFragment and SavedFragment, and kind 3 loads account info for SettingsActivity. Any
     * other kind completes a sign-out started from SettingsClickListener.
     */
    @Override
    public void onComplete(Task task) {
        int currentKind = kind;
        Object owner = target;
        switch (currentKind) {
            // Confirms the Google account still matches the stored user. A match calls
            // fetchSubscription(). A different account calls authenticateUser(). An error clears
            // the ids, relaunches sign-in and closes the host.
            case 1:
                {
                    ChatFragment fragment;
                    Intent intent;
                    try {
                        // activityRef, its referent, signInLauncher and prefs must all be present.
                        // Otherwise the host activity is finished without reading the task.
                        if (((ChatFragment) owner).activityRef != null && ((ChatFragment) owner).activityRef.get() != null
                                && ((ChatFragment) owner).signInLauncher != null && ((ChatFragment) owner).prefs != null) {
                            // getResult(ApiException.class) returns the account or rethrows the
                            // task's ApiException, which is handled below. Any other task failure
                            // comes as a RuntimeExecutionException and goes to the generic catch.
                            GoogleSignInAccount result = (GoogleSignInAccount) ((Task<?>) task).getResult(ApiException.class);
                            String userId = ((ChatFragment) owner).prefs.getString("userId", null);
                            String providerId = ((ChatFragment) owner).prefs.getString("providerId", null);
                            // Needs both stored ids. The comparison of providerId to the account's
                            // id ignores case.
                            if (userId != null && providerId != null && providerId.equalsIgnoreCase(result.getId())) {
                                ((ChatFragment) owner).fetchSubscription();
                                return;
                            }
                            ((ChatFragment) owner).authenticateUser();
                            return;
                        }
                        if (((ChatFragment) owner).getActivity() != null) {
                            ((ChatFragment) owner).getActivity().finish();
                        }
                        return;
                    } catch (ApiException apiException) {
                        fragment = (ChatFragment) owner;
                        Reference ref = fragment.activityRef;
                        SharedPreferences preferences;
                        // If the fragment has lost its host or setup, it finishes the activity
                        // when there is one, without clearing the stored ids.
                        if (ref == null || ref.get() == null || fragment.signInLauncher == null || (preferences = fragment.prefs) == null) {
                            if (fragment.getActivity() != null) {
                                Activity activity = fragment.getActivity();
                                activity.finish();
                                return;
                            }
                            return;
                        }
                        // The ApiException branch and the generic branch do the same work: they
                        // remove the stored ids and build an Intent for SignInActivity.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    } catch (Exception e) {
                        fragment = (ChatFragment) owner;
                        Reference ref = fragment.activityRef;
                        SharedPreferences preferences;
                        if (ref == null || ref.get() == null || fragment.signInLauncher == null || (preferences = fragment.prefs) == null) {
                            if (fragment.getActivity() != null) {
                                Activity activity = fragment.getActivity();
                                activity.finish();
                                return;
                            }
                            return;
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    }
                    // Only the two catch blocks reach here. The fragment launches sign-in through
                    // its launcher, then finishes the host activity.
                    fragment.signInLauncher.launch(intent);
                    Activity activity = (Activity) fragment.activityRef.get();
                    activity.finish();
                    return;
                }
            // Same check for SavedFragment, but a matching account does nothing and a mismatch
            // calls fetchUserOrSignIn().
            case 2:
                {
                    SavedFragment fragment;
                    Intent intent;
                    try {
                        if (((SavedFragment) owner).activityRef != null && ((SavedFragment) owner).activityRef.get() != null
                                && ((SavedFragment) owner).signInLauncher != null && ((SavedFragment) owner).prefs != null) {
                            GoogleSignInAccount result = (GoogleSignInAccount) ((Task<?>) task).getResult(ApiException.class);
                            String userId = ((SavedFragment) owner).prefs.getString("userId", null);
                            String providerId = ((SavedFragment) owner).prefs.getString("providerId", null);
                            if (userId != null && providerId != null && providerId.equalsIgnoreCase(result.getId())) {
                                return;
                            }
                            ((SavedFragment) owner).fetchUserOrSignIn();
                        }
                        // Missing refs or prefs end here without finishing the activity, unlike
                        // kind 1.
                        return;
                    } catch (ApiException apiException) {
                        fragment = (SavedFragment) owner;
                        Reference ref = fragment.activityRef;
                        // The error paths clear the ids and launch SignInActivity, but the host
                        // activity stays open.
                        if (ref == null || ref.get() == null || fragment.signInLauncher == null) {
                            return;
                        }
                        SharedPreferences prefs = fragment.prefs;
                        if (prefs == null) {
                            return;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    } catch (Exception e) {
                        fragment = (SavedFragment) owner;
                        Reference ref = fragment.activityRef;
                        if (ref == null || ref.get() == null || fragment.signInLauncher == null) {
                            return;
                        }
                        SharedPreferences prefs = fragment.prefs;
                        if (prefs == null) {
                            return;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    }
                    fragment.signInLauncher.launch(intent);
                    return;
                }
            // A fetched account posts MultiActionRunnable kind 6 with it and calls
            // loadSubscription(), both only while the activity is reachable. Any exception clears
            // the ids and finishes the settings screen.
            case 3:
                try {
                    GoogleSignInAccount result = (GoogleSignInAccount) ((Task<?>) task).getResult(ApiException.class);
                    if (((SettingsActivity) owner).activityRef != null && ((SettingsActivity) owner).activityRef.get() != null) {
                        ((Activity) ((SettingsActivity) owner).activityRef.get()).runOnUiThread(new MultiActionRunnable(6, this, result));
                        ((SettingsActivity) owner).loadSubscription();
                    }
                } catch (Exception e) {
                    SettingsActivity activity = (SettingsActivity) owner;
                    // Reads the preferences file named data directly, the same file the default
                    // branch clears.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                    editor.remove("userId");
                    editor.remove("providerId");
                    editor.apply();
                    activity.finish();
                }
                return;
            // The owner is a SettingsClickListener, and its activity field gives the
            // SettingsActivity. The task's outcome is never read, so these steps run on completion
            // either way.
            default:
                {
                    SettingsClickListener callback = (SettingsClickListener) owner;
                    Reference reference = callback.activity.activityRef;
                    SettingsActivity activity = callback.activity;
                    // With a live activity reference, the user info and sign-out button are
                    // hidden, the ids are removed and the Google client is signed out. The
                    // finish() below runs even when the reference is cleared.
                    if (reference != null && reference.get() != null) {
                        activity.userInfoLayout.setVisibility(View.GONE);
                        activity.signOutButton.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        activity.signInClient.signOut();
                    }
                    activity.finish();
                    return;
                }
        }
    }
}
